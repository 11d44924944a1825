/*
 * Deferred text-key press as a Kotlin Function0, forwarding the key text and flag to the
 * controller's handleTextKey and returning Unit.
 */
package ime.session;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ToggleAction implements Function0 {
    public final int kind;
    public final ImeController controller;
    public final String text;
    public final boolean flag;

    public ToggleAction(ImeController controller, String text, boolean flag, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.text = text;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        // Kind 0 and every other kind make the same call with the same arguments.
        switch (this.kind) {
            case 0:
                this.controller.handleTextKey(this.text, this.flag);
                return Unit.INSTANCE;
            default:
                this.controller.handleTextKey(this.text, this.flag);
                return Unit.INSTANCE;
        }
    }
}
