/*
 * Binds a TranslationOutcome and a one-argument callback into a no-argument function that sends
 * the outcome's text to the callback each time it runs.
 */
package app.ui3;

public final class ValueForwardAction implements kotlin.jvm.functions.Function0 {
    public final int variant;
    public final kotlin.jvm.functions.Function1 callback;
    public final TranslationOutcome model;

    public ValueForwardAction(kotlin.jvm.functions.Function1 callback, TranslationOutcome model, int variant) {
        this.variant = variant;
        this.callback = callback;
        this.model = model;
    }

    // Both variants forward the outcome text to the callback.
    @Override
    public final Object invoke() {
        // The text is read from the model at call time, not at construction. The variant value
        // never changes what is passed or returned.
        switch (variant) {
            case 0:
                {
                    String text = this.model.getText();
                    this.callback.invoke(text);
                    return kotlin.Unit.INSTANCE;
                }
            default:
                {
                    String text = this.model.getText();
                    this.callback.invoke(text);
                    return kotlin.Unit.INSTANCE;
                }
        }
    }
}
