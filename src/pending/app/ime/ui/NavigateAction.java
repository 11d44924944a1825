package app.ime.ui;

public final class NavigateAction implements R2.a_2 {
    public final AppNavigator navigator;
    public final int kind;

    public NavigateAction(AppNavigator navigator, int kind) {
        this.kind = kind;
        this.navigator = navigator;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 and 1 pop. Kinds 2, 3 and any unlisted kind go to ACCOUNT. Kind 4 goes to
        // SYMBOLS and kind 5 to MEMBER. NavGraphContent passes kinds 2 through 6.
        switch (kind) {
            case 0:
                navigator.pop();
                return C2.C.a;
            case 1:
                navigator.pop();
                return C2.C.a;
            case 2:
                ActionKind destination = ActionKind.ACCOUNT;
                navigator.navigate(destination);
                return C2.C.a;
            case 3:
                ActionKind destination2 = ActionKind.ACCOUNT;
                navigator.navigate(destination2);
                return C2.C.a;
            case 4:
                ActionKind destination3 = ActionKind.SYMBOLS;
                navigator.navigate(destination3);
                return C2.C.a;
            case 5:
                ActionKind destination4 = ActionKind.MEMBER;
                navigator.navigate(destination4);
                return C2.C.a;
            default:
                ActionKind destination5 = ActionKind.ACCOUNT;
                navigator.navigate(destination5);
                return C2.C.a;
        }
    }
}
