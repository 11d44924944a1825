package ai.panel;

import ime.session.ImeController;
import ime.session.KeyboardActions;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Mode 0 opens the "member" screen and any other mode opens "account"; with no session, nothing
 * happens.
 */
public final class HintAction implements Function0 {
    public final int mode;
    public final TranslateBar bar;

    public HintAction(TranslateBar bar, int mode) {
        this.mode = mode;
        this.bar = bar;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                {
                    KeyboardActions keyboardActions = this.bar.session;
                    if (keyboardActions != null) {
                        // The mask 6 makes the two null arguments take their defaults.
                        ImeController.openScreen$default(keyboardActions.service, "member", null, null, 6);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    KeyboardActions keyboardActions = this.bar.session;
                    if (keyboardActions != null) {
                        ImeController.openScreen$default(keyboardActions.service, "account", null, null, 6);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
