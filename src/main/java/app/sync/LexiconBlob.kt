/*
 * Holds one lexicon revision with its SHA-256 text and compressed body bytes.
 */
package app.sync

data class LexiconBlob(
    val rev: Long,
    val sha256: String,
    val gzipBody: ByteArray,
)
