package app.ui3;

import app.translate.ui.TranslateScreens;

/**
 * Resets the translate screen in a fixed order: speech states first, then the text, then history
 * and job.
 */
public final class ResetStateAction implements R2.a_2 {
    public final SpeechRecognizerController recognizer;
    public final K.c0_2 speechState;
    public final K.c0_2 transcriptState;
    public final K.c0_2 partialState;
    public final K.c0_2 speechErrorState;
    public final K.c0_2 listeningState;
    public final JobTracker tracker;
    public final K.c0_2 inputState;
    public final K.c0_2 outputState;
    public final K.c0_2 loadingState;
    public final K.c0_2 sourceLanguageState;
    public final K.c0_2 targetLanguageState;
    public final K.c0_2 historyState;
    public final K.c0_2 jobState;

    public ResetStateAction(SpeechRecognizerController recognizer, K.c0_2 state, K.c0_2 state2, K.c0_2 state3, K.c0_2 state4, K.c0_2 state5, JobTracker jobTracker, K.c0_2 state6, K.c0_2 state7, K.c0_2 state8, K.c0_2 state9, K.c0_2 state10, K.c0_2 state11, K.c0_2 state12) {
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
    public final Object invoke() {
        TranslateScreens.resetState(this.recognizer, this.speechState, this.transcriptState, this.partialState, this.speechErrorState, this.listeningState);
        // Passing an empty string sends the text reset through onTextChanged instead of writing
        // the input, output and loading states directly.
        TranslateScreens.onTextChanged(this.tracker, this.inputState, this.outputState, this.loadingState, this.sourceLanguageState, this.targetLanguageState, "");
        // History and job are set to null only after both resets above have run.
        this.historyState.setValue(null);
        this.jobState.setValue(null);
        return C2.C.a;
    }
}
