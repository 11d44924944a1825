package app.engine.session

/** Durability of a learning-model write: confirmed on disk, or written without confirmation. */
enum class BackupStatus { CONFIRMED, UNCONFIRMED }
