/*
 * Wraps one fixed keyboardPreview call as a Function2 content lambda that captures only a theme
 * and a kind. The kind picks a preset of height, a leading boolean, a OneHandMode and a trailing
 * boolean. Each invoke first checks whether Compose may skip the group, and only then draws the
 * preview into the Composer it received. The null second argument and the trailing 0 and 2 are the
 * same in every branch.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import app.compose.ui.ComposeUiKt;
import app.ime.OneHandMode;
import ime.bar.KeyboardTheme;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Draws one keyboard preview of a layout choice with the captured theme. kind selects the preview's
 * arguments; each branch returns Unit.
 */
public final class ToolbarIconContent implements Function2 {
    public final int kind;
    public final KeyboardTheme theme;

    /**
     * Constructor takes the theme first and the kind second. Only these two values vary between
     * instances.
     */
    public ToolbarIconContent(KeyboardTheme keyboardTheme, int n) {
        this.kind = n;
        this.theme = keyboardTheme;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        switch (this.kind) {
            default: {
                Composer composer = (Composer)object;
                // When the low two bits of the second argument equal 2 and composer.getSkipping() is true,
                // only composer.L() runs and no icon is drawn.
                if ((((Number)object2).intValue() & 3) == 2 && composer.getSkipping()) {
                    // skipToGroupEnd keeps the content emitted earlier for this group rather than
                    // re-emitting it. A skip check that fails falls through to the normal draw
                    // below.
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                // Kinds 4, 5 and default draw 58 dp tall with a OneHandMode. Kinds 0 to 3 draw 64 dp
                // tall with no mode.
                ComposeUiKt.keyboardPreview(this.theme, null, 58.0f, false, OneHandMode.RIGHT, false, composer, 0, 2);
                return Unit.INSTANCE;
            }
            case 5: {
                Composer composer = (Composer)object;
                if ((((Number)object2).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                // Kind 5 differs from the default only in passing OneHandMode.LEFT instead of
                // RIGHT.
                ComposeUiKt.keyboardPreview(this.theme, null, 58.0f, false, OneHandMode.LEFT, false, composer, 0, 2);
                return Unit.INSTANCE;
            }
            case 4: {
                Composer composer = (Composer)object;
                if ((((Number)object2).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                // Kind 4 passes OneHandMode.OFF at the same 58 dp height as kinds 5 and default.
                ComposeUiKt.keyboardPreview(this.theme, null, 58.0f, false, OneHandMode.OFF, false, composer, 0, 2);
                return Unit.INSTANCE;
            }
            case 3: {
                Composer composer = (Composer)object;
                if ((((Number)object2).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                // Kind 3 is the only branch that passes true as the last boolean before the
                // composer.
                ComposeUiKt.keyboardPreview(this.theme, null, 64.0f, false, null, true, composer, 0, 2);
                return Unit.INSTANCE;
            }
            case 2: {
                Composer composer = (Composer)object;
                if ((((Number)object2).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                // Kind 2 passes exactly the same arguments as kind 0, so the two draw identical
                // previews.
                ComposeUiKt.keyboardPreview(this.theme, null, 64.0f, false, null, false, composer, 0, 2);
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer = (Composer)object;
                if ((((Number)object2).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                // Kind 1 is the only branch that passes true as the boolean right after the
                // height.
                ComposeUiKt.keyboardPreview(this.theme, null, 64.0f, true, null, false, composer, 0, 2);
                return Unit.INSTANCE;
            }
            case 0: 
        }
        Composer composer = (Composer)object;
        // Kind 0 path after falling through the switch. It uses the same skip check as every
        // branch.
        if ((((Number)object2).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        ComposeUiKt.keyboardPreview(this.theme, null, 64.0f, false, null, false, composer, 0, 2);
        return Unit.INSTANCE;
    }
}
