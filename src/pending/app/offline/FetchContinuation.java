/*
 * Resume state for route, with a byte array slot and a string slot beside the owner; invokeSuspend
 * re-enters route with two nulls and itself.
 */
package app.offline;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Coroutine continuation state for {@link RoutingAiClient#route}.
 */
public final class FetchContinuation extends ContinuationImpl {
    public RoutingAiClient L$0;
    public byte[] L$1;
    public String L$2;
    public int label;
    public Object result;
    public final RoutingAiClient owner;

    public FetchContinuation(RoutingAiClient owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label is the resume marker.
        this.label |= Integer.MIN_VALUE;
        return owner.route(null, null, this);
    }
}
