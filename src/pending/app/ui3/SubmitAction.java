package app.ui3;

import app.translate.ui.TranslateScreens;

public final class SubmitAction implements R2.a_2 {
    public final K.c0_2 textState;
    public final JobTracker tracker;
    public final K.c0_2 outputState;
    public final K.c0_2 loadingState;
    public final K.c0_2 countState;
    public final K.c0_2 errorState;
    public final K.c0_2 sourceLanguageState;
    public final K.c0_2 targetLanguageState;
    public final K.c0_2 resultState;
    public final TranslateHistory history;

    /**
     * The text state comes first and the history last. The remaining states fill the fields in the
     * order given.
     */
    public SubmitAction(K.c0_2 state, JobTracker jobTracker, K.c0_2 state2, K.c0_2 state3, K.c0_2 state4, K.c0_2 state5, K.c0_2 state6, K.c0_2 state7, K.c0_2 state8, TranslateHistory record) {
        this.textState = state;
        this.tracker = jobTracker;
        this.outputState = state2;
        this.loadingState = state3;
        this.countState = state4;
        this.errorState = state5;
        this.sourceLanguageState = state6;
        this.targetLanguageState = state7;
        this.resultState = state8;
        this.history = record;
    }

    @Override
    public final Object invoke() {
        // The text is read at click time and passed along with its own state, so whatever the
        // field holds when invoked is what gets submitted.
        TranslateScreens.submitTranslation(this.tracker, this.outputState, this.loadingState, this.countState, this.errorState, this.sourceLanguageState, this.targetLanguageState, this.resultState, this.textState, this.history, (String) this.textState.getValue());
        return C2.C.a;
    }
}
