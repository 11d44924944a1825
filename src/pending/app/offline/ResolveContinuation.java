/*
 * Resume state for the static fetchLicense, re-entered with the owning OfflineSdkManager and this
 * continuation after the resume value is stored.
 */
package app.offline;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.json.JSONException;

/**
 * Coroutine continuation state for {@link OfflineSdkManager#fetchLicense}.
 */
public final class ResolveContinuation extends ContinuationImpl {
    public OfflineSdkManager L$0;
    public int label;
    public Object result;
    public final OfflineSdkManager owner;

    public ResolveContinuation(OfflineSdkManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws JSONException {
        this.result = obj;
        // The sign bit on label marks a resume rather than a new call.
        this.label |= Integer.MIN_VALUE;
        return OfflineSdkManager.fetchLicense(owner, this);
    }
}
