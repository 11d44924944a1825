/*
 * Frees a native token choice at most once, under the owner's lock, so the free is serialized with
 * other code that holds that lock.
 */
package app.engine.session;

import cn.alsano.ime.engine.NativeOwnerBridge;

public final class TokenChoiceHandle implements AutoCloseable {
    public final EngineOwner nativeOwner;
    public long boxed;

    public TokenChoiceHandle(EngineOwner nativeOwner, long boxed) {
        this.nativeOwner = nativeOwner;
        this.boxed = boxed;
    }

    @Override
    public final void close() {
        synchronized (nativeOwner.lock) {
            long value = boxed;
            if (value != 0) {
                NativeOwnerBridge.INSTANCE.tokenChoiceFree(value);
                // Zeroing after the free makes later close calls do nothing.
                boxed = 0;
            }
        }
    }
}
