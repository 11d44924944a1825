/*
 * Draws one of two keyboard previews from a theme and a settings state. Variant 0 draws a keyboard
 * preview at height 72, and any other variant draws a single-row key preview with one fixed key
 * string.
 */
package app.ui3;

import app.compose.ui.ComposeUiKt;
import app.ime.ImeSettingsSnapshot;
import ime.bar.KeyboardTheme;
import java.util.List;

public final class ItemContent implements R2.e_2 {
    public final int variant;
    public final KeyboardTheme theme;
    public final K.c0_2 settings;

    public ItemContent(KeyboardTheme theme, K.c0_2 settings, int variant) {
        this.variant = variant;
        this.theme = theme;
        this.settings = settings;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (variant) {
            case 0:
                {
                    K.p_2 composer = (K.p_2) obj;
                    // When the low two bits of the second argument equal 2 and composer.x() is
                    // true, only composer.L() runs and no preview is drawn.
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        float height = 72;
                        // Settings are read on every call, so the preview follows the current
                        // snapshot's previewOption.
                        boolean previewOption = ((ImeSettingsSnapshot) this.settings.getValue()).previewOption;
                        ComposeUiKt.keyboardPreview(theme, null, height, false, null, false, previewOption, composer, 384, 58);
                    }
                    return C2.C.a;
                }
            default:
                {
                    K.p_2 composer = (K.p_2) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        List keys = ComposeUiKt.listOf("\u1830\u1824\u1837\u182d\u1820\u182d\u1824\u182f\u1822");
                        // The font name is passed only when surgguliFont is set; otherwise
                        // keyRowPreview receives null.
                        String fontName = ((ImeSettingsSnapshot) this.settings.getValue()).surgguliFont ? "surgguli" : null;
                        ComposeUiKt.keyRowPreview(theme, keys, null, null, true, 0, fontName, composer, 24576);
                    }
                    return C2.C.a;
                }
        }
    }
}
