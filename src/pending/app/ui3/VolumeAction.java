package app.ui3;

/**
 * Deferred step built by DelayedUpdate kind 0. When run, it writes the captured volume into the
 * controller's volumeState.
 */
public final class VolumeAction implements R2.a_2 {

    public final SpeechRecognizerController controller;
    public final float volume;

    public VolumeAction(SpeechRecognizerController speechRecognizerController, float volume) {
        this.controller = speechRecognizerController;
        this.volume = volume;
    }

    @Override // R2.a_2
    public final Object invoke() {
        SpeechRecognizerController speechRecognizerController = this.controller;
        Float fValueOf = this.volume;
        speechRecognizerController.volumeState.setValue(fValueOf);
        return C2.C.a;
    }
}
