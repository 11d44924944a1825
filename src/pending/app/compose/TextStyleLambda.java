/*
 * Draws a DeviceLicenseUi.StyledButton with the captured text and click Action, using TONAL
 * colouring when kind is 0 and TEXT colouring otherwise. Unlike the other lambdas here that only
 * forward their arguments, it reads the incoming flags and may skip drawing.
 */
package app.compose;

import app.license.ui.DeviceLicenseUi;
import common.Unit;
import functions.Action;
import functions.BinaryFunction;
import runtime.Composer;

public final class TextStyleLambda implements BinaryFunction {
    public final int kind;
    public final Action $onClick;
    public final String $text$inlined;

    public TextStyleLambda(String text, Action onClick, int kind) {
        this.kind = kind;
        this.$text$inlined = text;
        this.$onClick = onClick;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) composerObj;
                // The group is skipped only when the two low bits of changedObj equal 2 and the
                // composer reports that it is skipping. For example, 6 & 3 = 2 can skip, while 3
                // or 7 give 3 and always draw.
                if ((((Number) changedObj).intValue() & 3) == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    DeviceLicenseUi.StyledButton(this.$text$inlined, this.$onClick, null, TextColorType.TONAL, false, false, true, false, null, composer, 1575936, 436);
                }
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) composerObj;
                // This is the same skip test as for kind 0; only the colour type passed to
                // StyledButton differs.
                if ((((Number) changedObj).intValue() & 3) == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    DeviceLicenseUi.StyledButton(this.$text$inlined, this.$onClick, null, TextColorType.TEXT, false, false, true, false, null, composer, 1575936, 436);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
