package app.ui3;

/**
 * Zero-argument action that passes the outcome's text to the callback. The callback's result is
 * discarded and unit is always returned.
 */
public final class ValueForwardAction implements R2.a_2 {
    public final int variant;
    public final R2.c_2 callback;
    public final TranslationOutcome model;

    public ValueForwardAction(R2.c_2 callback, TranslationOutcome model, int variant) {
        this.variant = variant;
        this.callback = callback;
        this.model = model;
    }

    // Both variants forward the outcome text to the callback.
    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                {
                    String text = this.model.text;
                    this.callback.b(text);
                    return C2.C.a;
                }
            default:
                {
                    String text = this.model.text;
                    this.callback.b(text);
                    return C2.C.a;
                }
        }
    }
}
