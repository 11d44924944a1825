/*
 * Resumes a suspended NumberParser.fetchNextPage call: the resume value goes into result, state is
 * flagged, and fetchNextPage is called again with this object and null, 0 or false for the other
 * arguments.
 */
package ime.session2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

import java.util.List;

public final class ResolveContinuation extends ContinuationImpl {
    /**
     * Only result and state are written here; the other fields are left as they are.
     */
    public R2.e_2 handler;
    public ExpandedCandidateResult request;
    public Function0 action;
    public int count;
    public Object result;
    public int state;
    public int second;
    public boolean flag;
    public int first;
    public List list;

    public ResolveContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the state as resumed before re-entering the suspending call.
        this.state |= Integer.MIN_VALUE;
        return NumberParser.fetchNextPage(null, null, 0, false, null, null, this);
    }
}
