/*
 * Captures the arguments for ComposeUiKt.labelText and replays that call against the Composer
 * passed to invoke, returning Unit.INSTANCE.
 */
package app.compose;

import app.compose.ui.ComposeUiKt;
import common.Unit;
import fonts.FontFamilyRef;
import functions.BinaryFunction;
import runtime.ComposeUpdater;
import runtime.Composer;

public final class LabelLambda implements BinaryFunction {
    public final long $colors;
    public final boolean $modifier;
    public final FontFamilyRef $selected;
    public final boolean $style;
    public final String $text;
    public final int $$changed;

    public LabelLambda(String text, FontFamilyRef selected, boolean modifier, long colors, boolean style, int changed) {
        this.$text = text;
        this.$selected = selected;
        this.$modifier = modifier;
        this.$colors = colors;
        this.$style = style;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        // The fields go out in constructor order: the text, the FontFamilyRef, a boolean, the
        // long, a second boolean, then the composer and the captured flags with their lowest bit
        // set through updateChangedFlags; the second invoke argument is unused.
        ComposeUiKt.labelText(this.$text, this.$selected, this.$modifier, this.$colors, this.$style, (Composer) composerObj, ComposeUpdater.updateChangedFlags(this.$$changed | 1));
        return Unit.INSTANCE;
    }
}
