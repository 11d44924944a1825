/*
 * Re-invokes TranslateScreens.VoiceWave with the captured level and modifier. The second argument
 * is only cast, never used, and flags is passed with its lowest bit set through
 * updateChangedFlags.
 */
package app.ui3;

import C2.Unit;
import K.Composer;
import R2.Function2;
import W.Modifier;
import app.translate.ui.TranslateScreens;

public final class FloatLambda implements Function2 {
    public final float level;
    public final Modifier modifier;
    public final int flags;

    public FloatLambda(float level, Modifier modifier, int flags) {
        this.level = level;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override // R2.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer)obj;
        ((Integer)obj2).getClass();
        int updateChangedFlags = K.d_2.updateChangedFlags(this.flags | 1);
        TranslateScreens.VoiceWave(this.level, this.modifier, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
