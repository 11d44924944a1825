/*
 * Defers a native publish: the trace handle, the result handle and the parallel arrays are
 * captured now. The native call runs only when the function is invoked with an execution id. The
 * publication handle that comes back is wrapped in a PublicationFreeToken, so it is freed through
 * that token.
 */
package app.engine.session;

import cn.alsano.ime.engine.NativeOwnerBridge;
import kotlin.jvm.functions.Function1;

public final class PublishTraceAction implements Function1<Object, Object> {
    public final long trace;
    public final long result;
    public final int[] starts;
    public final int[] counts;
    public final String[] keys;
    public final String[] texts;
    public final int[] delays;

    public PublishTraceAction(long trace, long result, int[] starts, int[] counts,
                              String[] keys, String[] texts, int[] delays) {
        this.trace = trace;
        this.result = result;
        this.starts = starts;
        this.counts = counts;
        this.keys = keys;
        this.texts = texts;
        this.delays = delays;
    }

    @Override public final Object invoke(Object p) {
        // The argument must be a boxed Long. A null fails on unboxing, and any other type fails
        // the cast.
        long execution = ((Long) p).longValue();
        // The publication handle returned by the native trace is owned by the token, which frees
        // it with publicationFree.
        return new PublicationFreeToken(NativeOwnerBridge.INSTANCE.tracePublish(trace, result, execution,
                starts, counts, keys, texts, delays));
    }
}
