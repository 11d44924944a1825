/*
 * Stores the arguments for SettingsComponents.languageItem (a Language, a Modifier, a long and an
 * int) and makes that call when invoked with a Composer, returning Unit.INSTANCE.
 */
package app.compose;

import app.ime.Language;
import app.ui4.Modifier;
import common.Unit;
import functions.BinaryFunction;
import runtime.ComposeUpdater;
import runtime.Composer;

public final class TextLayoutLambda implements BinaryFunction {
    public final Language $labelInMove;
    public final int $labelTextStyle;
    public final Modifier $selectedText;
    public final long $tonal;
    public final int $$changed;

    public TextLayoutLambda(Language labelInMove, Modifier selectedText, long tonal, int labelTextStyle, int changed) {
        this.$labelInMove = labelInMove;
        this.$selectedText = selectedText;
        this.$tonal = tonal;
        this.$labelTextStyle = labelTextStyle;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        // The captured change flags get their lowest bit set before updateChangedFlags, so 6
        // becomes 7; the second invoke argument plays no part.
        SettingsComponents.languageItem(this.$labelInMove, this.$selectedText, this.$tonal, this.$labelTextStyle, (Composer) composerObj, ComposeUpdater.updateChangedFlags(this.$$changed | 1));
        return Unit.INSTANCE;
    }
}
