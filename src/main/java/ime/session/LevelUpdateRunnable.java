/*
 * Runnable that pushes an audio level to the voice toolbar's waveform, but only while the
 * controller's compose serial still matches the serial captured at posting time.
 */
package ime.session;

import ai.panel.VoiceToolbarView;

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
        long current = controller.getComposeSerial();
        if (this.serial == current) {
            VoiceToolbarView toolbar = controller.getVoiceToolbar();
            float level = this.level;
            // No toolbar means the level is dropped, even when the serial matches.
            if (toolbar != null) {
                toolbar.getWaveform().setLevel(level);
            }
        }
    }
}
