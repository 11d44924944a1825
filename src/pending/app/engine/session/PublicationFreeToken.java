package app.engine.session;

import app.ai.BridgeFunction;
import cn.alsano.ime.engine.NativeOwnerBridge;

public final class PublicationFreeToken {
    public final NativeOwnerHandle handle;

    public PublicationFreeToken(long freeResult) {
        // Hands the value to a NativeOwnerHandle whose release callback is publicationFree.
        handle = new NativeOwnerHandle(freeResult,
                new BridgeFunction(1, NativeOwnerBridge.INSTANCE, NativeOwnerBridge.class, "publicationFree",
                        "publicationFree(J)V", 0, 15));
    }
}
