/*
 * Clears a translation screen in one call. It resets the speech recognizer and its five speech
 * states, routes an empty input through the same text-change handler that typing uses, and then
 * nulls the history and job states. The fourteen references are captured once, so each invoke acts
 * on whatever those states hold at that moment.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;
import app.translate.ui.TranslateScreens;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResetStateAction implements Function0<Unit> {
    public final SpeechRecognizerController recognizer;
    public final MutableState speechState;
    public final MutableState transcriptState;
    public final MutableState partialState;
    public final MutableState speechErrorState;
    public final MutableState listeningState;
    public final JobTracker tracker;
    public final MutableState inputState;
    public final MutableState outputState;
    public final MutableState loadingState;
    public final MutableState sourceLanguageState;
    public final MutableState targetLanguageState;
    public final MutableState historyState;
    public final MutableState jobState;

    public ResetStateAction(SpeechRecognizerController recognizer, MutableState state, MutableState state2, MutableState state3, MutableState state4, MutableState state5, JobTracker jobTracker, MutableState state6, MutableState state7, MutableState state8, MutableState state9, MutableState state10, MutableState state11, MutableState state12) {
        this.recognizer = recognizer;
        this.speechState = state;
        this.transcriptState = state2;
        this.partialState = state3;
        this.speechErrorState = state4;
        this.listeningState = state5;
        this.tracker = jobTracker;
        this.inputState = state6;
        this.outputState = state7;
        this.loadingState = state8;
        this.sourceLanguageState = state9;
        this.targetLanguageState = state10;
        this.historyState = state11;
        this.jobState = state12;
    }

    @Override
    public final Unit invoke() {
        // The speech reset receives only the recognizer and the five speech states; none of the
        // translation states are passed to it.
        TranslateScreens.resetState(this.recognizer, this.speechState, this.transcriptState, this.partialState, this.speechErrorState, this.listeningState);
        // The empty string is passed as the new text. The tracker, input, output, loading and
        // language states therefore get whatever onTextChanged does for an empty input, rather
        // than being written here directly.
        TranslateScreens.onTextChanged(this.tracker, this.inputState, this.outputState, this.loadingState, this.sourceLanguageState, this.targetLanguageState, "");
        this.historyState.setValue(null);
        // historyState and jobState are not passed to either helper, so they are cleared here,
        // after both calls.
        this.jobState.setValue(null);
        return Unit.INSTANCE;
    }
}
