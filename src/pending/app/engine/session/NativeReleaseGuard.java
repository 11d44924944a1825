package app.engine.session;

import app.ai.BridgeFunction;

public final class NativeReleaseGuard implements AutoCloseable {
    public volatile boolean released;
    public long handle;
    public final R2.c_2 releaser;
    public final BridgeFunction freeCallback;

    public NativeReleaseGuard(long handle, R2.c_2 releaser, BridgeFunction freeCallback) {
        this.handle = handle;
        this.releaser = releaser;
        this.freeCallback = freeCallback;
    }

    // Runs the releaser at most once; the handle itself stays until close().
    public final synchronized void releaseOnce() {
        if (released) return;
        released = true;
        long current = handle;
        if (current != 0) releaser.b(current);
    }

    /**
     * Both methods lock the guard. Zeroing the handle first frees it at most once; afterwards
     * releaseOnce sees zero and skips the releaser.
     */
    @Override public final synchronized void close() {
        long old = handle;
        if (old == 0) return;
        handle = 0;
        freeCallback.b(old);
    }
}
