package app.ui3;

import K.p_2;
import app.compose.ui.ComposeUiKt;
import app.ime.OneHandMode;
import ime.bar.KeyboardTheme;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Draws one toolbar icon with the captured theme. kind selects the Icon arguments; each branch
 * returns Unit.
 */
public final class ToolbarIconContent implements Function2 {
    public final int kind;
    public final KeyboardTheme theme;

    public ToolbarIconContent(KeyboardTheme keyboardTheme, int n) {
        this.kind = n;
        this.theme = keyboardTheme;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // Kinds 0 to 5 have their own branches. Any other value, negative ones included, takes the
        // default branch and draws the OneHandMode.RIGHT icon. Case 0 falls through to the code
        // after the switch.
        switch (this.kind) {
            default: {
                p_2 composer = (p_2)object;
                // When the low two bits of the second argument equal 2 and composer.x() is true,
                // only composer.L() runs and no icon is drawn.
                if ((((Number)object2).intValue() & 3) == 2 && composer.x()) {
                    composer.L();
                    return Unit.INSTANCE;
                }
                // Kinds 4, 5 and default pass 58, a OneHandMode, and masks 24960 and 106. Kinds 0
                // to 3 pass 64, no mode, and their own mask pairs.
                ComposeUiKt.Icon(this.theme, null, 58, false, OneHandMode.RIGHT, false, false, composer, 24960, 106);
                return Unit.INSTANCE;
            }
            case 5: {
                p_2 composer = (p_2)object;
                if ((((Number)object2).intValue() & 3) == 2 && composer.x()) {
                    composer.L();
                    return Unit.INSTANCE;
                }
                ComposeUiKt.Icon(this.theme, null, 58, false, OneHandMode.LEFT, false, false, composer, 24960, 106);
                return Unit.INSTANCE;
            }
            case 4: {
                p_2 composer = (p_2)object;
                if ((((Number)object2).intValue() & 3) == 2 && composer.x()) {
                    composer.L();
                    return Unit.INSTANCE;
                }
                ComposeUiKt.Icon(this.theme, null, 58, false, OneHandMode.OFF, false, false, composer, 24960, 106);
                return Unit.INSTANCE;
            }
            case 3: {
                p_2 composer = (p_2)object;
                if ((((Number)object2).intValue() & 3) == 2 && composer.x()) {
                    composer.L();
                    return Unit.INSTANCE;
                }
                // Kinds 3 and 2 differ only in the sixth argument, which is true here.
                ComposeUiKt.Icon(this.theme, null, 64, false, null, true, false, composer, 196992, 90);
                return Unit.INSTANCE;
            }
            case 2: {
                p_2 composer = (p_2)object;
                if ((((Number)object2).intValue() & 3) == 2 && composer.x()) {
                    composer.L();
                    return Unit.INSTANCE;
                }
                ComposeUiKt.Icon(this.theme, null, 64, false, null, false, false, composer, 196992, 90);
                return Unit.INSTANCE;
            }
            case 1: {
                p_2 composer = (p_2)object;
                if ((((Number)object2).intValue() & 3) == 2 && composer.x()) {
                    composer.L();
                    return Unit.INSTANCE;
                }
                // Kind 1 differs from kind 0 only in the fourth argument, which is true here.
                ComposeUiKt.Icon(this.theme, null, 64, true, null, false, false, composer, 3456, 114);
                return Unit.INSTANCE;
            }
            case 0: 
        }
        p_2 composer = (p_2)object;
        if ((((Number)object2).intValue() & 3) == 2 && composer.x()) {
            composer.L();
            return Unit.INSTANCE;
        }
        ComposeUiKt.Icon(this.theme, null, 64, false, null, false, false, composer, 3456, 114);
        return Unit.INSTANCE;
    }
}
