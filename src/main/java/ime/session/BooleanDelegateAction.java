/*
 * Packs one deferred controller call as a Kotlin Function0 chosen by kind: 0 dismisses the panel
 * and 1 deletes backward, each passing flag along.
 */
package ime.session;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BooleanDelegateAction implements Function0 {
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
                return Unit.INSTANCE;
            case 1:
                ((ImeController) this.target).deleteBackward(this.flag);
                return Unit.INSTANCE;
            default:
                // Reached for kind 2, which the two-argument constructor always sets; here flag is
                // a gate, so a false flag makes the call a no-op.
                if (this.flag) {
                    ((Function0) this.target).invoke();
                }
                return Unit.INSTANCE;
        }
    }

    public BooleanDelegateAction(Function0 target, boolean flag) {
        this.kind = 2;
        this.flag = flag;
        this.target = target;
    }
}
