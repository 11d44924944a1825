package app.ui3

/** Whether this app's keyboard is enabled in the system and whether it is the selected one. */
data class InputMethodState(val enabled: Boolean, val isDefault: Boolean)
