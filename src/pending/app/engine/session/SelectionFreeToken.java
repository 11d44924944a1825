package app.engine.session;

import app.ai.BridgeFunction;
import cn.alsano.ime.engine.NativeOwnerBridge;

public final class SelectionFreeToken {
    public final NativeOwnerHandle handle;

    public SelectionFreeToken(long freeResult) {
        // Gives the value to a NativeOwnerHandle whose release callback is selectionFree.
        handle = new NativeOwnerHandle(freeResult,
                new BridgeFunction(1, NativeOwnerBridge.INSTANCE, NativeOwnerBridge.class, "selectionFree",
                        "selectionFree(J)V", 0, 16));
    }
}
