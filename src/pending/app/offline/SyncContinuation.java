package app.offline;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.json.JSONException;

/**
 * Coroutine continuation state for {@link OfflineSdkManager#markLicenseExpired}.
 */
public final class SyncContinuation extends ContinuationImpl {
    public OfflineSdkManager L$0;
    public int label;
    public Object result;
    public final OfflineSdkManager owner;

    public SyncContinuation(OfflineSdkManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws JSONException {
        this.result = obj;
        // The sign bit marks a resume, so markLicenseExpired continues from label and the owner
        // saved in L$0.
        this.label |= Integer.MIN_VALUE;
        return owner.markLicenseExpired(this);
    }
}
