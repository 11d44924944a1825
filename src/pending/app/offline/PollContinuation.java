/*
 * Resume state for sendHeartbeat, with long, object and int slots; each resume re-enters
 * sendHeartbeat with false and this continuation.
 */
package app.offline;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Coroutine continuation state for {@link OfflineSdkManager#sendHeartbeat}.
 */
public final class PollContinuation extends ContinuationImpl {
    public long J$0;
    public Object L$0;
    public int I$0;
    public int label;
    public Object result;
    public final OfflineSdkManager owner;

    public PollContinuation(OfflineSdkManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label marks the call as a resume.
        this.label |= Integer.MIN_VALUE;
        return owner.sendHeartbeat(false, this);
    }
}
