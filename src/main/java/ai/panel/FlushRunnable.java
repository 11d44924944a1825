/*
 * Runnable form of a call to the toolbar's resumeIfStale, for code that schedules work as a
 * Runnable; both branches of the mode switch make that same call.
 */
package ai.panel;

public final class FlushRunnable implements Runnable {
    public final int mode;
    public final VoiceToolbarView toolbar;

    public FlushRunnable(VoiceToolbarView toolbar, int mode) {
        this.mode = mode;
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.toolbar.resumeIfStale();
                return;
            default:
                this.toolbar.resumeIfStale();
                return;
        }
    }
}
