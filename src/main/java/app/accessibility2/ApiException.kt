package app.accessibility2

/** What a key of the edit pad does (ImeController.performEditAction). */
enum class ApiException { UP, DOWN, LEFT, RIGHT, SELECT_TOGGLE, SELECT_ALL, COPY, BACKSPACE, CUT, PASTE, ENTER }
