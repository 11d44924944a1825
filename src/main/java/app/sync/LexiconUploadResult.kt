package app.sync

/** The server's answer to a lexicon upload. */
sealed interface LexiconUploadResult

/** Stored as revision [rev]. */
data class UploadAccepted(val rev: Long) : LexiconUploadResult

/** The base revision was stale: pull and upload again. */
data object UploadRetry : LexiconUploadResult
