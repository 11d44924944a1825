/*
 * Bundles a revision number with a list of synced phrases.
 */
package app.sync

data class PhrasePull(
    val rev: Long,
    val items: List<SyncedPhrase>,
)
