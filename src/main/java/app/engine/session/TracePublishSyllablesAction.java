/*
 * Publishes syllable codes for a trace through the native owner. It passes the stored handle and
 * token, the session given as a Long and the array, and returns the native result as is.
 */
package app.engine.session;

import kotlin.jvm.functions.Function1;
import cn.alsano.ime.engine.NativeOwnerBridge;

public final class TracePublishSyllablesAction implements Function1<Object, Object> {
    public final long handle;
    public final long token;
    public final int[] syllables;

    public TracePublishSyllablesAction(long handle, long token, int[] syllables) {
        this.handle = handle;
        this.token = token;
        this.syllables = syllables;
    }

    @Override public final Object invoke(Object p) {
        long boxedSession = ((Long) p).longValue();
        return NativeOwnerBridge.INSTANCE.tracePublishSyllables(handle, token, boxedSession, syllables);
    }
}
