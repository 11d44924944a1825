/*
 * Holds the arguments for SettingsComponents.switchSetting, among them two strings, an Icon, a
 * BackspaceListener and a ComposableLambda, and replays that call with the Composer given to
 * invoke, returning Unit.INSTANCE.
 */
package app.compose;

import app.collections.persistent.ComposableLambda;
import app.ui4.Modifier;
import common.Unit;
import functions.BackspaceListener;
import functions.BinaryFunction;
import graphics.Icon;
import runtime.ComposeUpdater;
import runtime.Composer;

public final class TextComposable implements BinaryFunction {
    public final String $color;
    public final ComposableLambda $content;
    public final Icon $fontSize;
    public final boolean $modifier;
    public final Modifier $selected;
    public final String $text;
    public final BackspaceListener $tonal;
    public final int $$changed;

    public TextComposable(String text, boolean modifier, Modifier selected, String color, Icon fontSize, BackspaceListener tonal, ComposableLambda content, int changed) {
        this.$text = text;
        this.$modifier = modifier;
        this.$selected = selected;
        this.$color = color;
        this.$fontSize = fontSize;
        this.$tonal = tonal;
        this.$content = content;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        // The fields are passed in constructor order, then the composer and the captured flags
        // with bit 0 forced on through ComposeUpdater.updateChangedFlags, so 2 becomes 3;
        // changedObj is not read.
        SettingsComponents.switchSetting(this.$text, this.$modifier, this.$selected, this.$color, this.$fontSize, this.$tonal, this.$content, (Composer) composerObj, ComposeUpdater.updateChangedFlags(this.$$changed | 1));
        return Unit.INSTANCE;
    }
}
