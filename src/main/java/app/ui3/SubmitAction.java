/*
 * Starts a translation of the current input text when invoked, handing the captured states, the
 * tracker and the history to TranslateScreens.submitTranslation.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;
import app.translate.ui.TranslateScreens;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SubmitAction implements Function0<Unit> {
    public final MutableState textState;
    public final JobTracker tracker;
    public final MutableState outputState;
    public final MutableState loadingState;
    public final MutableState countState;
    public final MutableState errorState;
    public final MutableState sourceLanguageState;
    public final MutableState targetLanguageState;
    public final MutableState resultState;
    public final TranslateHistory history;

    public SubmitAction(MutableState state, JobTracker jobTracker, MutableState state2, MutableState state3, MutableState state4, MutableState state5, MutableState state6, MutableState state7, MutableState state8, TranslateHistory record) {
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
    public final Unit invoke() {
        // The text is read from textState when invoke runs and cast to String, so a value set
        // after construction is the one that gets submitted, and a non-String value throws here.
        // textState itself is also passed alongside its value.
        TranslateScreens.submitTranslation(this.tracker, this.outputState, this.loadingState, this.countState, this.errorState, this.sourceLanguageState, this.targetLanguageState, this.resultState, this.textState, this.history, (String) this.textState.getValue());
        return Unit.INSTANCE;
    }
}
