/*
 * Defers one of two calls until invoked: kinds 0 and 1 both call commitText on an InputController
 * with the text and all three flags, and any other kind calls switchSurface on an ImeController.
 * Target and argument are untyped, so they must match the kind or the casts throw
 * ClassCastException.
 */
package ime.session2;

import ime.session.ImeController;
import ime.session.KeyboardMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeferredCall implements Function0 {
    public final int kind;
    public final Object target;
    public final Object argument;
    public final boolean flagA;
    public final boolean flagB;
    public final boolean flagC;

    public DeferredCall(Object target, Object argument,
                 boolean flagA, boolean flagB,
                 boolean flagC, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                ((InputController) target).commitText((String) argument, flagA, flagB, flagC);
                return Unit.INSTANCE;
            case 1:
                ((InputController) target).commitText((String) argument, flagA, flagB, flagC);
                return Unit.INSTANCE;
            default:
                ((ImeController) target).switchSurface((KeyboardMode) argument, flagA);
                return Unit.INSTANCE;
        }
    }
}
