/*
 * Runs a deferred commit only when three checks all pass. The controller's compose serial must
 * still equal the captured serial, the shared cancelled flag must still be false, and the
 * controller's sessionId must be the very RequestToken captured at creation. create rebuilds the
 * block with the same captured state, and invoke runs a copy at once.
 */
package ime.session;

import ai.panel.DeferredCommit;
import app.ai.RequestToken;
import app.translate.ui.TranslateScreens;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GuardedInvokeCheck extends J2.i_2 implements R2.e_2 {
    public final long serial;
    public final ImeController controller;
    public final AtomicBoolean cancelled;
    public final RequestToken session;
    public final DeferredCommit commit;

    public GuardedInvokeCheck(long serial, ImeController controller, AtomicBoolean cancelled, RequestToken session, DeferredCommit commit, H2.d_2 completion) {
        super(2, completion);
        this.serial = serial;
        this.controller = controller;
        this.cancelled = cancelled;
        this.session = session;
        this.commit = commit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        TranslateScreens.throwIfFailure($result);
        ImeController controller = this.controller;
        long current = controller.composeSerial;
        if (this.serial == current) {
            if (!this.cancelled.get()) {
                // Compared by reference, so an equal but distinct token does not count as the same
                // session.
                if (controller.sessionId == this.session) {
                    this.commit.invoke();
                }
            }
        }
        return C2.C.a;
    }

    @Override
    public final H2.d_2 create(Object value, H2.d_2 completion) {
        DeferredCommit deferredCommit = this.commit;
        // The AtomicBoolean itself is shared with the copy, so a cancel set elsewhere after
        // creation still stops the commit.
        AtomicBoolean atomicBoolean = this.cancelled;
        return new GuardedInvokeCheck(this.serial, this.controller, atomicBoolean, this.session, deferredCommit, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        GuardedInvokeCheck check = (GuardedInvokeCheck) create(scope, (H2.d_2) completion);
        C2.C unit = C2.C.a;
        check.invokeSuspend(unit);
        return unit;
    }
}
