/*
 * Handles touches on the symbol panel's insert button with a delayed runnable. A press marks the
 * button pressed, sets touchEnabled to false and schedules refreshRunnable after 350 ms. Release
 * or cancel removes that runnable and unpresses the button. On release, a click is performed only
 * while touchEnabled is still false, and a drag outside the button sets it to true. Every event is
 * consumed.
 */
package app.accessibility2;

import android.view.MotionEvent;
import android.view.View;

public final class PressTouchListener
implements View.OnTouchListener {

public final SymbolPanel owner;

public PressTouchListener(SymbolPanel symbolPanel) {
    this.owner = symbolPanel;
}

@Override 
public final boolean onTouch(View view, MotionEvent event) {
    int action = event.getActionMasked();

    // Masked actions: 0 is down, 1 is up, 2 is move and 3 is cancel.
    if (action != 0) {
        if (action != 1) {
            if (action != 2) {
                if (action == 3) {
                    this.owner.removeCallbacks(this.owner.refreshRunnable);
                    this.owner.insertButton.setPressed(false);
                }
            } else {
                // leaving the button cancels the press
                boolean inside = false;
                int width = this.owner.insertButton.getWidth();
                // The touch coordinates are compared with the button's size, bounds included, as
                // if measured from its top-left corner.
                if (0.0F <= event.getX() && event.getX() <= (float) width)
                    inside = true;
                if (inside && 0.0F <= event.getY() && event.getY() <= (float) this.owner.insertButton.getHeight()) {
                    inside = true;
                } else {
                    inside = false;
                }
                if (!inside) {
                    this.owner.removeCallbacks(this.owner.refreshRunnable);
                    this.owner.insertButton.setPressed(false);
                    // Setting touchEnabled here means the later release performs no click.
                    this.owner.touchEnabled = true;
                }
            }
        } else {
            this.owner.removeCallbacks(this.owner.refreshRunnable);
            this.owner.insertButton.setPressed(false);
            if (!this.owner.touchEnabled)
                this.owner.insertButton.performClick();
        }
    } else {
        this.owner.touchEnabled = false;
        this.owner.insertButton.setPressed(true);
        this.owner.postDelayed(this.owner.refreshRunnable, 350L);
    }
    return true;
}

}
