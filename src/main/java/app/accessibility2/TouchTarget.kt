package app.accessibility2

/** The part of the emoji picker a touch started on. */
enum class TouchTarget { NONE, CONTROL, CATEGORIES, GRID }
