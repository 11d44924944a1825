/*
 * Holds up to three captured objects and two ints, and on invoke calls one of four composables
 * with the objects cast to that target's parameter types. phase picks the target: 0 calls
 * ActionRow, 1 calls OptionList, 2 calls StyledText, and any other value calls StyledContainer.
 * Each branch passes one stored int, with its lowest bit set, through updateChangedFlags and
 * passes the other int unchanged.
 */
package app.ui3;

import C2.Unit;
import K.Composer;
import R2.Function0;
import R2.Function2;
import W.Modifier;
import app.compose.SettingsComponents;
import app.compose.TextStyleSpec;
import app.license.ui.DeviceLicenseUi;
import ime.ui.compose.ImeUiHelpers;
import java.util.List;

public final class DelegatingLambda implements Function2 {
    public final int phase;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int flags;
    public final int level;

    /**
     * General constructor. The last parameter becomes phase, so callers must supply objects whose
     * types match what that phase casts them to.
     */
    public DelegatingLambda(Object obj, Object obj2, Object obj3, int i, int i2, int i3) {
        this.phase = i3;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.flags = i;
        this.level = i2;
    }

    @Override // R2.Function2
    public final Object invoke(Object obj, Object obj2) {
        int updateChangedFlags;
        switch (this.phase) {
            case 0:
                Composer composer = (Composer)obj;
                ((Integer)obj2).getClass();
                updateChangedFlags = K.d_2.updateChangedFlags(this.flags | 1);
                ImeUiHelpers.ActionRow((String)this.first, (String)this.second, (Function0)this.third, composer, updateChangedFlags, this.level);
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer)obj;
                ((Integer)obj2).intValue();
                // Unlike the other branches, here level is the int passed through
                // updateChangedFlags, and flags goes in unchanged as OptionList's third argument.
                updateChangedFlags = K.d_2.updateChangedFlags(this.level | 1);
                SettingsComponents.OptionList((List)this.first, this.second, this.flags, (R2.c_2)this.third, composer2, updateChangedFlags);
                return Unit.INSTANCE;
            case 2:
                composer = (Composer)obj;
                ((Integer)obj2).getClass();
                updateChangedFlags = K.d_2.updateChangedFlags(this.flags | 1);
                DeviceLicenseUi.StyledText((String)this.first, (Modifier)this.second, (TextStyleSpec)this.third, composer, updateChangedFlags, this.level);
                return Unit.INSTANCE;
            default:
                composer = (Composer)obj;
                ((Integer)obj2).getClass();
                updateChangedFlags = K.d_2.updateChangedFlags(this.flags | 1);
                DeviceLicenseUi.StyledContainer((Modifier)this.first, (TextStyleSpec)this.second, (S.a_2)this.third, composer, updateChangedFlags, this.level);
                return Unit.INSTANCE;
        }
    }

    /**
     * Fixes phase to 1 for OptionList. i2 becomes level, which invoke then treats as the changed
     * flags.
     */
    public DelegatingLambda(List list, Object obj, int i, R2.c_2 onSelect, int i2) {
        this.phase = 1;
        this.first = list;
        this.second = obj;
        this.flags = i;
        this.third = onSelect;
        this.level = i2;
    }
}
