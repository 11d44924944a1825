/*
 * Queries Chinese predictions from the native owner for the session passed in as a Long, using the
 * stored characters, limit, flags and handle.
 */
package app.engine.session;

import kotlin.jvm.functions.Function1;
import cn.alsano.ime.engine.NativeOwnerBridge;

public final class ZhPredictAction implements Function1<Object, Object> {
    public final char[] chars;
    public final ChinesePredictionHost options;
    public final int limit;
    public final int flags;
    public final long handle;

    public ZhPredictAction(char[] chars, ChinesePredictionHost options, int limit, int flags, long handle) {
        this.chars = chars;
        this.options = options;
        this.limit = limit;
        this.flags = flags;
        this.handle = handle;
    }

    @Override public final Object invoke(Object p) {
        long boxedSession = ((Long) p).longValue();
        return NativeOwnerBridge.INSTANCE.queryZhPredictWithFlags(boxedSession,
                chars, options.getDocumentStart(),
                limit, flags, handle);
    }
}
