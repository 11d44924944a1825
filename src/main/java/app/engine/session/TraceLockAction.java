/*
 * Locks a traced syllable through the native owner. It passes the stored handle, the session given
 * as a Long, and the stored mode, text and label.
 */
package app.engine.session;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import cn.alsano.ime.engine.NativeOwnerBridge;

public final class TraceLockAction implements Function1<Object, Object> {
    public final long handle;
    public final int mode;
    public final String text;
    public final String label;

    public TraceLockAction(long handle, int mode, String text, String label) {
        this.handle = handle;
        this.mode = mode;
        this.text = text;
        this.label = label;
    }

    @Override public final Object invoke(Object p) {
        long boxedSession = ((Long) p).longValue();
        NativeOwnerBridge.INSTANCE.traceLockSyllable(handle, boxedSession, mode, text, label);
        // Callers always receive Unit, never a value from the native call.
        return Unit.INSTANCE;
    }
}
