/*
 * Outcome of a model commit: its backup durability and an optional detail.
 */
package app.engine.session

data class ModelMutation(
	val durability: BackupStatus,
	val detail: String?,
) {
	companion object
}
