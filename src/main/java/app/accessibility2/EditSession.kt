package app.accessibility2

/** The icon an edit pad key draws instead of a label. */
enum class EditSession { UP, DOWN, LEFT, RIGHT, BACKSPACE, ENTER }
