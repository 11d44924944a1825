package app.accessibility2

/** The side keys of the expanded candidate panel, top to bottom. */
enum class SideState { BACK, PAGE_UP, PAGE_DOWN, BACKSPACE }
