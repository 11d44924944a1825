/*
 * Runnable that starts input for an editor only if the controller's input generation still equals
 * the token captured when it was posted.
 */
package ime.session;

import android.view.inputmethod.EditorInfo;

public final class CheckedEditorRunnable implements Runnable {
    public final long token;
    public final ImeController controller;
    public final EditorInfo editorInfo;
    public final boolean restarting;

    public CheckedEditorRunnable(long token, ImeController controller, EditorInfo editorInfo, boolean restarting) {
        this.token = token;
        this.controller = controller;
        this.editorInfo = editorInfo;
        this.restarting = restarting;
    }

    @Override
    public final void run() {
        long current = this.controller.getInputGeneration();
        // A mismatch means the generation moved on after posting, so this stale request is dropped
        // without starting input.
        if (this.token == current) {
            this.controller.startInput(this.editorInfo, this.restarting, this.token);
        }
    }
}
