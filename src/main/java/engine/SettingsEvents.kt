package engine

import android.content.SharedPreferences
import java.util.concurrent.CopyOnWriteArrayList

/** Hands each changed preference key to every listener in [listeners]. */
class SettingsEvents(prefs: SharedPreferences) {
    val listeners = CopyOnWriteArrayList<SettingsListener>()

    // Kept in a field: SharedPreferences holds its listeners weakly.
    private val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key != null) listeners.forEach { it.onChanged(key) }
    }

    init {
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
    }
}
