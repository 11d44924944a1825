/*
 * Adjusts a shared Compose integer state when called as a no-argument callback, and the step
 * depends on the kind fixed at construction. NavGraphContent creates it with kind 0 for
 * versionTaps, so each call raises that count by one.
 */
package app.ime.ui;

import androidx.compose.runtime.MutableIntState;

import app.bridge.AppUiHelpers;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CounterAction implements Function0<Unit> {
    public final MutableIntState counter;
    public final int kind;

    public CounterAction(MutableIntState counter, int kind) {
        this.kind = kind;
        this.counter = counter;
    }

    @Override
    public final Unit invoke() {
        // Kind 0 writes the incremented value through setIntValue. Kinds 1 and 2 step back by one
        // through setIndex. Any other kind sets 3.
        switch (this.kind) {
            case 0:
                MutableIntState counter = this.counter;
                // The value is read and then written back, so 4 becomes 5; no upper bound is
                // checked here.
                counter.setIntValue(counter.getIntValue() + 1);
                return Unit.INSTANCE;
            case 1:
                MutableIntState counter2 = this.counter;
                // No lower bound is checked before the call, so a current value of 0 is passed on
                // as -1.
                AppUiHelpers.setIndex(counter2, counter2.getIntValue() - 1);
                return Unit.INSTANCE;
            case 2:
                MutableIntState counter3 = this.counter;
                AppUiHelpers.setIndex(counter3, counter3.getIntValue() - 1);
                return Unit.INSTANCE;
            default:
                AppUiHelpers.setIndex(this.counter, 3);
                return Unit.INSTANCE;
        }
    }
}
