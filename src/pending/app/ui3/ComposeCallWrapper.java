/*
 * Replays one of three composable calls, chosen by variant, with arguments stored at construction:
 * symbolBar for 0, TranslationResultCard for 1 and updateAiOutputState for any other value. The
 * fields are untyped so one class can serve all three calls. invoke casts them to the types the
 * chosen branch needs, so a field holding the wrong type throws ClassCastException.
 */
package app.ui3;

import ime.bar.KeyboardTheme;
import app.translate.ui.TranslateScreens;
import java.util.List;

public final class ComposeCallWrapper implements R2.e_2 {
    public final int variant;
    public final Object subject;
    public final boolean flag;
    public final Object value;
    public final Object handler;
    public final Object action;
    public final int changed;

    /**
     * Typed constructor for the translation result card; it always sets variant 1.
     */
    public ComposeCallWrapper(TranslationOutcome subject, boolean flag, String value, R2.c_2 handler, R2.c_2 action, int changed) {
        this.variant = 1;
        this.subject = subject;
        this.flag = flag;
        this.value = value;
        this.handler = handler;
        this.action = action;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (variant) {
            case 0:
                {
                    K.p_2 composer = (K.p_2) obj;
                    // Each branch passes the stored change flags, with the lowest bit set, through
                    // K.d_2.W and ignores the second invoke argument.
                    int flags = K.d_2.W(changed | 1);
                    R2.c_2 callback = (R2.c_2) this.handler;
                    KeyboardPanelKt.symbolBar((KeyboardTheme) this.subject, (List) this.value, (I0.e_2) this.action, this.flag, callback, composer, flags);
                    return C2.C.a;
                }
            case 1:
                {
                    K.p_2 composer = (K.p_2) obj;
                    int flags = K.d_2.W(changed | 1);
                    TranslateScreens.TranslationResultCard((TranslationOutcome) this.subject, this.flag, (String) this.value, (R2.c_2) this.handler, (R2.c_2) this.action, composer, flags);
                    return C2.C.a;
                }
            default:
                {
                    K.p_2 composer = (K.p_2) obj;
                    int flags = K.d_2.W(changed | 1);
                    j0.e_2 icon = (j0.e_2) this.subject;
                    W.q_2 modifier = (W.q_2) this.handler;
                    TranslateScreens.updateAiOutputState(icon, (String) this.value, (R2.a_2) this.action, this.flag, modifier, composer, flags);
                    return C2.C.a;
                }
        }
    }

    /**
     * General constructor. Its parameter order (subject, value, action, flag, handler) differs
     * from the typed constructor, so the arguments must match the casts in the branch that variant
     * selects.
     */
    public ComposeCallWrapper(Object subject, Object value, Object action, boolean flag, Object handler, int changed, int variant) {
        this.variant = variant;
        this.subject = subject;
        this.value = value;
        this.action = action;
        this.flag = flag;
        this.handler = handler;
        this.changed = changed;
    }
}
