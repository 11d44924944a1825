/*
 * Deferred voice-session callback picked by kind. Kind 0 tears down the controller's recorder and
 * reports the error code and message to the session. Any other kind forwards the session, message
 * and code to a VoiceTranslateController result handler with a false final argument. The target
 * field may hold either object, so kind must match the object passed in.
 */
package ime.session;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ai.panel.AudioRecorder;
import ai.panel.VoiceSession;
import ai.panel.VoiceTranslateController;

public final class DeferredAction implements Function0<Unit> {
    public final int kind;
    public final Object target;
    public final VoiceSession session;
    public final String message;
    public final int code;

    public DeferredAction(Object target, VoiceSession session, String message, int code, int kind) {
        this.kind = kind;
        this.target = target;
        this.session = session;
        this.message = message;
        this.code = code;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0:
                ImeController controller = (ImeController) this.target;
                AudioRecorder recorder = controller.getVoiceRecorder();
                if (recorder != null) {
                    // The recorder is stopped before the field is cleared, so it is not dropped
                    // while still holding the microphone.
                    recorder.stopRecording();
                }

                controller.setVoiceRecorder(null);
                // Reported last, once the recorder field is already null.
                this.session.reportError(this.code, this.message);
                return Unit.INSTANCE;
            default:
                ((VoiceTranslateController) this.target).handleResult(this.session, this.message, this.code, false);
                return Unit.INSTANCE;
        }
    }
}
