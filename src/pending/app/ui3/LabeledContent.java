/*
 * Calls one of three label composables with a captured label and enabled flag. $r8$classId picks
 * TranslatedText for 0, ComposeLanguageLabel for 1 and LabelText for any other value. Each call
 * gets $$changed with its lowest bit set, passed through updateChangedFlags.
 */
package app.ui3;

import C2.Unit;
import K.Composer;
import R2.Function2;
import app.compose.ui.ComposeUiKt;
import app.translate.ui.TranslateScreens;
import ime.ui.compose.ImeUiHelpers;

public final class LabeledContent implements Function2 {

    public final int $r8$classId;
    public final String $label;
    public final boolean $enabled;
    public final int $$changed;

    /**
     * The parameter order differs from the fields: i is $$changed and i2 is the selector.
     */
    public LabeledContent(int i, int i2, String str, boolean z) {
        this.$r8$classId = i2;
        this.$label = str;
        this.$enabled = z;
        this.$$changed = i;
    }

    @Override // R2.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        Integer integer = (Integer) obj2;
        switch (this.$r8$classId) {
            case 0:
                // The second argument is only dereferenced; its value does not reach any target.
                integer.getClass();
                TranslateScreens.TranslatedText(K.d_2.updateChangedFlags(this.$$changed | 1), composer, this.$label, this.$enabled);
                return Unit.INSTANCE;
            case 1:
                integer.intValue();
                ImeUiHelpers.ComposeLanguageLabel(K.d_2.updateChangedFlags(this.$$changed | 1), composer, this.$label, this.$enabled);
                return Unit.INSTANCE;
            default:
                integer.intValue();
                int updateChangedFlags = K.d_2.updateChangedFlags(this.$$changed | 1);
                boolean enabled = this.$enabled;
                ComposeUiKt.LabelText(updateChangedFlags, composer, this.$label, enabled);
                return Unit.INSTANCE;
        }
    }

    /**
     * Fixes the selector to 2, so invoke on such an instance always calls LabelText.
     */
    public LabeledContent(boolean z, String str, int i) {
        this.$r8$classId = 2;
        this.$enabled = z;
        this.$label = str;
        this.$$changed = i;
    }
}
