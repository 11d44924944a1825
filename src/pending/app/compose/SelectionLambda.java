/*
 * Captures every argument of ComposeUiKt.EditTextField, including a KeyboardTheme, a OneHandMode
 * and a float width, and replays the call when invoked with a Composer, returning Unit.INSTANCE.
 */
package app.compose;

import app.compose.ui.ComposeUiKt;
import app.ime.OneHandMode;
import app.ui4.Modifier;
import common.Unit;
import functions.BinaryFunction;
import ime.bar.KeyboardTheme;
import runtime.ComposeUpdater;
import runtime.Composer;

public final class SelectionLambda implements BinaryFunction {
    public final Modifier $content;
    public final boolean $maxLines;
    public final KeyboardTheme $state;
    public final boolean $style;
    public final OneHandMode $tonal;
    public final boolean $typography;
    public final float $widthDp;
    public final int $$changed;
    public final int $$default;

    public SelectionLambda(KeyboardTheme state, Modifier content, float widthDp, boolean style, OneHandMode tonal, boolean typography, boolean maxLines, int changed, int defaults) {
        this.$state = state;
        this.$content = content;
        this.$widthDp = widthDp;
        this.$style = style;
        this.$tonal = tonal;
        this.$typography = typography;
        this.$maxLines = maxLines;
        this.$$changed = changed;
        this.$$default = defaults;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        // Only $$changed is altered: its lowest bit is set before updateChangedFlags, so 0 becomes
        // 1, while $$default reaches EditTextField exactly as captured. The second invoke argument
        // is ignored.
        ComposeUiKt.EditTextField(this.$state, this.$content, this.$widthDp, this.$style, this.$tonal, this.$typography, this.$maxLines, (Composer) composerObj, ComposeUpdater.updateChangedFlags(this.$$changed | 1), this.$$default);
        return Unit.INSTANCE;
    }
}
