package app.engine.session;

import app.ai.BridgeFunction;
import app.offline.MultiCaseAction;
import cn.alsano.ime.engine.NativeOwnerBridge;

public final class NativeFreeToken {
    public final NativeOwnerHandle handle;

    public NativeFreeToken(long freeResult) {
        handle = new NativeOwnerHandle(freeResult,
                new BridgeFunction(1, NativeOwnerBridge.INSTANCE, NativeOwnerBridge.class, "actionFree",
                        "actionFree(J)V", 0, 14));
    }

    @Override public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NativeFreeToken)) return false;
        return (Boolean) handle.use(new MultiCaseAction(10, other));
    }

    @Override public final int hashCode() {
        // A constant hash stays consistent with any equals result, at the cost of every token
        // landing in one hash bucket.
        return 0;
    }
}
