/*
 * Resume state for handleLicenseError, with a slot typed LicenseException; on resume it re-enters
 * handleLicenseError with a null error and itself.
 */
package app.offline;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.json.JSONException;

/**
 * Coroutine continuation state for {@link OfflineSdkManager#handleLicenseError}.
 */
public final class ParseContinuation extends ContinuationImpl {
    public OfflineSdkManager L$0;
    public LicenseException L$1;
    public int label;
    public Object result;
    public final OfflineSdkManager owner;

    public ParseContinuation(OfflineSdkManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws JSONException {
        this.result = obj;
        // The sign bit is set first, which is how the re-entered method tells this call from a
        // fresh one.
        this.label |= Integer.MIN_VALUE;
        return owner.handleLicenseError(null, this);
    }
}
