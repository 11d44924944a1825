/*
 * Function2 content lambda carrying one object and two ints. By kind it redraws
 * TranslateScreens.ThemedContainer (0), AppUiHelpers.StepIndicator (1) or
 * FuzzyPinyinSettings.PinyinRuleList (any other). The object is cast to the type the chosen branch
 * needs, so the stored object must match the kind.
 */
package app.ui3;

import K.d_2;
import K.p_2;
import R2.c_2;
import W.q_2;
import app.bridge.AppUiHelpers;
import app.translate.ui.TranslateScreens;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class IconButtonContent implements Function2 {
    public final Object changed;
    public final int kind;
    public final int value;
    public final int otherValue;

    /**
     * Fixes kind to 0 and takes a q_2, which matches the cast in the kind 0 branch.
     */
    public IconButtonContent(q_2 modifier, int n, int n2) {
        this.kind = 0;
        this.changed = modifier;
        this.value = n;
        this.otherValue = n2;
    }

    /**
     * The caller picks the kind. changed must then hold a q_2 for kinds 0 and 1, or a c_2 for any
     * other kind.
     */
    public IconButtonContent(Object object, int n, int n2, int n3) {
        this.kind = n3;
        this.value = n;
        this.changed = object;
        this.otherValue = n2;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        switch (this.kind) {
            default: {
                p_2 composer = (p_2)object;
                ((Integer)object2).intValue();
                // In this branch and kind 1, otherValue gets the low bit before d_2.W, and value
                // is passed unchanged.
                int n2 = d_2.W(this.otherValue | 1);
                c_2 listener = (c_2)this.changed;
                int n3 = this.value;
                FuzzyPinyinSettings.PinyinRuleList(n3, listener, composer, n2);
                return Unit.INSTANCE;
            }
            case 1: {
                p_2 composer = (p_2)object;
                ((Integer)object2).intValue();
                int n4 = d_2.W(this.otherValue | 1);
                int n5 = this.value;
                q_2 modifier = (q_2)this.changed;
                AppUiHelpers.StepIndicator(n5, n4, composer, modifier);
                return Unit.INSTANCE;
            }
            case 0: 
        }
        p_2 composer = (p_2)object;
        ((Integer)object2).intValue();
        // Kind 0 reverses the roles: value gets the low bit before d_2.W, and otherValue is passed
        // as is.
        int n = d_2.W(this.value | 1);
        q_2 modifier = (q_2)this.changed;
        int n6 = this.otherValue;
        TranslateScreens.ThemedContainer(n, n6, composer, modifier);
        return Unit.INSTANCE;
    }
}
