/*
 * Holds the arguments of one KeyboardPanelKt.keyButton call and replays that call when invoked
 * with a Composer. This lets the button be drawn again with the same label, selected and enabled
 * states, font, modifier and click handler.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.font.FontFamily;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class SectionContent2 implements Function2 {
    public final String label;
    public final boolean selected;
    public final boolean enabled;
    public final FontFamily fontFamily;
    public final Modifier modifier;
    public final Function0 onClick;
    public final int changed;

    public SectionContent2(String label, boolean selected, boolean enabled, FontFamily fontFamily, Modifier modifier, Function0 onClick, int changed) {
        this.label = label;
        this.selected = selected;
        this.enabled = enabled;
        this.fontFamily = fontFamily;
        this.modifier = modifier;
        this.onClick = onClick;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // The stored change flags get their lowest bit set before updateChangedFlags, and the
        // result becomes keyButton's last parameter. The second invoke argument is ignored.
        int flags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
        Modifier modifier = this.modifier;
        Function0 onClick = this.onClick;
        KeyboardPanelKt.keyButton(label, selected, enabled, fontFamily, modifier, onClick, composer, flags);
        return Unit.INSTANCE;
    }
}
