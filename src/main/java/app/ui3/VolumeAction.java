/*
 * Defers a volume change. invoke boxes the captured float and writes it into the controller's
 * volume state, then returns Unit. DelayedUpdate kind 0 builds one of these for each reading and
 * hands it to SpeechRecognizerController.schedule.
 */
package app.ui3;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VolumeAction implements Function0 {

    public final SpeechRecognizerController controller;
    public final float volume;

    public VolumeAction(SpeechRecognizerController speechRecognizerController, float volume) {
        this.controller = speechRecognizerController;
        this.volume = volume;
    }

    @Override
    public final Object invoke() {
        SpeechRecognizerController speechRecognizerController = this.controller;
        Float fValueOf = this.volume;
        speechRecognizerController.getVolumeState().setValue(fValueOf);
        return Unit.INSTANCE;
    }
}
