/*
 * Pushes a freshly read full settings snapshot on every preference change, one right away, while
 * the channel stays open.
 */
package app.ime

import android.content.SharedPreferences
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * 监听 SharedPreferences 变化，并重新读取完整 IME 设置快照。
 */
suspend fun SettingsStore.collectSettingsFlow(collector: ProducerScope<SettingsSnapshot>) {
    val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> collector.trySend(snapshot()) }
    prefs.registerOnSharedPreferenceChangeListener(prefsListener)
    // Sent after registering, so a change landing between the two is not missed.
    collector.trySend(snapshot())
    collector.awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(prefsListener) }
}
