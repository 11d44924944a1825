/*
 * Renders the current text of textState as a vertical-text bitmap on a coroutine and returns it
 * wrapped in d0.g_2, or null when rendering yields no bitmap. create copies the typeface, size,
 * palette and text state into a fresh instance bound to the new continuation. invoke then runs
 * that copy's invokeSuspend with C2.C.a.
 */
package app.ui3;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import app.compose.ThemePalette;
import app.keyboard.util.AppUtils;
import app.translate.ui.TranslateScreens;
import java.util.List;

public final class LoadBitmapCoroutine extends J2.i_2 implements R2.e_2 {
    public final Typeface typeface;
    public final float textSize;
    public final ThemePalette palette;
    public final K.c0_2 textState;

    public LoadBitmapCoroutine(Typeface typeface, float textSize, ThemePalette palette, K.c0_2 textState, H2.d_2 continuation) {
        super(2, continuation);
        this.typeface = typeface;
        this.textSize = textSize;
        this.palette = palette;
        this.textState = textState;
    }

    @Override
    public final H2.d_2 create(Object obj, H2.d_2 continuation) {
        return new LoadBitmapCoroutine(this.typeface, this.textSize, this.palette, this.textState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoadBitmapCoroutine) create((c3.v_2) obj, (H2.d_2) obj2)).invokeSuspend(C2.C.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        I2.a_2 coroutineSingletons = I2.a_2.COROUTINE_SUSPENDED;
        // The incoming result is passed to throwIfFailure before any rendering starts.
        TranslateScreens.throwIfFailure(obj);
        List object = SettingsComposables.fontSizes;
        // The text is read when the coroutine runs, not when it was created. 1440 is passed
        // unchanged to renderVerticalText.
        Bitmap bitmap = AppUtils.renderVerticalText((String) this.textState.getValue(), this.typeface, this.textSize, this.palette, 1440);
        return bitmap != null ? new d0.g_2(bitmap) : null;
    }
}
