/*
 * Click listener that runs an ApplyAction, which has the AI panel run its stored action; both mode
 * branches make the same invoke call and drop its Unit result.
 */
package ai.panel;

import android.view.View;

public final class InvokeClickListener implements View.OnClickListener {
    public final int mode;
    public final ApplyAction action;

    public InvokeClickListener(ApplyAction action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void onClick(View p0) {
        switch (this.mode) {
            case 0:
                {
                    this.action.invoke();
                    return;
                }
            default:
                {
                    this.action.invoke();
                    return;
                }
        }
    }
}
