/*
 * Wraps a native publication pointer in an owner handle whose release passes the pointer to
 * publicationFree.
 */
package app.engine.session;

import kotlin.Unit;
import cn.alsano.ime.engine.NativeOwnerBridge;

public final class PublicationFreeToken {
    public final NativeOwnerHandle handle;

    public PublicationFreeToken(long freeResult) {
        handle = new NativeOwnerHandle(freeResult, pointer -> {
            NativeOwnerBridge.INSTANCE.publicationFree(pointer);
            return Unit.INSTANCE;
        });
    }
}
