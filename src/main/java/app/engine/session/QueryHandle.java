/*
 * Keeps a query value and a guard over the owner pointer. Closing releases the guard, which passes
 * owner, not boxed, to queryFree; boxed stays in handle as given.
 */
package app.engine.session;

import kotlin.Unit;
import cn.alsano.ime.engine.NativeOwnerBridge;

public final class QueryHandle implements AutoCloseable {
    public final long handle;
    public final NativeOwnerHandle guard;

    public QueryHandle(long owner, long boxed) {
        handle = boxed;
        guard = new NativeOwnerHandle(owner, pointer -> {
            NativeOwnerBridge.INSTANCE.queryFree(pointer);
            return Unit.INSTANCE;
        });
    }

    @Override public final void close() {
        guard.close();
    }
}
