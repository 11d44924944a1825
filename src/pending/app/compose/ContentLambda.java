/*
 * Replays a row call for a given Composer: kind 0 forwards to SettingsComponents.selectableChip
 * and kind 1 to DeviceLicenseUi.ClickableRow, both with the same text, Action, Modifier, boolean
 * and adjusted change flags. kind is never passed in, because the constructor overload that is
 * used picks it.
 */
package app.compose;

import app.license.ui.DeviceLicenseUi;
import app.ui4.Modifier;
import common.Unit;
import functions.Action;
import functions.BinaryFunction;
import runtime.ComposeUpdater;
import runtime.Composer;

public final class ContentLambda implements BinaryFunction {
    public final int kind;
    public final Action $content;
    public final Modifier $modifier;
    public final boolean $selected;
    public final String $text;
    public final int $$changed;

    /**
     * This overload, which takes the Action before the Modifier, fixes kind at 1 so that invoke
     * reaches ClickableRow.
     */
    public ContentLambda(String text, Action content, Modifier modifier, boolean selected, int changed) {
        this.kind = 1;
        this.$text = text;
        this.$content = content;
        this.$modifier = modifier;
        this.$selected = selected;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        switch (this.kind) {
            case 0:
                // Both targets take the flags first, then the composer, Action, Modifier, text and
                // boolean, with the flags' lowest bit set before updateChangedFlags.
                SettingsComponents.selectableChip(ComposeUpdater.updateChangedFlags(this.$$changed | 1), (Composer) composerObj, this.$content, this.$modifier, this.$text, this.$selected);
                return Unit.INSTANCE;
            default:
                DeviceLicenseUi.ClickableRow(ComposeUpdater.updateChangedFlags(this.$$changed | 1), (Composer) composerObj, this.$content, this.$modifier, this.$text, this.$selected);
                return Unit.INSTANCE;
        }
    }

    /**
     * This overload, which takes the boolean second and the Action last, sets kind to 0 so that
     * invoke reaches selectableChip.
     */
    public ContentLambda(String text, boolean selected, Modifier modifier, Action content, int changed) {
        this.kind = 0;
        this.$text = text;
        this.$selected = selected;
        this.$modifier = modifier;
        this.$content = content;
        this.$$changed = changed;
    }
}
