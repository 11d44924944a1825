/*
 * Resume hook for refreshSession, with slots for a SessionGuard and a Session alongside the usual
 * label and result.
 */
package app.offline;

import app.account.Session;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Coroutine continuation state for {@link SessionGuard#refreshSession}.
 */
public final class ConnectContinuation extends ContinuationImpl {
    public SessionGuard L$0;
    public Session L$1;
    public int label;
    public Object result;
    public final SessionGuard owner;

    public ConnectContinuation(SessionGuard owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the resume with the sign bit before refreshSession runs again with only this
        // object.
        this.label |= Integer.MIN_VALUE;
        return owner.refreshSession(this);
    }
}
