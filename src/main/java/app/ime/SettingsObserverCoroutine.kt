/*
 * Pushes each changed shared-preferences key into a producer channel; the channel's lifetime
 * decides how long the listener stays registered.
 */
package app.ime

import android.content.SharedPreferences
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/** 推送变化的设置键；有初始键时先推送它。 */
suspend fun SettingsStore.observeSettings(
    emit: ProducerScope<String?>,
    initialKey: String?
) {
    // trySend never suspends inside the preference callback.
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> emit.trySend(key) }
    prefs.registerOnSharedPreferenceChangeListener(listener)
    if (initialKey != null) {
        emit.trySend(initialKey)
    }
    // Suspends until the channel closes, then unregisters the listener.
    emit.awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
}
