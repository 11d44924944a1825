/*
 * Replays one of two settings rows with arguments captured at construction, given a composer and
 * flags. For switchId 0 it calls ComposeUiKt.packRow, and for 1 it calls ImeUiHelpers.accountRow.
 * Each constructor fixes switchId. The Object slots change type with it: viewModel is a PackRow or
 * an AccountItem, onDismiss a Function0 or a String, and onCancel a Function0 or a List. Both
 * paths pass changedBits with bit 0 set through d_2.W.
 */
package app.ui3;

import R2.Function0;
import R2.c_2;
import R2.Function2;
import K.p_2;
import K.d_2;
import app.compose.ui.ComposeUiKt;
import C2.Unit;
import ime.ui.compose.ImeUiHelpers;
import app.account.AccountItem;
import java.util.List;

public final class SettingsScreenContent implements Function2 {
    public final int switchId;
    public final Object viewModel;
    public final boolean enabled;
    public final boolean visible;
    public final boolean editable;
    public final Object onDismiss;
    public final c_2 onConfirm;
    public final Object onCancel;
    public final int changedBits;

    /**
     * Sets switchId 0, and every Object slot holds the type that packRow expects.
     */
    public SettingsScreenContent(final PackRow vm, final boolean en, final boolean vis,
                                 final boolean ed, final Function0 dismiss, final c_2 confirm,
                                 final Function0 cancel, final int changed) {
        this.switchId = 0;
        this.viewModel = vm;
        this.enabled = en;
        this.visible = vis;
        this.editable = ed;
        this.onDismiss = dismiss;
        this.onConfirm = confirm;
        this.onCancel = cancel;
        this.changedBits = changed;
    }

    // Account variant: onDismiss holds the label, onCancel holds the item list.
    public SettingsScreenContent(final AccountItem item, final String label, final boolean en,
                                 final boolean vis, final List items, final boolean ed,
                                 final c_2 confirm, final int changed) {
        this.switchId = 1;
        this.viewModel = item;
        this.onDismiss = label;
        this.enabled = en;
        this.visible = vis;
        this.onCancel = items;
        this.editable = ed;
        this.onConfirm = confirm;
        this.changedBits = changed;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.switchId) {
            case 0: {
                p_2 il2Composer = (p_2) composer;
                final int changedFlags = ((Integer) flags).intValue();
                // Only the stored changedBits, with bit 0 forced on, go through d_2.W to packRow.
                int updatedChanged = d_2.W(this.changedBits | 1);
                ComposeUiKt.packRow((PackRow) viewModel, enabled, visible, editable,
                        (Function0) onDismiss, onConfirm, (Function0) onCancel, il2Composer, updatedChanged);
                // Each branch returns its own Unit, so there is no fall-through between rows.
                return Unit.a;
            }
            default: {
                p_2 il2Composer = (p_2) composer;
                final int changedFlags = ((Integer) flags).intValue();
                int updatedChanged = d_2.W(this.changedBits | 1);
                // Only the account constructor leads here, since the two constructors set only 0
                // or 1, so these casts match its layout.
                ImeUiHelpers.accountRow((AccountItem) viewModel, (String) onDismiss, enabled, visible,
                        (List) onCancel, editable, onConfirm, il2Composer, updatedChanged);
                return Unit.a;
            }
        }
    }
}
