/*
 * Defers one InputController call that takes the stored callback: kind 0 passes it to
 * handleEnterKey, and any other kind passes it to dispatchCallback with true as the first
 * argument. Returns Unit either way.
 */
package ime.session2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RunOp implements Function0 {
    public final int kind;
    public final InputController owner;
    public final R2.c_2 callback;

    public RunOp(InputController owner, R2.c_2 callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                owner.handleEnterKey(callback);
                return Unit.INSTANCE;
            default:
                owner.dispatchCallback(true, callback);
                return Unit.INSTANCE;
        }
    }
}
