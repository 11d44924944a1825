/*
 * Pairs a native handle with a releaser and a free callback. Both methods lock this object, so
 * they never run at the same time.
 */
package app.engine.session;

import kotlin.jvm.functions.Function1;

public final class NativeReleaseGuard implements AutoCloseable {
    public volatile boolean released;
    public long handle;
    public final Function1<Object, ?> releaser;
    public final Function1<? super Long, ?> freeCallback;

    public NativeReleaseGuard(long handle, Function1<Object, ?> releaser, Function1<? super Long, ?> freeCallback) {
        this.handle = handle;
        this.releaser = releaser;
        this.freeCallback = freeCallback;
    }

    // Runs the releaser at most once; the handle itself stays until close().
    public final synchronized void releaseOnce() {
        if (released) return;
        released = true;
        long current = handle;
        if (current != 0) releaser.invoke(current);
    }

    @Override public final synchronized void close() {
        long old = handle;
        if (old == 0) return;
        // The handle is zeroed before the callback, so a second or re-entrant close returns at
        // once and the free runs once per handle; a later releaseOnce then skips the releaser.
        handle = 0;
        freeCallback.invoke(old);
    }
}
