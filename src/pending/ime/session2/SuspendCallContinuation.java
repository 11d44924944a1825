/*
 * Resumes a suspended owner2.expandCandidates call: the resume value is stored in input rather
 * than result, state is flagged, and expandCandidates runs again with 0, false and this object.
 */
package ime.session2;

import app.engine.session.SessionEngine;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

public final class SuspendCallContinuation extends ContinuationImpl {
    /**
     * owner2 is the InputController being resumed; owner is an ExpandedCandidateResult, not the
     * controller.
     */
    public final InputController owner2;
    public Object input;
    public int state;
    public Object source;
    public String name;
    public ExpandedCandidateResult owner;
    public ExpandedCandidateResult previous;
    public CandidatePublication cursor;
    public List parts;
    public String word;
    public boolean done;
    public long position;
    public int index;
    public SessionEngine span;
    /**
     * Not written by invokeSuspend.
     */
    public Object result;

    public SuspendCallContinuation(InputController owner2, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = owner2;
    }

    @Override
    public Object invokeSuspend(Object input) {
        this.input = input;
        // Marks the state as resumed before re-entering the suspending call.
        this.state |= Integer.MIN_VALUE;
        return owner2.expandCandidates(0, false, this);
    }
}
