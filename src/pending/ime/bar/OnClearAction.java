package ime.bar;

/**
 * kind 0 runs the owner's onSwitchSide, and any other kind runs onExitOneHand. The callback is
 * read at call time and skipped when null, and the result is always Unit.INSTANCE.
 */
public final class OnClearAction implements functions.Action {
    public final int kind;
    public final ImeContainerView owner;

    public OnClearAction(ImeContainerView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                functions.Action onSwitchSide = owner.onSwitchSide;
                if (onSwitchSide != null) {
                    onSwitchSide.invoke();
                }
                return core.Unit.INSTANCE;
            default:
                functions.Action onExitOneHand = owner.onExitOneHand;
                if (onExitOneHand != null) {
                    onExitOneHand.invoke();
                }
                return core.Unit.INSTANCE;
        }
    }
}
