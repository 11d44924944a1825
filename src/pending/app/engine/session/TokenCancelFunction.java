package app.engine.session;

import cn.alsano.ime.engine.NativeBridge;

import core.UnitValue;
import functions.BackspaceListener;

/**
 * Cancels a native query token. t must be a Number.
 */
public final class TokenCancelFunction implements BackspaceListener {
    @Override
    public final Object invoke(Object t) {
        long token = ((Number) t).longValue();
        System.nanoTime();
        try {
            NativeBridge.INSTANCE.nativeQueryTokenCancel(token);
        } finally {
            System.nanoTime();
        }
        return UnitValue.INSTANCE;
    }
}
