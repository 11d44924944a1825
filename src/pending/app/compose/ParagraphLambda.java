/*
 * Replays a SettingsComponents list call for a given Composer from captured arguments: kind 0 or 1
 * calls choiceRow, and any other kind calls singleChoiceList. Both receive the List, the plain
 * Object value, the Modifier and the BackspaceListener, followed by two flag words.
 */
package app.compose;

import app.ui4.Modifier;
import common.Unit;
import functions.BackspaceListener;
import functions.BinaryFunction;
import runtime.ComposeUpdater;
import runtime.Composer;

import java.util.List;

public final class ParagraphLambda implements BinaryFunction {
    public final int kind;
    public final BackspaceListener $content;
    public final Modifier $textStyle;
    public final List $toolbarStyle;
    public final Object $version;
    public final int $$dirty;
    public final int $$dirty1;

    public ParagraphLambda(List toolbarStyle, Object version, Modifier textStyle, BackspaceListener content, int dirty, int dirty1, int kind) {
        this.kind = kind;
        this.$toolbarStyle = toolbarStyle;
        this.$version = version;
        this.$textStyle = textStyle;
        this.$content = content;
        this.$$dirty = dirty;
        this.$$dirty1 = dirty1;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        switch (this.kind) {
            case 0:
                // Only the first flag word is adjusted: its lowest bit is set and it passes
                // through ComposeUpdater.updateChangedFlags, so a dirty value of 8 becomes 9
                // first, while dirty1 goes through as captured.
                SettingsComponents.choiceRow(this.$toolbarStyle, this.$version, this.$textStyle, this.$content, (Composer) composerObj, ComposeUpdater.updateChangedFlags(this.$$dirty | 1), this.$$dirty1);
                return Unit.INSTANCE;
            case 1:
                SettingsComponents.choiceRow(this.$toolbarStyle, this.$version, this.$textStyle, this.$content, (Composer) composerObj, ComposeUpdater.updateChangedFlags(this.$$dirty | 1), this.$$dirty1);
                return Unit.INSTANCE;
            // Kinds of 2 and above, and negative kinds, end up here.
            default:
                SettingsComponents.singleChoiceList(this.$toolbarStyle, this.$version, this.$textStyle, this.$content, (Composer) composerObj, ComposeUpdater.updateChangedFlags(this.$$dirty | 1), this.$$dirty1);
                return Unit.INSTANCE;
        }
    }
}
