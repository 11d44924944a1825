package app.accessibility2

/** What a finger holds down on the expanded candidate panel; BACKSPACE repeats while held. */
enum class KeyKind { CANDIDATE, SIDE, BACKSPACE }
