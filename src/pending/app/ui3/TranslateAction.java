/*
 * A zero-argument callback for the translation screens, with two behaviours fixed by its
 * constructor. Kind 0 starts a camera translation when the firstState flag is true. Kind 1
 * finishes speech input, applies the result and records it in history. Both hand the captured
 * state holders, the JobTracker and other objects to TranslateScreens. Each constructor uses the
 * fields for different roles, so the casts in invoke depend on which constructor ran.
 */
package app.ui3;

import android.content.Context;
import app.ai.AiClient;
import app.translate.ui.TranslateScreens;

public final class TranslateAction implements R2.a_2 {

    public final int kind;
    public final K.c0_2 firstState;
    public final JobTracker fontScaleComposable;
    public final Object scope;
    public final K.c0_2 sizesComposable;
    public final K.c0_2 theme;
    public final K.c0_2 item;
    public final K.c0_2 index;
    public final K.c0_2 key;
    public final K.c0_2 state;
    public final K.c0_2 secondState;
    public final Object settings;
    public final String context;
    public final Object filterMode;
    public final K.c0_2 properties;
    public final K.c0_2 name;
    public final K.c0_2 text;

    /**
     * Kind 0: the coroutine scope, the Context and the AiClient go into the Object fields scope,
     * settings and filterMode, and the String goes into context.
     */
    public TranslateAction(K.c0_2 mutableState, JobTracker jobTracker, h3.c_2 coroutineScope, K.c0_2 mutableState2, K.c0_2 mutableState3, K.c0_2 mutableState4, K.c0_2 mutableState5, K.c0_2 mutableState6, K.c0_2 mutableState7, K.c0_2 mutableState8, Context context, String str, AiClient aiClient, K.c0_2 mutableState9, K.c0_2 mutableState10, K.c0_2 mutableState11) {
        this.kind = 0;
        this.firstState = mutableState;
        this.fontScaleComposable = jobTracker;
        this.scope = coroutineScope;
        this.sizesComposable = mutableState2;
        this.theme = mutableState3;
        this.item = mutableState4;
        this.index = mutableState5;
        this.key = mutableState6;
        this.state = mutableState7;
        this.secondState = mutableState8;
        this.settings = context;
        this.context = str;
        this.filterMode = aiClient;
        this.properties = mutableState9;
        this.name = mutableState10;
        this.text = mutableState11;
    }

    /**
     * Kind 1: scope holds the controller, settings holds a twelfth state holder, and filterMode
     * holds the TranslateHistory.
     */
    public TranslateAction(String str, SpeechRecognizerController speechRecognizerController, K.c0_2 mutableState, K.c0_2 mutableState2, K.c0_2 mutableState3, K.c0_2 mutableState4, K.c0_2 mutableState5, JobTracker jobTracker, K.c0_2 mutableState6, K.c0_2 mutableState7, K.c0_2 mutableState8, K.c0_2 mutableState9, K.c0_2 mutableState10, K.c0_2 mutableState11, K.c0_2 mutableState12, TranslateHistory translateHistory) {
        this.kind = 1;
        this.context = str;
        this.scope = speechRecognizerController;
        this.firstState = mutableState;
        this.sizesComposable = mutableState2;
        this.theme = mutableState3;
        this.item = mutableState4;
        this.index = mutableState5;
        this.fontScaleComposable = jobTracker;
        this.key = mutableState6;
        this.state = mutableState7;
        this.secondState = mutableState8;
        this.properties = mutableState9;
        this.name = mutableState10;
        this.text = mutableState11;
        this.settings = mutableState12;
        this.filterMode = translateHistory;
    }

    @Override // R2.a_2
    public final Object invoke() {
        K.c0_2 mutableState = this.firstState;
        switch (this.kind) {
            case 0:
                // Runs only once: the flag is cleared before starting
                if (((Boolean) mutableState.getValue()).booleanValue()) {
                    mutableState.setValue(Boolean.FALSE);
                    // The fields are passed in constructor order with the fixed label "camera".
                    // When the flag is false, invoke does nothing and returns Unit.
                    TranslateScreens.startTranslation(this.fontScaleComposable, (h3.c_2) this.scope, this.sizesComposable, this.theme, this.item, this.index, this.key, this.state, this.secondState, (Context) this.settings, this.context, (AiClient) this.filterMode, this.properties, this.name, this.text, "camera");
                    break;
                }
                break;
            default:
                // finishSpeech, applyResult and recordHistory run in this order on shared holders
                // such as key, state, secondState, properties and name. Reordering them changes
                // what each call sees.
                TranslateScreens.finishSpeech((SpeechRecognizerController) this.scope, mutableState, this.sizesComposable, this.theme, this.item, this.index);
                final K.c0_2 mutableState2 = this.key;
                final String str = this.context;
                final JobTracker jobTracker = this.fontScaleComposable;
                final K.c0_2 mutableState3 = this.state;
                final K.c0_2 mutableState4 = this.secondState;
                final K.c0_2 mutableState5 = this.properties;
                final K.c0_2 mutableState6 = this.name;
                // index goes only to recordHistory. applyResult does not receive it.
                final K.c0_2 mutableState7 = this.index;
                TranslateScreens.applyResult(jobTracker, mutableState2, mutableState3, mutableState4, mutableState5, mutableState6, str);
                // settings is cast to K.c0_2 here. Only the kind 1 constructor stores a state
                // holder in that field.
                TranslateScreens.recordHistory(jobTracker, mutableState7, mutableState3, mutableState5, mutableState6, mutableState4, this.text, (K.c0_2) this.settings, mutableState2, (TranslateHistory) this.filterMode, str);
                break;
        }
        return C2.C.a;
    }
}
