/*
 * Supplies a Boolean check against a SessionEngine. It returns true only when the engine's
 * enabledCheck returns true and fuzzy matching is off.
 */
package app.engine.session;

import kotlin.jvm.functions.Function0;

public final class GuardedCondition implements Function0<Object> {
    public final int mode;
    public final SessionEngine owner;

    @Override
    public final Object invoke() {
        // Both branches compute the same result, so mode never changes the answer; for example,
        // enabledCheck true with fuzzyEnabled true yields false.
        switch (this.mode) {
            case 0: {
                boolean result = false;
                if (((Boolean) this.owner.enabledCheck.invoke()).booleanValue() && !this.owner.fuzzyEnabled) {
                    result = true;
                }
                return Boolean.valueOf(result);
            }
            default: {
                boolean result = false;
                if (((Boolean) this.owner.enabledCheck.invoke()).booleanValue() && !this.owner.fuzzyEnabled) {
                    result = true;
                }
                return Boolean.valueOf(result);
            }
        }
    }

    public GuardedCondition(SessionEngine sessionEngine, int i) {
        this.mode = i;
        this.owner = sessionEngine;
    }
}
