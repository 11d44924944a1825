/*
 * Replays AppUiKt.userPhraseEditor with the stored phrase, float, flag, two q_2 values and five
 * Function0 callbacks. contentComposable, with bit 0 forced on, goes through d_2.W as the changed
 * argument.
 */
package app.ui3;

import cn.alsano.ime.core.UserPhrase;
import W.q_2;
import R2.Function0;
import R2.Function2;
import K.p_2;
import K.d_2;
import app.ui.AppUiKt;
import C2.Unit;

public final class UserPhraseEditorContent implements Function2 {
    public final UserPhrase viewModel;
    /**
     * Despite its name this is a float, passed as the editor's second argument.
     */
    public final float enabled;
    public final boolean visible;
    public final q_2 editable;
    public final q_2 onDismiss;
    public final Function0 onConfirm;
    public final Function0 onCancel;
    public final Function0 onTap;
    public final Function0 onDelete;
    public final Function0 contentCmd;
    public final int contentComposable;

    public UserPhraseEditorContent(final UserPhrase vm, final float en, final boolean visible,
                                   final q_2 ed, final q_2 dismiss, final Function0 onClick,
                                   final Function0 onConfirm, final Function0 onCancel, final Function0 onDelete,
                                   final Function0 content, final int contentFlags) {
        this.viewModel = vm;
        this.enabled = en;
        this.visible = visible;
        this.editable = ed;
        this.onDismiss = dismiss;
        // From here the callbacks shift one field: onClick lands in onConfirm, onConfirm in
        // onCancel and onCancel in onTap. The editor therefore gets them in constructor parameter
        // order.
        this.onConfirm = onClick;
        this.onCancel = onConfirm;
        this.onTap = onCancel;
        this.onDelete = onDelete;
        this.contentCmd = content;
        this.contentComposable = contentFlags;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        p_2 il2Composer = (p_2) composer;
        final int changedFlags = ((Integer) flags).intValue();
        // contentComposable carries changed bits, not a composable.
        int updatedChanged = d_2.W(this.contentComposable | 1);
        AppUiKt.userPhraseEditor(viewModel, enabled, visible, editable, onDismiss,
                onConfirm, onCancel, onTap, onDelete,
                contentCmd, il2Composer, updatedChanged);
        return Unit.a;
    }
}
