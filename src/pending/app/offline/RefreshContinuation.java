/*
 * Resume state for resetStorage; it saves the resume value and calls resetStorage again with false
 * and itself.
 */
package app.offline;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Coroutine continuation state for {@link OfflineSdkManager#resetStorage}.
 */
public final class RefreshContinuation extends ContinuationImpl {
    public OfflineSdkManager L$0;
    public k3.a_2 L$1;
    public int label;
    public Object result;
    public final OfflineSdkManager owner;

    public RefreshContinuation(OfflineSdkManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit set here flags that call as a resume rather than a first entry.
        this.label |= Integer.MIN_VALUE;
        return owner.resetStorage(false, this);
    }
}
