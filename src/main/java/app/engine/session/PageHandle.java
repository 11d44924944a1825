/*
 * Owns a native page pointer. Closing the handle closes its NativeOwnerHandle, whose callback
 * frees the page through the native owner bridge.
 */
package app.engine.session;

import cn.alsano.ime.engine.NativeOwnerBridge;

import kotlin.Unit;

public final class PageHandle implements AutoCloseable {
    public final NativeOwnerHandle handle;

    public PageHandle(long handle) {
        this.handle = new NativeOwnerHandle(handle, pointer -> {
            NativeOwnerBridge.INSTANCE.pageFree(pointer);
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void close() {
        this.handle.close();
    }
}
