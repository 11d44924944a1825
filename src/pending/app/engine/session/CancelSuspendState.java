/*
 * Continuation frame that keeps the locals of SessionEngine.runWithFallback across a suspension
 * and calls that method again when resumed.
 */
package app.engine.session;

import functions.BackspaceListener;
import suspend.ContinuationFrame;

public final class CancelSuspendState extends ContinuationFrame {
    public Object result;
    public int label;
    public BackspaceListener block;
    public Object argument;
    public SessionEngine owner;
    public final SessionEngine owner2;

    public CancelSuspendState(SessionEngine sessionEngine2, ContinuationFrame continuation) {
        super(continuation);
        this.owner2 = sessionEngine2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting label's sign bit flags a resumption; runWithFallback is then called with null
        // arguments, relying on the fields saved in this frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner2.runWithFallback(null, null, this);
    }
}
