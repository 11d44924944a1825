/*
 * Performs one navigation step when invoked, and the kind given at construction picks the step:
 * kinds 0 and 1 pop the back stack, 4 goes to SYMBOLS, 5 goes to MEMBER, and 2, 3 and every other
 * value go to ACCOUNT. NavGraphContent creates it with kinds 2 through 6 as remembered screen
 * callbacks.
 */
package app.ime.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NavigateAction implements Function0<Unit> {
    public final AppNavigator navigator;
    public final int kind;

    public NavigateAction(AppNavigator navigator, int kind) {
        this.kind = kind;
        this.navigator = navigator;
    }

    @Override
    public final Unit invoke() {
        switch (kind) {
            case 0:
                navigator.pop();
                return Unit.INSTANCE;
            case 1:
                navigator.pop();
                return Unit.INSTANCE;
            case 2:
                ActionKind destination = ActionKind.ACCOUNT;
                navigator.navigate(destination);
                return Unit.INSTANCE;
            case 3:
                ActionKind destination2 = ActionKind.ACCOUNT;
                navigator.navigate(destination2);
                return Unit.INSTANCE;
            case 4:
                ActionKind destination3 = ActionKind.SYMBOLS;
                navigator.navigate(destination3);
                return Unit.INSTANCE;
            case 5:
                ActionKind destination4 = ActionKind.MEMBER;
                navigator.navigate(destination4);
                return Unit.INSTANCE;
            // Kind 6, which NavGraphContent uses for the login graph, lands here.
            default:
                ActionKind destination5 = ActionKind.ACCOUNT;
                navigator.navigate(destination5);
                return Unit.INSTANCE;
        }
    }
}
