/*
 * Wraps a one-argument callback and its argument as a no-argument function, so the call can run
 * later; invoke hands the stored content to the callback and reports Unit.INSTANCE.
 */
package app.compose;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CallbackAction implements Function0<Object> {
    public final int kind;
    public final Function1<Object, ?> $callback;
    public final Object $content;

    public CallbackAction(Function1<Object, ?> callback, Object content, int kind) {
        this.kind = kind;
        this.$callback = callback;
        this.$content = content;
    }

    @Override
    public final Object invoke() {
        // Whatever kind holds, the callback runs once with $content, and its own return value is
        // dropped in favour of Unit.INSTANCE.
        switch (kind) {
            case 0:
                this.$callback.invoke(this.$content);
                return Unit.INSTANCE;
            default:
                this.$callback.invoke(this.$content);
                return Unit.INSTANCE;
        }
    }
}
