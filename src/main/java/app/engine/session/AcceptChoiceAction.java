/*
 * Binds a handle, token and mode, then on invoke accepts a choice through the native owner for the
 * session passed in as a Long.
 */
package app.engine.session;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import cn.alsano.ime.engine.NativeOwnerBridge;

public final class AcceptChoiceAction implements Function1<Object, Object> {
    public final int mode;
    public final long handle;
    public final long token;

    public AcceptChoiceAction(long handle, long token, int mode) {
        this.mode = mode;
        this.handle = handle;
        this.token = token;
    }

    @Override public final Object invoke(Object p) {
        int mode = this.mode;
        long boxedSession = ((Long) p).longValue();
        // Mode 0 returns the native long, boxed. Any other mode requires the native result to be
        // zero and returns Unit; for example, mode 1 with result 3 throws IllegalStateException.
        switch (mode) {
            case 0:
                return NativeOwnerBridge.INSTANCE.acceptChoice(handle, token, boxedSession, true);
            default:
                if (NativeOwnerBridge.INSTANCE.acceptChoice(handle, token, boxedSession, false) != 0L) {
                    throw new IllegalStateException("Check failed.");
                }
                return Unit.INSTANCE;
        }
    }
}
