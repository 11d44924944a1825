/*
 * Continuation frame for SessionEngine.drainJobs that keeps its scope and engine references across
 * a suspension.
 */
package app.engine.session;

import coroutine.TaskScope;
import suspend.ContinuationFrame;

public final class OwnerSuspendState extends ContinuationFrame {
    public Object result;
    public int label;
    public TaskScope scope;
    public SessionEngine owner;
    public final SessionEngine owner2;

    public OwnerSuspendState(SessionEngine sessionEngine2, ContinuationFrame continuation) {
        super(continuation);
        this.owner2 = sessionEngine2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Resuming stores the result, sets label's sign bit, and passes this frame back to
        // drainJobs.
        this.label |= Integer.MIN_VALUE;
        return this.owner2.drainJobs(this);
    }
}
