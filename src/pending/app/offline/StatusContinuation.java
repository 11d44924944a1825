package app.offline;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.json.JSONException;

/**
 * Coroutine continuation state for {@link OfflineSdkManager#refreshStatus}.
 */
public final class StatusContinuation extends ContinuationImpl {
    public OfflineSdkManager L$0;
    public Object L$1;
    public String L$2;
    public int label;
    public long J$0;
    public Object result;
    public final OfflineSdkManager owner;

    public StatusContinuation(OfflineSdkManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws JSONException {
        this.result = obj;
        // The sign bit marks a resume. The false argument is a placeholder, and refreshStatus
        // continues from the L$ and J$0 fields.
        this.label |= Integer.MIN_VALUE;
        return owner.refreshStatus(false, this);
    }
}
