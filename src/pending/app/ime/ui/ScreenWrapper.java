/*
 * Adapts the home scaffold to a two-argument composable callback. The first argument becomes the
 * composer, and AppUiKt.HomeScaffold receives the captured model, config, theme, destination,
 * handler and both callbacks, along with the stored changed flags with bit 0 set.
 */
package app.ime.ui;

import K.p_2;

import app.ime.ImeSettingsSnapshot;
import app.ime.LanguageEngine;
import app.ui3.UiState;
import app.ui.AppUiKt;
import app.buffer.d_2;

public final class ScreenWrapper implements R2.e_2 {
    public final LanguageEngine model;
    public final ImeSettingsSnapshot config;
    public final UiState theme;
    public final ActionKind destination;
    public final d_2 handler;
    public final R2.a_2 onBack;
    public final R2.a_2 onNavigate;
    public final int changed;

    public ScreenWrapper(LanguageEngine model, ImeSettingsSnapshot config, UiState theme, ActionKind destination, d_2 handler, R2.a_2 onBack, R2.a_2 onNavigate, int changed) {
        this.model = model;
        this.config = config;
        this.theme = theme;
        this.destination = destination;
        this.handler = handler;
        this.onBack = onBack;
        this.onNavigate = onNavigate;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A first argument that is not a p_2 fails this cast; the next line only makes a null
        // second argument throw, and the Integer's value is unused.
        p_2 composer = (p_2) obj;
        ((Integer) obj2).getClass();
        AppUiKt.HomeScaffold(model, config, theme, destination,
                handler, onBack, onNavigate, composer,
                K.d_2.W(changed | 1));
        return C2.C.a;
    }
}
