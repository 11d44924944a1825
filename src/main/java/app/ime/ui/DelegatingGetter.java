package app.ime.ui;

import app.ime.SettingsStore;
import kotlin.jvm.functions.Function0;

public final class DelegatingGetter implements Function0<Object> {
    public final int kind;
    public final SettingsStore source;

    public DelegatingGetter(SettingsStore source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        // Kind 0 returns the API base URL. Every other kind returns the offline mode.
        switch (this.kind) {
            case 0:
                return this.source.getApiBaseUrl();
            default:
                return this.source.getOfflineMode();
        }
    }
}
