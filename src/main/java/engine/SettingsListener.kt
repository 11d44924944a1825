package engine

import control.SettingsChangeHandler

/** Forwards changed setting keys to the keyboard's [handler]. */
class SettingsListener(private val handler: SettingsChangeHandler) {
    fun onChanged(key: String) = handler.handle(key)
}
