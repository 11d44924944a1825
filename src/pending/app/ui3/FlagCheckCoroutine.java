/*
 * Runs a one-shot check that starts speech listening when a start was requested. It consumes a
 * pending flag, then either calls TranslateScreens.startListening with all captured states and
 * services or clears the start request. The captured state holders are read and written through
 * getValue and setValue. create copies them into a fresh instance for each new continuation, and
 * invoke builds that instance and runs its body at once.
 */
package app.ui3;

import app.ai.AiClient;
import app.translate.ui.TranslateScreens;
import app.ui2.PermissionFlow;

public final class FlagCheckCoroutine extends J2.i_2 implements R2.e_2 {
    public final PermissionFlow permission;
    public final K.c0_2 startPending;
    public final K.c0_2 startActivity;
    public final JobTracker jobTracker;
    public final SpeechRecognizerController recognizerController;
    public final AiClient aiClient;
    public final K.c0_2 voiceLauncher;
    public final K.c0_2 voiceLaunching;
    public final K.c0_2 loadNextPage;
    public final K.c0_2 inputText;
    public final K.c0_2 partialText;
    public final K.c0_2 errorText;
    public final K.c0_2 listening;
    public final K.c0_2 sourceLanguage;
    public final K.c0_2 targetLanguage;
    public final K.c0_2 translation;
    public final K.c0_2 history;
    public final String tag;
    public final K.c0_2 outcome;

    public FlagCheckCoroutine(PermissionFlow permission, K.c0_2 startPending, K.c0_2 startActivity, JobTracker jobTracker, SpeechRecognizerController recognizerController, AiClient aiClient, K.c0_2 voiceLauncher, K.c0_2 voiceLaunching, K.c0_2 loadNextPage,
            K.c0_2 inputText, K.c0_2 partialText, K.c0_2 errorText, K.c0_2 listening, K.c0_2 sourceLanguage, K.c0_2 targetLanguage, K.c0_2 translation, K.c0_2 history,
            String tag, K.c0_2 outcome, H2.d_2 continuation) {
        super(2, continuation);
        this.permission = permission;
        this.startPending = startPending;
        this.startActivity = startActivity;
        this.jobTracker = jobTracker;
        this.recognizerController = recognizerController;
        this.aiClient = aiClient;
        this.voiceLauncher = voiceLauncher;
        this.voiceLaunching = voiceLaunching;
        this.loadNextPage = loadNextPage;
        this.inputText = inputText;
        this.partialText = partialText;
        this.errorText = errorText;
        this.listening = listening;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.translation = translation;
        this.history = history;
        this.tag = tag;
        this.outcome = outcome;
    }

    @Override
    public final H2.d_2 create(Object obj, H2.d_2 continuation) {
        // Every captured reference is passed through unchanged, so the new instance works on the
        // same state holders as this one.
        return new FlagCheckCoroutine(permission, startPending, startActivity, jobTracker, recognizerController, aiClient, voiceLauncher, voiceLaunching, loadNextPage, inputText, partialText, errorText, listening, sourceLanguage, targetLanguage, translation, history, tag, outcome, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The body runs synchronously, and whatever invokeSuspend returns is dropped; invoke
        // always returns the unit value.
        FlagCheckCoroutine coroutine = (FlagCheckCoroutine) create(obj, (H2.d_2) obj2);
        C2.C unit = C2.C.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    // Consumes the pending flag; listening starts only when requested and permitted.
    @Override
    public final Object invokeSuspend(Object obj) {
        // The resume value goes through TranslateScreens.throwIfFailure before any state is
        // touched.
        TranslateScreens.throwIfFailure(obj);
        K.c0_2 startPending = this.startPending;
        boolean pending = (Boolean) startPending.getValue();
        C2.C unit = C2.C.a;
        if (!pending) {
            return unit;
        }
        // The flag is cleared before startListening, which also receives startPending, so a second
        // run sees false and returns at once.
        startPending.setValue(Boolean.FALSE);
        K.c0_2 startActivity = this.startActivity;
        // Pending true with startActivity true and permission granted starts listening and leaves
        // startActivity as it was. Pending true otherwise, including granted permission with
        // startActivity false, sets startActivity to false.
        if ((Boolean) startActivity.getValue() && this.permission.isGranted()) {
            TranslateScreens.startListening(jobTracker, permission, recognizerController, aiClient, voiceLauncher, startActivity, startPending, voiceLaunching, loadNextPage, inputText, partialText, errorText, listening, sourceLanguage, targetLanguage, translation, history, tag, outcome);
            return unit;
        }
        startActivity.setValue(Boolean.FALSE);
        return unit;
    }
}
