/*
 * Resume state for the static refreshServerConfig, which is passed the owning OfflineSdkManager
 * and this continuation; J$0 holds a long across the suspension.
 */
package app.offline;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.json.JSONException;

/**
 * Coroutine continuation state for {@link OfflineSdkManager#refreshServerConfig}.
 */
public final class DecodeContinuation extends ContinuationImpl {
    public OfflineSdkManager L$0;
    public long J$0;
    public int label;
    public Object result;
    public final OfflineSdkManager owner;

    public DecodeContinuation(OfflineSdkManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws LicenseException, JSONException {
        this.result = obj;
        // The sign bit must be set before the call so refreshServerConfig resumes instead of
        // starting over.
        this.label |= Integer.MIN_VALUE;
        return OfflineSdkManager.refreshServerConfig(owner, this);
    }
}
