/*
 * Runnable whose job is fixed by the constructor used: either hide a PopupPanel only when its
 * animationToken still equals the stored value, or pass the stored int to an IntConsumer.
 */
package ai.panel;

import java.util.function.IntConsumer;

public final class IndexCheckRunnable implements Runnable {
    public final int mode;
    public final int expectedIndex;
    public final Object target;

    /**
     * Mode 0 targets a PopupPanel and mode 1 an IntConsumer; run() casts target to the type its
     * constructor set.
     */
    public IndexCheckRunnable(int expectedIndex, PopupPanel target) {
        this.mode = 0;
        this.expectedIndex = expectedIndex;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                {
                    PopupPanel view = (PopupPanel) this.target;
                    int token = view.animationToken;
                    // A mismatch skips the hide; for example expectedIndex 3 with animationToken 4
                    // leaves the panel as it is, while 3 and 3 hides it at once.
                    if (this.expectedIndex == token) {
                        view.hideImmediately();
                    }
                    return;
                }
            default:
                ((IntConsumer) this.target).accept(this.expectedIndex);
                return;
        }
    }

    /**
     * Sets mode 1, so run() takes the default branch and passes expectedIndex to target.
     */
    public IndexCheckRunnable(IntConsumer target, int expectedIndex) {
        this.mode = 1;
        this.target = target;
        this.expectedIndex = expectedIndex;
    }
}
