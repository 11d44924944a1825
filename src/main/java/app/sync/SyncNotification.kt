/*
 * Describes a pushed sync event, and allowedTypes lists the only types parseNotification accepts.
 */
package app.sync

data class SyncNotification(
    val type: String,
    val rev: Long,
    val lang: String,
    val originDevice: String,
) {
    companion object {
        val allowedTypes = setOf(
            "clip",
            "phrases",
            "lexicon",
            "devices",
        )
    }
}
