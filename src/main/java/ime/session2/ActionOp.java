/*
 * Runs one of two InputController actions when invoked, chosen by the kind fixed at construction,
 * and always returns Unit.
 */
package ime.session2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionOp implements Function0 {
    public final int kind;
    public final InputController owner;

    public ActionOp(InputController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                owner.flushComposition();
                return Unit.INSTANCE;
            // Any kind other than 0, including negative values, deletes.
            default:
                owner.handleDelete();
                return Unit.INSTANCE;
        }
    }
}
