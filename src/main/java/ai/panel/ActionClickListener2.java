/*
 * Adapts a Kotlin no-argument function to an Android click listener, so each click on the view
 * runs the stored action once.
 */
package ai.panel;

import android.view.View;
import kotlin.jvm.functions.Function0;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Only picks a switch branch in onClick; every branch, default included, makes the same single
     * invoke call, so any int works here.
     */
    public final int mode;
    public final Function0 action;

    public ActionClickListener2(Function0 action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void onClick(View p0) {
        switch (this.mode) {
            case 0:
                {
                    // The function's return value is discarded; the listener itself returns
                    // nothing to the view.
                    this.action.invoke();
                    return;
                }
            case 1:
                {
                    this.action.invoke();
                    return;
                }
            case 2:
                {
                    this.action.invoke();
                    return;
                }
            case 3:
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
