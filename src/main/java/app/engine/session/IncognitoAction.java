/*
 * Sets the incognito state of the session passed in as a Long to the flag given at construction,
 * and returns the native result unchanged.
 */
package app.engine.session;

import kotlin.jvm.functions.Function1;
import cn.alsano.ime.engine.NativeOwnerBridge;

public final class IncognitoAction implements Function1<Object, Object> {
    public final boolean enabled;

    public IncognitoAction(boolean incognito) {
        this.enabled = incognito;
    }

    @Override public final Object invoke(Object p) {
        long boxedSession = ((Long) p).longValue();
        return NativeOwnerBridge.INSTANCE.setIncognito(boxedSession, enabled);
    }
}
