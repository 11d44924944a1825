/*
 * Continuation frame that stores a resumed result and re-enters SessionEngine.updateLexicon with
 * it.
 */
package app.engine.session;

import suspend.ContinuationFrame;

public final class ResultSuspendState extends ContinuationFrame {
    public Object result;
    public int label;
    public final SessionEngine owner;

    public ResultSuspendState(SessionEngine sessionEngine, ContinuationFrame continuation) {
        super(continuation);
        this.owner = sessionEngine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // label gets its sign bit set before updateLexicon is called again with a null argument
        // and this frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.updateLexicon(null, this);
    }
}
