package app.support

/** Outcome of a runtime permission request made from the keyboard. */
enum class PermissionResult { GRANTED, DENIED, NEED_SETTINGS }
