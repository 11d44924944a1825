package app.offline;

import app.compose.ComposeUpdater;
import app.functional.Action;

/**
 * {@code kind 0} returns the held {@code locale}; any other kind returns the other of
 * "zh" and "mvf", wrapped by {@link ComposeUpdater#wrap}.
 */
public final class LocaleSupplier implements Action {
    public final String locale;
    public final int kind;

    public LocaleSupplier(String locale, int kind) {
        this.kind = kind;
        this.locale = locale;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return locale;
            default:
                // Any locale other than "zh", unknown codes included, yields "zh". The locale must
                // be non-null for kinds other than 0.
                return ComposeUpdater.wrap(locale.equals("zh") ? "mvf" : "zh", K.W_2.i);
        }
    }
}
