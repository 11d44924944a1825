/*
 * Kotlin function that opens a screen on the session's keyboard service, with mode choosing which:
 * 0 opens "settings", 1 "member", and any other value "account".
 */
package ai.panel;

import ime.session.KeyboardActions;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NavigateAction implements Function0<Unit> {
    public final int mode;
    public final KeyboardActions session;

    public NavigateAction(KeyboardActions session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    @Override
    public final Unit invoke() {
        switch (this.mode) {
            case 0:
                // Unlike HintAction there is no null check, so session must be non-null when this
                // runs.
                this.session.getService().openScreen("settings");
                return Unit.INSTANCE;
            case 1:
                this.session.getService().openScreen("member");
                return Unit.INSTANCE;
            default:
                this.session.getService().openScreen("account");
                return Unit.INSTANCE;
        }
    }
}
