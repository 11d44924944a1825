package ai.panel;

import ime.session.ImeController;
import ime.session.KeyboardActions;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Mode 0 opens settings, mode 1 "member" and any other mode "account". Unlike the other actions,
 * this one does not check for a null session, so session must be set.
 */
public final class NavigateAction implements Function0 {
    public final int mode;
    public final KeyboardActions session;

    public NavigateAction(KeyboardActions session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                ImeController.openScreen$default(this.session.service, "settings", null, null, 6);
                return Unit.INSTANCE;
            case 1:
                ImeController.openScreen$default(this.session.service, "member", null, null, 6);
                return Unit.INSTANCE;
            default:
                ImeController.openScreen$default(this.session.service, "account", null, null, 6);
                return Unit.INSTANCE;
        }
    }
}
