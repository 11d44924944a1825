/*
 * Closes the popup menu when the back key is released and consumes only that release. Other keys
 * pass through unhandled.
 */
package app.accessibility2;

import android.view.KeyEvent;
import android.view.View;

public final class BackKeyListener implements View.OnKeyListener {

public final PopupMenu menu;

public BackKeyListener(PopupMenu menu) {
    this.menu = menu;
}

@Override 
public final boolean onKey(View view, int keyCode, KeyEvent event) {
    boolean handled = false;
    // back key released closes the menu
    if(keyCode == 4) {
        int action = event.getAction();
        boolean consumed = true;
        // Action 1 is KeyEvent.ACTION_UP. The back key-down returns false, so only the release
        // dismisses the menu and is consumed.
        if(action == 1) {
            this.menu.dismiss();
        } else {
            consumed = false;
        }

        handled = consumed;
    }

    return handled;
}

}
