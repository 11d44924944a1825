/*
 * Owns a native action pointer that actionFree releases, and compares tokens by asking the native
 * owner.
 */
package app.engine.session;

import kotlin.Unit;
import cn.alsano.ime.engine.NativeOwnerBridge;

public final class NativeFreeToken {
    public final NativeOwnerHandle handle;

    public NativeFreeToken(long freeResult) {
        handle = new NativeOwnerHandle(freeResult, pointer -> {
            NativeOwnerBridge.INSTANCE.actionFree(pointer);
            return Unit.INSTANCE;
        });
    }

    @Override public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NativeFreeToken)) return false;
        NativeOwnerHandle otherHandle = ((NativeFreeToken) other).handle;
        // The native owner decides whether two action handles name the same action.
        return handle.use(first -> otherHandle.use(second -> NativeOwnerBridge.INSTANCE.actionSame(first, second)));
    }

    @Override public final int hashCode() {
        // The constant keeps hashCode consistent with the natively decided equals, which gives
        // nothing to hash from; all tokens share one bucket in hashed collections.
        return 0;
    }
}
