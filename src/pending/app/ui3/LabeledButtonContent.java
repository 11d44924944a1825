/*
 * Function2 content lambda holding a label, an e_2, a q_2 and a click action. Kind 0 redraws
 * TranslateScreens.IconButtonWithLabel and kind 1 redraws AppUiKt.IconTextButton. The two
 * constructors take the same values in a different order: label first gives kind 0, and e_2 first
 * gives kind 1. That parameter order alone decides which composable runs.
 */
package app.ui3;

import K.d_2;
import K.p_2;
import W.q_2;
import app.ui.AppUiKt;
import app.translate.ui.TranslateScreens;
import app.ezn.e_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LabeledButtonContent
implements Function2 {
    public final int changed;
    public final String label;
    public final q_2 modifier;
    public final int kind;
    public final Function0 onClick;
    /**
     * Holds the e_2 given to either constructor and is passed on as the painter argument.
     */
    public final e_2 scope;

    public LabeledButtonContent(String string2, e_2 painter, q_2 modifier, Function0 action, int n) {
        this.kind = 0;
        this.label = string2;
        this.scope = painter;
        this.modifier = modifier;
        this.onClick = action;
        this.changed = n;
    }

    public LabeledButtonContent(e_2 painter, String string2, q_2 modifier, Function0 action, int n) {
        this.kind = 1;
        this.scope = painter;
        this.label = string2;
        this.modifier = modifier;
        this.onClick = action;
        this.changed = n;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // Kind is set only to 0 or 1 by the constructors, so the default branch handles kind 1.
        switch (this.kind) {
            default: {
                p_2 composer = (p_2)object;
                ((Integer)object2).intValue();
                int n = this.changed;
                int n4 = n | 1;
                // Low bit of changed set before d_2.W, as in the kind 0 branch. For example, 4
                // becomes 5.
                int n5 = d_2.W(n4);
                e_2 painter = this.scope;
                q_2 modifier = this.modifier;
                Function0 action = this.onClick;
                String string3 = this.label;
                // Both composables take the same argument order: adjusted flags, composer, action,
                // modifier, painter, label.
                AppUiKt.IconTextButton(n5, composer, action, modifier, painter, string3);
                return Unit.INSTANCE;
            }
            case 0: 
        }
        p_2 composer = (p_2)object;
        ((Integer)object2).intValue();
        int n = this.changed;
        int n6 = n | 1;
        int n7 = d_2.W(n6);
        String string4 = this.label;
        e_2 painter = this.scope;
        q_2 modifier = this.modifier;
        Function0 action = this.onClick;
        TranslateScreens.IconButtonWithLabel(n7, composer, action, modifier, painter, string4);
        return Unit.INSTANCE;
    }
}
