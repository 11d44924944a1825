package app.ui3;

import app.compose.ui.ComposeUiKt;
import app.ime.LanguageEngine;

/**
 * Click action that always forwards its captured values to ComposeUiKt.handleAction. kind is
 * stored but never read.
 */
public final class MenuKeyListener implements R2.a_2 {

    public final int kind;
    public final boolean settings;
    public final h3.c_2 secondState;
    public final LanguageEngine firstState;
    public final String context;
    public final String state;
    public final K.c0_2 fontScaleComposable;
    public final K.c0_2 sizesComposable;

    public MenuKeyListener(boolean z, h3.c_2 scope, LanguageEngine languageEngine, String str, String str2, K.c0_2 mutableState, K.c0_2 mutableState2, int kind) {
        this.kind = kind;
        this.settings = z;
        this.secondState = scope;
        this.firstState = languageEngine;
        this.context = str;
        this.state = str2;
        this.fontScaleComposable = mutableState;
        this.sizesComposable = mutableState2;
    }

    @Override // R2.a_2
    public final Object invoke() {
        boolean z = this.settings;
        h3.c_2 scope = this.secondState;
        String str = this.context;
        K.c0_2 mutableState = this.fontScaleComposable;
        K.c0_2 mutableState2 = this.sizesComposable;
        LanguageEngine languageEngine = this.firstState;
        String str2 = this.state;
        // Arguments go in constructor order, even though the field names do not match what the
        // fields hold.
        ComposeUiKt.handleAction(z, scope, languageEngine, str, str2, mutableState, mutableState2);
        return C2.C.a;
    }
}
