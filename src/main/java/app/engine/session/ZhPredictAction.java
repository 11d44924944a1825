package app.engine.session;

import kotlin.jvm.functions.Function1;
import cn.alsano.ime.engine.NativeOwnerBridge;

public final class ZhPredictAction implements Function1<Object, Object> {
    public final char[] chars;
    public final ChinesePredictionHost options;
    public final int keyCount;
    public final int resultCap;
    public final long handle;

    public ZhPredictAction(char[] chars, ChinesePredictionHost options, int keyCount, int resultCap, long handle) {
        this.chars = chars;
        this.options = options;
        this.keyCount = keyCount;
        this.resultCap = resultCap;
        this.handle = handle;
    }

    @Override public final Object invoke(Object p) {
        long boxedSession = ((Long) p).longValue();
        // Only documentStart is read from options; the char array goes to the native query without
        // a copy here.
        return NativeOwnerBridge.INSTANCE.queryZhPredictWithFlags(boxedSession,
                chars, options.getDocumentStart(),
                keyCount, resultCap, handle);
    }
}
