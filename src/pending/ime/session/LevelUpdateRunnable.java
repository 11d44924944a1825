package ime.session;

import ai.panel.PopupPanel;
import ai.panel.VoiceToolbarView;

/**
 * Drops the level if a newer compose has started since this was posted.
 */
public final class LevelUpdateRunnable implements Runnable {
    public final long serial;
    public final ImeController controller;
    public final float level;

    public LevelUpdateRunnable(long serial, ImeController controller, float level) {
        this.serial = serial;
        this.controller = controller;
        this.level = level;
    }

    @Override
    public final void run() {
        ImeController controller = this.controller;
        long current = controller.composeSerial;
        if (this.serial == current) {
            VoiceToolbarView toolbar = controller.speechController;
            float level = this.level;
            // The toolbar and the panel are checked separately. Either may be null, and the level
            // still reaches the other.
            if (toolbar != null) {
                toolbar.waveform.setLevel(level);
            }

            PopupPanel panel = controller.candidateProvider;
            if (panel != null) {
                panel.actionButton.setLevel(level);
            }
        }
    }
}
