package app.engine.session;

import cn.alsano.ime.engine.NativeOwnerBridge;

public final class TracePublishSyllablesAction implements R2.c_2 {
    public final long handle;
    public final long token;
    public final int[] syllables;

    public TracePublishSyllablesAction(long handle, long token, int[] syllables) {
        this.handle = handle;
        this.token = token;
        this.syllables = syllables;
    }

    @Override public final Object b(Object p) {
        long boxedSession = ((Long) p).longValue();
        // Returns the native result unchanged; the session comes from the argument, the handle and
        // token from construction.
        return NativeOwnerBridge.INSTANCE.tracePublishSyllables(handle, token, boxedSession, syllables);
    }
}
