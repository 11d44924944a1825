/*
 * Resumes a suspended owner.getPredictions call: invokeSuspend saves the resume value in result,
 * flags state, and calls getPredictions again with this object.
 */
package ime.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public final InputController owner;
    public Object result;
    public int state;

    public FetchContinuation(InputController owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the state as resumed before re-entering the suspending call.
        this.state |= Integer.MIN_VALUE;
        // Whatever getPredictions returns, including a suspension marker, goes back to the caller
        // unchanged.
        return owner.getPredictions(this);
    }
}
