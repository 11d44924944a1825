/*
 * Continuation frame that stores a resumed result and re-enters SessionEngine.setFuzzy with it.
 */
package app.engine.session;

import suspend.ContinuationFrame;

public final class ToggleSuspendState extends ContinuationFrame {
    public Object result;
    public int label;
    public final SessionEngine owner;

    public ToggleSuspendState(SessionEngine sessionEngine, ContinuationFrame continuation) {
        super(continuation);
        this.owner = sessionEngine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // label gets its sign bit set, and setFuzzy is called with false plus this frame on
        // resumption.
        this.label |= Integer.MIN_VALUE;
        return this.owner.setFuzzy(false, this);
    }
}
