/*
 * Wraps a native Chinese input handle together with its model name. Closing the session closes a
 * NativeOwnerHandle, whose release callback frees the pointer through the native input bridge.
 */
package app.engine.session;

import cn.alsano.ime.engine.NativeChineseInputBridge;

import kotlin.Unit;

public final class ChineseInputSession implements AutoCloseable {
    public final NativeOwnerHandle handle;
    public final String modelName;

    public ChineseInputSession(long handle, String modelName) {
        this.modelName = modelName;
        this.handle = new NativeOwnerHandle(handle, pointer -> {
            NativeChineseInputBridge.INSTANCE.free(pointer);
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void close() {
        this.handle.close();
    }
}
