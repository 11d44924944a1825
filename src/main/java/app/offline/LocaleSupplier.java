package app.offline;

import androidx.compose.runtime.SnapshotStateKt;
import kotlin.jvm.functions.Function0;

/**
 * {@code kind 0} returns the held {@code locale}; any other kind returns the other of
 * "zh" and "mvf", in a new mutable state.
 */
public final class LocaleSupplier implements Function0<Object> {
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
                return SnapshotStateKt.mutableStateOf(locale.equals("zh") ? "mvf" : "zh", SnapshotStateKt.structuralEqualityPolicy());
        }
    }
}
