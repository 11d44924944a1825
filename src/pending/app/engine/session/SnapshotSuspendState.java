/*
 * Continuation frame that stores a resumed result and re-enters SessionEngine.takeSnapshot with
 * it.
 */
package app.engine.session;

import suspend.ContinuationFrame;

public final class SnapshotSuspendState extends ContinuationFrame {
    public Object result;
    public int label;
    public final SessionEngine owner;

    public SnapshotSuspendState(SessionEngine sessionEngine, ContinuationFrame continuation) {
        super(continuation);
        this.owner = sessionEngine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting label's sign bit before the call flags this frame as resumed when takeSnapshot
        // receives it.
        this.label |= Integer.MIN_VALUE;
        return this.owner.takeSnapshot(this);
    }
}
