/*
 * Routes a click on the keyboard view either to its menu action or to its action handler, together
 * with the current candidate. The handler runs only when both a candidate and a handler are set.
 * Otherwise the click does nothing.
 */
package app.accessibility2;

import android.view.View;
import app.engine.session.Candidate;

public final class ActionClickListener implements View.OnClickListener {

// 0 runs the menu action, anything else hands the current candidate to the action handler
public final int kind;
public final KeyboardView owner;

public ActionClickListener(KeyboardView keyboardView, int kind) {
    this.kind = kind;
    this.owner = keyboardView;
}

@Override public final void onClick(View view) {
    {
        KeyboardView owner = this.owner;
        if (this.kind != 0) {
            // The candidate is read when the click happens, so the handler gets whichever
            // candidate the view holds at that moment.
            Candidate candidate = owner.candidate;
            if (candidate != null) {
                ActionHandler handler = owner.actionHandler;
                if (handler != null) {
                    handler.invoke(candidate);
                }
            }
        } else {
            MenuAction menuAction = owner.menuAction;
            if (menuAction != null) {
                // The menu action's return value is discarded.
                menuAction.invoke();
            }
        }

    }
}

}
