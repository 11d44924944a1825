package ai.panel

/** The script a text is drawn in, by its first character of a listed block. */
enum class ScriptType { OTHER, MONGOLIAN, TIBETAN, ARABIC }
