/*
 * Suspension state for OfflineStateCollector.dispatch. It keeps the collector, the resumed result
 * and a label, and on resume it re-enters dispatch with itself and a null first argument.
 */
package app.offline;

import app.coroutines.Continuation;
import app.coroutines.jvm.ContinuationImpl;

public final class ActivationContinuation extends ContinuationImpl {
    public OfflineStateCollector L$0;
    public Object result;
    public int label;
    public final OfflineStateCollector this$0;

    public ActivationContinuation(OfflineStateCollector offlineStateCollector, Continuation continuation) {
        super(continuation);
        this.this$0 = offlineStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this call as a resumption, so dispatch can tell a re-entry
        // from a first call while keeping the low label bits.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.dispatch(null, this);
    }
}
