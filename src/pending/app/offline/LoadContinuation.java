/*
 * Resume state for the static clearLocalState, which is re-entered with the owning
 * OfflineSdkManager and this object.
 */
package app.offline;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Coroutine continuation state for {@link OfflineSdkManager#clearLocalState}.
 */
public final class LoadContinuation extends ContinuationImpl {
    public OfflineSdkManager L$0;
    public int label;
    public Object result;
    public final OfflineSdkManager owner;

    public LoadContinuation(OfflineSdkManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // label carries its sign bit into the call so clearLocalState continues from its saved
        // step.
        this.label |= Integer.MIN_VALUE;
        return OfflineSdkManager.clearLocalState(owner, this);
    }
}
