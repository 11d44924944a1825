/*
 * Resume hook for getJson: it records the value it is resumed with and calls getJson again with
 * null, false and itself.
 */
package app.offline;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Coroutine continuation state for {@link LicenseApi#getJson}.
 */
public final class AuthContinuation extends ContinuationImpl {
    public LicenseApi L$0;
    public int label;
    public Object result;
    public final LicenseApi owner;

    public AuthContinuation(LicenseApi owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws LicenseException {
        this.result = obj;
        // Setting the sign bit of label marks the call as a resume, the flag Kotlin suspend state
        // machines check.
        this.label |= Integer.MIN_VALUE;
        return owner.getJson(null, false, this);
    }
}
