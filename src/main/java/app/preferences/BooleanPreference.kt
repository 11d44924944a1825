package app.preferences

import app.ime.SettingsStore
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A Boolean setting of [store] under [key], read and written through its preferences. */
class BooleanPreference(
    private val store: SettingsStore,
    private val key: String,
    private val default: Boolean,
) : ReadWriteProperty<Any?, Boolean> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean = store.prefs.getBoolean(key, default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        store.prefs.edit().putBoolean(key, value).apply()
    }
}
