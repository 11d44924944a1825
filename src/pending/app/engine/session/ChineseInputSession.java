package app.engine.session;

import cn.alsano.ime.engine.NativeChineseInputBridge;

import app.ai.BridgeFunction;

/**
 * Owns a native Chinese input handle. close() releases it through the bridge's free function.
 */
public final class ChineseInputSession implements AutoCloseable {
    public static final ChineseEngineFactory Companion = new ChineseEngineFactory();
    public final NativeOwnerHandle handle;
    public final String modelName;

    public ChineseInputSession(long handle, String modelName) {
        this.modelName = modelName;
        this.handle = new NativeOwnerHandle(handle, new BridgeFunction(1, NativeChineseInputBridge.INSTANCE, NativeChineseInputBridge.class, "free", "free(J)V", 0, 19));
    }

    @Override
    public final void close() {
        this.handle.close();
    }
}
