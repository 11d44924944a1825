/*
 * Wraps two ImeContainerView callbacks as one Function0: kind 0 runs the owner's onSwitchSide, and
 * every other kind runs onExitOneHand.
 */
package ime.bar;

public final class OnClearAction implements kotlin.jvm.functions.Function0<Object> {
    public final int kind;
    public final ImeContainerView owner;

    public OnClearAction(ImeContainerView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // The callback is read from the owner at invoke time, so a later change on the owner takes
        // effect; a null callback is skipped, and Unit is still returned.
        switch (kind) {
            case 0:
                kotlin.jvm.functions.Function0<kotlin.Unit> onSwitchSide = owner.getOnSwitchSide();
                if (onSwitchSide != null) {
                    onSwitchSide.invoke();
                }
                return kotlin.Unit.INSTANCE;
            default:
                kotlin.jvm.functions.Function0<kotlin.Unit> onExitOneHand = owner.getOnExitOneHand();
                if (onExitOneHand != null) {
                    onExitOneHand.invoke();
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
