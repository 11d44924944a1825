/*
 * Resume hook for postJson, which is re-entered with two nulls and this object after the resume
 * value is saved.
 */
package app.offline;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Coroutine continuation state for {@link LicenseApi#postJson}.
 */
public final class ChallengeContinuation extends ContinuationImpl {
    public LicenseApi L$0;
    public int label;
    public Object result;
    public final LicenseApi owner;

    public ChallengeContinuation(LicenseApi owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label distinguishes a resume from a first call.
        this.label |= Integer.MIN_VALUE;
        return owner.postJson(null, null, this);
    }
}
