/*
 * Deferred backspace handler as a Kotlin Function0: it forwards its key spec and flag to the
 * controller's handleBackspace and returns Unit.
 */
package ime.session;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import cn.alsano.ime.keyboard.model.KeySpec;

public final class KeySpecAction implements Function0 {
    public final int kind;
    public final ImeController controller;
    public final KeySpec spec;
    public final boolean flag;

    public KeySpecAction(ImeController controller, KeySpec spec, boolean flag, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.spec = spec;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        // Both kind values take the same path, so kind does not change the call made.
        switch (this.kind) {
            case 0: {
                this.controller.handleBackspace(this.spec, this.flag);
                return Unit.INSTANCE;
            }
            default: {
                this.controller.handleBackspace(this.spec, this.flag);
                return Unit.INSTANCE;
            }
        }
    }
}
