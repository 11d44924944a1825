package app.ime;

import android.content.SharedPreferences;

import e3.s_2;
import e3.t_2;

public final class ConfigChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final t_2 target;
    public final SettingsStore settings;

    public ConfigChangeListener(t_2 target, SettingsStore settings) {
        this.target = target;
        this.settings = settings;
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every change, including a null key from clear(), publishes a full fresh snapshot. The
        // key itself is ignored.
        ImeSettingsSnapshot imeSettingsSnapshot = this.settings.snapshot();
        ((s_2) this.target).k(imeSettingsSnapshot);
    }
}
