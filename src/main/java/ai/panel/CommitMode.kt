package ai.panel

/** What the voice panel does with the recognised text: writes it, or writes its translation. */
enum class CommitMode { DICTATE, TRANSLATE }
