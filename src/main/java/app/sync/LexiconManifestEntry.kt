/*
 * Describes one language's lexicon by revision, SHA-256 text and byte size.
 */
package app.sync

data class LexiconManifestEntry(
    val lang: String,
    val rev: Long,
    val sha256: String,
    val size: Long,
) {
    companion object
}
