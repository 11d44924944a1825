/*
 * Whenever any shared preference changes, a fresh settings snapshot is pushed into a coroutine
 * producer channel, so consumers receive whole settings objects rather than single keys.
 */
package app.ime;

import android.content.SharedPreferences;

import kotlinx.coroutines.channels.ProducerScope;

public final class ConfigChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final ProducerScope target;
    public final SettingsStore settings;

    public ConfigChangeListener(ProducerScope target, SettingsStore settings) {
        this.target = target;
        this.settings = settings;
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A full snapshot is taken on every change, whatever key fired and even when the key is
        // null.
        ImeSettingsSnapshot imeSettingsSnapshot = this.settings.snapshot();
        ChannelSends.trySendFrom(this.target, imeSettingsSnapshot);
    }
}
