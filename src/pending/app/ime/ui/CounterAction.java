package app.ime.ui;

import K.g0_2;

import app.bridge.AppUiHelpers;

public final class CounterAction implements R2.a_2 {
    public final g0_2 counter;
    public final int kind;

    public CounterAction(g0_2 counter, int kind) {
        this.kind = kind;
        this.counter = counter;
    }

    @Override
    public final Object invoke() {
        // Kind 0 writes the incremented value through h. Kinds 1 and 2 step back by one through
        // setIndex. Any other kind sets 3.
        switch (this.kind) {
            case 0:
                g0_2 counter = this.counter;
                counter.h(counter.g() + 1);
                return C2.C.a;
            case 1:
                g0_2 counter2 = this.counter;
                AppUiHelpers.setIndex(counter2, counter2.g() - 1);
                return C2.C.a;
            case 2:
                g0_2 counter3 = this.counter;
                AppUiHelpers.setIndex(counter3, counter3.g() - 1);
                return C2.C.a;
            default:
                AppUiHelpers.setIndex(this.counter, 3);
                return C2.C.a;
        }
    }
}
