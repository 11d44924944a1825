/*
 * Wraps a native selection pointer in an owner handle whose release passes the pointer to
 * selectionFree.
 */
package app.engine.session;

import kotlin.Unit;
import cn.alsano.ime.engine.NativeOwnerBridge;

public final class SelectionFreeToken {
    public final NativeOwnerHandle handle;

    public SelectionFreeToken(long freeResult) {
        handle = new NativeOwnerHandle(freeResult, pointer -> {
            NativeOwnerBridge.INSTANCE.selectionFree(pointer);
            return Unit.INSTANCE;
        });
    }
}
