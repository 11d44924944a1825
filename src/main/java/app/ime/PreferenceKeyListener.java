/*
 * Forwards the name of each changed shared preference into a coroutine producer channel, so
 * consumers can react to individual keys.
 */
package app.ime;

import android.content.SharedPreferences;

import kotlinx.coroutines.channels.ProducerScope;

public final class PreferenceKeyListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final ProducerScope target;

    public PreferenceKeyListener(ProducerScope target) {
        this.target = target;
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Android can pass a null key, for example when preferences are cleared, and such calls
        // send nothing to the channel.
        if (key != null) {
            ChannelSends.trySendFrom(this.target, key);
        }
    }
}
