/*
 * Captures the arguments for one of two ComposeUiKt calls and replays that call when invoked with
 * a Composer, returning Unit.INSTANCE. A kind of 0 selects BasicSwitch and any other value selects
 * SimpleText, and both receive the same string, boolean, modifier and adjusted flags.
 */
package app.compose;

import app.compose.ui.ComposeUiKt;
import app.ui4.Modifier;
import common.Unit;
import functions.BinaryFunction;
import runtime.ComposeUpdater;
import runtime.Composer;

public final class BasicTextLambda implements BinaryFunction {
    public final int kind;
    public final Modifier $modifier;
    public final String $style;
    public final boolean $text;
    public final int $$changed;

    public BasicTextLambda(String style, boolean text, Modifier modifier, int changed, int kind) {
        this.kind = kind;
        this.$style = style;
        this.$text = text;
        this.$modifier = modifier;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        switch (this.kind) {
            case 0:
                // The lowest bit is set on the captured flags before
                // ComposeUpdater.updateChangedFlags sees them, so 4 becomes 5; the second invoke
                // argument is ignored.
                ComposeUiKt.BasicSwitch(this.$style, this.$text, this.$modifier, (Composer) composerObj, ComposeUpdater.updateChangedFlags(this.$$changed | 1));
                return Unit.INSTANCE;
            default:
                ComposeUiKt.SimpleText(this.$style, this.$text, this.$modifier, (Composer) composerObj, ComposeUpdater.updateChangedFlags(this.$$changed | 1));
                return Unit.INSTANCE;
        }
    }
}
