package app.sync

/**
 * A deleted entry still carries its id and rev like any other.
 */
data class SyncedPhrase(
    val id: String,
    val text: String,
    val shortcut: String,
    val sortOrder: Int,
    val pinned: Boolean,
    val rev: Long,
    val deleted: Boolean,
) {
    companion object
}
