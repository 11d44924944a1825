package app.compose;

import common.Unit;
import functions.Action;
import functions.BackspaceListener;

/**
 * A no-argument action that hands the captured content to the callback.
 */
public final class CallbackAction implements Action {
    public final int kind;
    public final BackspaceListener $callback;
    public final Object $content;

    public CallbackAction(BackspaceListener callback, Object content, int kind) {
        this.kind = kind;
        this.$callback = callback;
        this.$content = content;
    }

    @Override
    public final Object invoke() {
        // Every kind value does the same thing, so kind does not change the result.
        switch (kind) {
            case 0:
                this.$callback.accept(this.$content);
                return Unit.INSTANCE;
            default:
                this.$callback.accept(this.$content);
                return Unit.INSTANCE;
        }
    }
}
