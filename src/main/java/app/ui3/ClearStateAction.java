/*
 * Packs a phrase handler, a string and a speech controller into one Function0 so both steps can
 * run later as a single callback. invoke reads only final fields, so each call repeats the same
 * two steps with the same text.
 */
package app.ui3;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Hands text to the phrase handler, then stops the speech controller. Kind 0 calls cancel(); any
 * other kind calls clearState.
 */
public final class ClearStateAction
implements Function0 {
    public final SpeechRecognizerController callback;
    /**
     * Any value other than 0, negative ones included, selects the clearState branch.
     */
    public final int kind;
    public final PhraseEditHandler2 store;
    public final String text;

    public ClearStateAction(PhraseEditHandler2 phraseEditHandler2, String string2, SpeechRecognizerController speechRecognizerController, int n) {
        this.kind = n;
        this.store = phraseEditHandler2;
        this.text = string2;
        this.callback = speechRecognizerController;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            default: {
                PhraseEditHandler2 phraseEditHandler2 = this.store;
                String string2 = this.text;
                // The handler runs before the controller call in both branches, so it is given the
                // text before this action touches the controller.
                phraseEditHandler2.invoke(string2);
                SpeechRecognizerController speechRecognizerController = this.callback;
                // The controller is passed to its own clearState, so the same object is both
                // receiver and argument.
                speechRecognizerController.clearState(speechRecognizerController);
                return Unit.INSTANCE;
            }
            case 0: 
        }
        PhraseEditHandler2 phraseEditHandler2 = this.store;
        String string2 = this.text;
        phraseEditHandler2.invoke(string2);
        SpeechRecognizerController speechRecognizerController = this.callback;
        speechRecognizerController.cancel();
        return Unit.INSTANCE;
    }
}
