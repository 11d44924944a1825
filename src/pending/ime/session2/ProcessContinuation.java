/*
 * Resumes a suspended NumberParser.fetchMergedPage call: invokeSuspend stores the resume value in
 * result, flags state, and calls the function again with this object, passing null or 0 for every
 * other argument.
 */
package ime.session2;

import app.engine.session.ChinesePrediction;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

public final class ProcessContinuation extends ContinuationImpl {
    /**
     * The public fields are not set here; only result and state change on resume.
     */
    public R2.e_2 handler;
    public ExpandedCandidateResult cursor;
    public R2.c_2 source;
    public ChinesePrediction mode;
    public Object result;
    public int state;
    public Function0 action;
    public int index;
    public int total;

    public ProcessContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override public Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the state as resumed before re-entering the suspending call.
        this.state |= Integer.MIN_VALUE;
        return NumberParser.fetchMergedPage(null, 0, null, null, null, this);
    }
}
