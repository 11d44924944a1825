/*
 * Suspension state for OfflineStateCollector.awaitReadyCheck. Across suspension points it holds
 * the collector, a Mutex and an OfflineSdkManager, together with the resumed result and label.
 */
package app.offline;

import app.coroutines.Continuation;
import app.coroutines.jvm.ContinuationImpl;
import app.sync.Mutex;

public final class LicenseContinuation extends ContinuationImpl {
    public OfflineStateCollector L$0;
    public Mutex L$1;
    public OfflineSdkManager L$2;
    public Object result;
    public int label;
    public final OfflineStateCollector this$0;

    public LicenseContinuation(OfflineStateCollector offlineStateCollector, Continuation continuation) {
        super(continuation);
        this.this$0 = offlineStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags a resumption, so awaitReadyCheck restarts from its saved label
        // instead of a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.awaitReadyCheck(this);
    }
}
