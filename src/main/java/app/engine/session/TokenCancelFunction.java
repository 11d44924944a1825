/*
 * Cancels a native query token passed as any Number and returns Unit. The nanoTime readings taken
 * around the call are discarded.
 */
package app.engine.session;

import cn.alsano.ime.engine.NativeBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TokenCancelFunction implements Function1<Object, Object> {
    @Override
    public final Object invoke(Object t) {
        long token = ((Number) t).longValue();
        System.nanoTime();
        try {
            NativeBridge.INSTANCE.nativeQueryTokenCancel(token);
        } finally {
            System.nanoTime();
        }
        return Unit.INSTANCE;
    }
}
