package app.accessibility2

/**
 * The part of the keyboard-height overlay under a point. Its accessibility helper maps the
 * ordinals of MINUS..DONE to its node ids, so the order matters.
 */
enum class SliderTarget { NONE, HANDLE, MINUS, PLUS, RESET, DONE }
