/*
 * Continuation frame for SessionEngine.runQuery that saves the block, the engine, and the queue
 * and start timestamps while the query is suspended.
 */
package app.engine.session;

import functions.ItemContentFunction;
import suspend.ContinuationFrame;

public final class RequestSuspendState extends ContinuationFrame {
    public Object result;
    public int label;
    public ItemContentFunction block;
    public SessionEngine owner;
    public Long queueNs;
    public Long startNs;
    public final SessionEngine request;

    public RequestSuspendState(SessionEngine sessionEngine, ContinuationFrame continuation) {
        super(continuation);
        this.request = sessionEngine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // With label's sign bit set, runQuery is re-entered with null arguments, because its
        // inputs live in this frame.
        this.label |= Integer.MIN_VALUE;
        return this.request.runQuery(null, null, this);
    }
}
