package app.engine.session;

import app.ai.BridgeFunction;
import cn.alsano.ime.engine.NativeOwnerBridge;

public final class QueryHandle implements AutoCloseable {
    public final long handle;
    public final NativeOwnerHandle guard;

    public QueryHandle(long owner, long boxed) {
        handle = boxed;
        guard = new NativeOwnerHandle(owner,
                new BridgeFunction(1, NativeOwnerBridge.INSTANCE, NativeOwnerBridge.class, "queryFree",
                        "queryFree(J)V", 0, 25));
    }

    /**
     * Frees the owner value through queryFree; the boxed value kept in handle is not freed here.
     */
    @Override public final void close() {
        guard.close();
    }
}
