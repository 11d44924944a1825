/*
 * Holds the resume state of Collector.collect and re-enters it with a null first argument and this
 * continuation.
 */
package app.offline;

import app.data.Collector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Coroutine continuation state for {@link Collector#collect}.
 */
public final class CollectContinuation extends ContinuationImpl {
    public final Collector owner;
    public int label;
    public Object result;

    public CollectContinuation(Collector owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // label gains its sign bit so collect treats the call as a resume.
        this.label |= Integer.MIN_VALUE;
        return owner.collect(null, this);
    }
}
