/*
 * Drives two timed behaviours of CandidateView by reposting itself on the view's message queue.
 * Kind 0 sends backspace every 50 ms for as long as the pressed key stays backspace. Other kinds
 * wait until 300 ms before highlightUntil, then clear the highlight and redraw.
 */
package app.accessibility2;

import android.os.SystemClock;
import ime.session.KeyboardActions;

public final class KeyRepeater implements Runnable {

// 0 repeats backspace while it is held; otherwise ends the highlight once its time is up
public final int kind;
public final CandidateView v;

public KeyRepeater(CandidateView candidateView, int kind) {
    this.kind = kind;
    this.v = candidateView;
}

@Override 
public final void run() {
    switch(this.kind) {
        case 0:
            CandidateView view = this.v;
            if(view.pressedKey == KeyKind.BACKSPACE) {
                // The first call passes false and later calls pass true, because repeating is read
                // before it is set. The chain stops once pressedKey is no longer backspace.
                boolean wasRepeating = view.repeating;
                view.repeating = true;
                CandidateViewListener listener = view.getListener();
                if(listener != null) {
                    ((KeyboardActions)listener).onBackspace(wasRepeating);
                }

                view.postDelayed(this, 50L);
            }
            break;
        default:
            view = this.v;
            // Reposts for the remaining time instead of polling. For example, highlightUntil 1000
            // at uptime 500 waits 200 ms.
            long delay = view.highlightUntil - 300L - SystemClock.uptimeMillis();
            if(delay > 0L) {
                view.postDelayed(this, delay);
            } else {
                view.highlighted = false;
                view.invalidate();
            }
            break;
    }
}

}
