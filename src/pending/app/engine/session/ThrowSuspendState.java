/*
 * Continuation frame that stores a resumed result and re-enters SessionEngine.importUserDict with
 * it.
 */
package app.engine.session;

import suspend.ContinuationFrame;

public final class ThrowSuspendState extends ContinuationFrame {
    public Object result;
    public int label;
    public final SessionEngine owner;

    public ThrowSuspendState(SessionEngine sessionEngine, ContinuationFrame continuation) {
        super(continuation);
        this.owner = sessionEngine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // label gets its sign bit set, and importUserDict is called with two null arguments plus
        // this frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.importUserDict(null, null, this);
    }
}
