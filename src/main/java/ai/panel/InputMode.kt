package ai.panel

/** A mode of the AI panel. */
enum class InputMode { ASSISTANT, PHOTO }
