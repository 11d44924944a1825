package app.offline;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Coroutine continuation state for {@link OfflineSdkManager#activate}.
 */
public final class ExchangeContinuation extends ContinuationImpl {
    public OfflineSdkManager L$0;
    public Object L$1;
    public String L$2;
    public int label;
    public Object result;
    public final OfflineSdkManager owner;

    public ExchangeContinuation(OfflineSdkManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells activate that this is a resume, so it continues from label and the L$
        // fields.
        this.label |= Integer.MIN_VALUE;
        return owner.activate(this);
    }
}
