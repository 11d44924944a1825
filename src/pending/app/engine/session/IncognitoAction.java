package app.engine.session;

import cn.alsano.ime.engine.NativeOwnerBridge;

public final class IncognitoAction implements R2.c_2 {
    public final boolean enabled;

    public IncognitoAction(boolean incognito) {
        this.enabled = incognito;
    }

    @Override public final Object b(Object p) {
        long boxedSession = ((Long) p).longValue();
        // Applies only to the session passed in; the native result is returned as is.
        return NativeOwnerBridge.INSTANCE.setIncognito(boxedSession, enabled);
    }
}
