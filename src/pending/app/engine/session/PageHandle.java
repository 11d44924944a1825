package app.engine.session;

import cn.alsano.ime.engine.NativeOwnerBridge;

import app.ai.BridgeFunction;

/**
 * Owns a native page handle. close() releases it through pageFree.
 */
public final class PageHandle implements AutoCloseable {
    public final NativeOwnerHandle handle;

    public PageHandle(long handle) {
        this.handle = new NativeOwnerHandle(handle, new BridgeFunction(1, NativeOwnerBridge.INSTANCE, NativeOwnerBridge.class, "pageFree", "pageFree(J)V", 0, 21));
    }

    @Override
    public final void close() {
        this.handle.close();
    }
}
