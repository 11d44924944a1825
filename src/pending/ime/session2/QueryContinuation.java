/*
 * Resumes a suspended owner.awaitPage call by storing the resume value, flagging state, and
 * calling awaitPage again with null, 0 and this object.
 */
package ime.session2;

import kotlin.Pair;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class QueryContinuation extends ContinuationImpl {

    public final InputController owner;
    /**
     * query and context are not written in this class.
     */
    public QueryTask query;
    public Pair context;
    public Object result;
    public int state;

    public QueryContinuation(InputController owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the state as resumed before re-entering the suspending call.
        this.state |= Integer.MIN_VALUE;
        return owner.awaitPage(null, 0, this);
    }
}
