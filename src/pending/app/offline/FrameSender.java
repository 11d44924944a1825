/*
 * Saves the resume value and calls the static IdleTimer.arm again with its owner and itself.
 */
package app.offline;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Coroutine continuation state for {@link IdleTimer#arm}. */
public final class FrameSender extends ContinuationImpl {
    public IdleTimer L$0;
    public final IdleTimer owner;
    public int label;
    public Object result;

    public FrameSender(IdleTimer owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label marks this as a resume.
        this.label |= Integer.MIN_VALUE;
        return IdleTimer.arm(owner, this);
    }
}
