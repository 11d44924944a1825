/*
 * Renders one of three composables that each take a boolean plus three more values: a phone input
 * form for kind 0, a switch row for kind 1, and a settings item for kind 2 or any other kind. The
 * first constructor always builds kind 2 from an icon and two strings. The second takes kind from
 * chooser and stores an object and two C2.f_2 values, which invoke later casts to the types each
 * target needs.
 */
package app.ui3;

import app.bridge.AppUiHelpers;
import app.keyboard.ui.KeyboardComposables;
import app.translate.ui.TranslateScreens;

public final class ComposableStateWrapper implements R2.e_2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final boolean enabled;
    public final int changedFlags;

    public ComposableStateWrapper(j0.e_2 icon, String str, String str2, boolean enabled, int changedFlags) {
        this.kind = 2;
        this.first = icon;
        this.second = str;
        this.third = str2;
        this.enabled = enabled;
        this.changedFlags = changedFlags;
    }

    /**
     * input2 and input3 are declared as C2.f_2 but are cast to R2.f_2 and R2.c_2 for kind 0 and to
     * R2.a_2 for kind 1, so the values passed must also be of those types.
     */
    public ComposableStateWrapper(boolean enabled, Object obj, C2.f_2 input2, C2.f_2 input3, int changedFlags, int chooser) {
        kind = chooser;
        this.enabled = enabled;
        first = obj;
        second = input2;
        third = input3;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                K.p_2 composer = (K.p_2) obj;
                ((Number) obj2).intValue();
                TranslateScreens.PhoneInputForm(enabled, (R2.e_2) first, (R2.f_2) second, (R2.c_2) third, composer, K.d_2.W(changedFlags | 1));
                return C2.C.a;
            case 1:
                K.p_2 composer2 = (K.p_2) obj;
                ((Number) obj2).intValue();
                AppUiHelpers.SwitchRow(enabled, (String) first, (R2.a_2) second, (R2.a_2) third, composer2, K.d_2.W(this.changedFlags | 1));
                return C2.C.a;
            default:
                K.p_2 composer3 = (K.p_2) obj;
                ((Number) obj2).intValue();
                int i = K.d_2.W(changedFlags | 1);
                // The settings item takes enabled after the icon and both strings, while the other
                // two kinds pass it first.
                KeyboardComposables.settingsItem((j0.e_2) first, (String) second, (String) third, enabled, composer3, i);
                return C2.C.a;
        }
    }
}
