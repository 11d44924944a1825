/*
 * Invoking calls the owner's onSpaceKey with the delay captured at construction, so the value is
 * fixed when the object is created.
 */
package ime.session2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DelayedCall implements Function0 {
    public final InputController owner;
    public final long delay;

    public DelayedCall(InputController owner, long delay) {
        this.owner = owner;
        this.delay = delay;
    }

    @Override
    public Object invoke() {
        owner.onSpaceKey(delay);
        return Unit.INSTANCE;
    }
}
