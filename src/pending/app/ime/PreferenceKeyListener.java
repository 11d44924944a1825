package app.ime;

import android.content.SharedPreferences;

import e3.s_2;
import e3.t_2;

public final class PreferenceKeyListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final t_2 target;

    public PreferenceKeyListener(t_2 target) {
        this.target = target;
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Android passes a null key when the preferences are cleared. That event is dropped here
        // rather than forwarded.
        if (key != null) {
            ((s_2) this.target).k(key);
        }
    }
}
