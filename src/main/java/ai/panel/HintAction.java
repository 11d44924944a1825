/*
 * Kotlin function bound to a TranslateBar that opens a screen through the keyboard service: mode 0
 * opens "member" and any other mode opens "account".
 */
package ai.panel;

import ime.session.KeyboardActions;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HintAction implements Function0<Unit> {
    public final int mode;
    public final TranslateBar bar;

    public HintAction(TranslateBar bar, int mode) {
        this.mode = mode;
        this.bar = bar;
    }

    @Override
    public final Unit invoke() {
        switch (this.mode) {
            case 0:
                {
                    KeyboardActions keyboardActions = this.bar.getKeyboard();
                    // The bar may have no keyboard session; then nothing opens and Unit is still
                    // returned.
                    if (keyboardActions != null) {
                        keyboardActions.getService().openScreen("member");
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    KeyboardActions keyboardActions = this.bar.getKeyboard();
                    // Same null guard as mode 0, with only the screen name changed.
                    if (keyboardActions != null) {
                        keyboardActions.getService().openScreen("account");
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
