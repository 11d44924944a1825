/*
 * Block that, when invoked, runs a saved action only if the controller's compose serial still
 * equals the serial captured at creation.
 */
package ime.session;

import app.translate.ui.TranslateScreens;

public final class CurrentStateCheck extends J2.i_2 implements R2.e_2 {
    public final long serial;
    public final ImeController controller;
    public final R2.a_2 action;

    public CurrentStateCheck(long serial, ImeController controller, R2.a_2 action, H2.d_2 completion) {
        super(2, completion);
        this.serial = serial;
        this.controller = controller;
        this.action = action;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        TranslateScreens.throwIfFailure($result);
        long current = this.controller.composeSerial;
        // Only run the action if no newer request has started since
        if (this.serial == current) {
            this.action.invoke();
        }
        return C2.C.a;
    }

    @Override
    public final H2.d_2 create(Object value, H2.d_2 completion) {
        ImeController controller = this.controller;
        R2.a_2 action = this.action;
        return new CurrentStateCheck(this.serial, controller, action, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Creates a copy and runs its body at once with C2.C.a as the result, returning C2.C.a
        // rather than the body's return value.
        CurrentStateCheck check = (CurrentStateCheck) create(scope, (H2.d_2) completion);
        C2.C unit = C2.C.a;
        check.invokeSuspend(unit);
        return unit;
    }
}
