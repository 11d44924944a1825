package ime.session;

/**
 * Kinds 0 and 1 come from the first constructor and need an ImeController target. Kind 2 comes
 * from the second constructor.
 */
public final class BooleanDelegateAction implements R2.a_2 {
    public final int kind;
    public final boolean flag;
    public final Object target;

    public BooleanDelegateAction(ImeController target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ((ImeController) this.target).dismissPanel(this.flag);
                return C2.C.a;
            case 1:
                ((ImeController) this.target).restartInput(this.flag);
                return C2.C.a;
            default:
                // A false flag makes kind 2 do nothing.
                if (this.flag) {
                    ((R2.a_2) this.target).invoke();
                }
                return C2.C.a;
        }
    }

    public BooleanDelegateAction(R2.a_2 target, boolean flag) {
        this.kind = 2;
        this.flag = flag;
        this.target = target;
    }
}
