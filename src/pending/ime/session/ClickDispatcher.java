/*
 * Click listener whose action depends on kind: kind 0 makes the controller apply its pending
 * editor, and any other kind dismisses a PopupMenu, so target must match the kind given.
 */
package ime.session;

import android.view.View;

import app.accessibility2.PopupMenu;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((ImeController) this.target).applyPendingEditor();
                return;
            default:
                ((PopupMenu) this.target).dismiss();
                return;
        }
    }
}
