/*
 * Resume state for withSession, holding SessionGuard and Session slots; resuming calls withSession
 * again with null and this object.
 */
package app.offline;

import app.account.Session;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Coroutine continuation state for {@link SessionGuard#withSession}.
 */
public final class RetryContinuation extends ContinuationImpl {
    public SessionGuard L$0;
    public Session L$1;
    public int label;
    public Object result;
    public final SessionGuard owner;

    public RetryContinuation(SessionGuard owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags the call as a resume.
        this.label |= Integer.MIN_VALUE;
        return owner.withSession(null, this);
    }
}
