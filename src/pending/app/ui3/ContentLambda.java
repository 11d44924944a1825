/*
 * Re-invokes one of two EntryFactory composables with the arguments captured when it was built.
 * SettingsEntry$lambda$4 picks the target. 0 calls createEntry with the stored enum cast to
 * SettingsKind. Any other value calls createStyleEntry with the enum cast to KeyboardStyle, so the
 * enum passed in must match the selector or the cast fails. Both branches pass the stored flags,
 * with the lowest bit set, through updateChangedFlags.
 */
package app.ui3;

import C2.Unit;
import K.Composer;
import R2.Function0;
import R2.Function2;
import W.Modifier;
import app.compose.SettingsKind;
import ime.bar.KeyboardStyle;
import ime.ui.compose.EntryFactory;

public final class ContentLambda implements Function2 {

    /**
     * Selector for invoke, taken from the constructor's last parameter.
     */
    public final int SettingsEntry$lambda$4;
    public final Enum $this_SettingsEntry;
    public final boolean SettingsEntry$lambda$1;
    public final boolean SettingsEntry$lambda$2;
    public final Modifier SettingsEntry$lambda$3;
    public final Function0 SettingsEntry$lambda$0;
    public final int SettingsEntry$lambda$5;

    /**
     * The parameter order differs from the field order: i becomes the stored flags and i2 the
     * selector.
     */
    public ContentLambda(Enum anEnum, boolean z, boolean z2, Modifier modifier, Function0 action, int i, int i2) {
        this.SettingsEntry$lambda$4 = i2;
        this.$this_SettingsEntry = anEnum;
        this.SettingsEntry$lambda$1 = z;
        this.SettingsEntry$lambda$2 = z2;
        this.SettingsEntry$lambda$3 = modifier;
        this.SettingsEntry$lambda$0 = action;
        this.SettingsEntry$lambda$5 = i;
    }

    @Override // R2.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.SettingsEntry$lambda$4) {
            case 0:
                {
                    Composer composer = (Composer) obj;
                    ((Integer) obj2).getClass();
                    int updateChangedFlags = K.d_2.updateChangedFlags(this.SettingsEntry$lambda$5 | 1);
                    EntryFactory.createEntry((SettingsKind) this.$this_SettingsEntry, this.SettingsEntry$lambda$1, this.SettingsEntry$lambda$2, this.SettingsEntry$lambda$3, this.SettingsEntry$lambda$0, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) obj;
                    ((Integer) obj2).getClass();
                    int updateChangedFlags = K.d_2.updateChangedFlags(this.SettingsEntry$lambda$5 | 1);
                    EntryFactory.createStyleEntry((KeyboardStyle) this.$this_SettingsEntry, this.SettingsEntry$lambda$1, this.SettingsEntry$lambda$2, this.SettingsEntry$lambda$3, this.SettingsEntry$lambda$0, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
        }
    }
}
