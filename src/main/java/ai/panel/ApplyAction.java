/*
 * Packages one AiAction with the AiPanelView that should run it as a no-argument Kotlin function,
 * so click listeners such as InvokeClickListener can trigger it.
 */
package ai.panel;

import app.ai.AiAction;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ApplyAction implements Function0 {
    public final int mode;
    public final AiPanelView panel;
    public final AiAction action;

    public ApplyAction(AiPanelView panel, AiAction action, int mode) {
        this.mode = mode;
        this.panel = panel;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.panel.runAiAction(this.action);
                // Function0 must return a value, so Unit is returned; the listeners here discard
                // it.
                return Unit.INSTANCE;
            default:
                this.panel.runAiAction(this.action);
                return Unit.INSTANCE;
        }
    }
}
