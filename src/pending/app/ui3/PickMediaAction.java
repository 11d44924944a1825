/*
 * Click action that forwards a large set of captured screen objects to
 * TranslateScreens.TranslateScreen$onOptionSelected together with a source string. The
 * constructor's last int fixes that string: 0 sends "camera" and any other value sends "gallery".
 * Every captured object is handed over exactly as stored, in constructor order, so invoke adds
 * only the string. Any reordering of the constructor parameters must be mirrored in both calls
 * below.
 */
package app.ui3;

import C2.Unit;
import K.MutableState;
import R2.Function0;
import android.content.Context;
import app.ai.AiClient;
import app.translate.ui.TranslateScreens;
import app.ui2.PermissionFlow;
import util.list.SettingsStore;

public final class PickMediaAction implements Function0 {

    /**
     * Set from the constructor's final int; it is used only by the zero test in invoke.
     */
    public final int $captureType;
    /**
     * Despite its name, this holds the JobTracker passed first, and $onExtracted holds the
     * AiClient. Both are forwarded as they are.
     */
    public final JobTracker $context;
    public final PermissionFlow $permissionFlow;
    public final MutableState $srcSelected$delegate;
    public final SpeechRecognizerController $speechRecognizer;
    public final MutableState $imageUri$delegate;
    public final MutableState $imageSize$delegate;
    public final MutableState $result$delegate;
    public final MutableState $ttsLang$delegate;
    public final MutableState $tgtSelected$delegate;
    public final MutableState $error$delegate;
    public final MutableState $speechStatus$delegate;
    public final MutableState $ttsLangReady$delegate;
    public final MutableState $ttsStatus;
    public final MutableState $licenseStatus;
    public final SettingsStore val$settings;
    public final MutableState val$sdcard;
    public final MutableState val$mediaStore;
    public final Context val$context;
    public final String $sourceLang;
    public final AiClient $onExtracted;
    public final MutableState $isTranslating$delegate;

    /**
     * The twenty-one objects are stored in parameter order and forwarded in the same order.
     * Because most slots share the MutableState type, a state placed in the wrong slot would still
     * compile.
     */
    public PickMediaAction(JobTracker jobTracker, PermissionFlow permissionFlow, MutableState mutableState, SpeechRecognizerController speechRecognizerController, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, MutableState mutableState6, MutableState mutableState7, MutableState mutableState8, MutableState mutableState9, MutableState mutableState10, MutableState mutableState11, SettingsStore settingsStore, MutableState mutableState12, MutableState mutableState13, Context context, String str, AiClient aiClient, MutableState mutableState14, int i) {
        this.$captureType = i;
        this.$context = jobTracker;
        this.$permissionFlow = permissionFlow;
        this.$srcSelected$delegate = mutableState;
        this.$speechRecognizer = speechRecognizerController;
        this.$imageUri$delegate = mutableState2;
        this.$imageSize$delegate = mutableState3;
        this.$result$delegate = mutableState4;
        this.$ttsLang$delegate = mutableState5;
        this.$tgtSelected$delegate = mutableState6;
        this.$error$delegate = mutableState7;
        this.$speechStatus$delegate = mutableState8;
        this.$ttsLangReady$delegate = mutableState9;
        this.$ttsStatus = mutableState10;
        this.$licenseStatus = mutableState11;
        this.val$settings = settingsStore;
        this.val$sdcard = mutableState12;
        this.val$mediaStore = mutableState13;
        this.val$context = context;
        this.$sourceLang = str;
        this.$onExtracted = aiClient;
        this.$isTranslating$delegate = mutableState14;
    }

    @Override // R2.Function0
    public final Object invoke() {
        // Copies the fields into locals so that the two calls below differ only in their final
        // string.
        int i = this.$captureType;
        JobTracker jobTracker = this.$context;
        PermissionFlow permissionFlow = this.$permissionFlow;
        MutableState mutableState = this.$srcSelected$delegate;
        SpeechRecognizerController speechRecognizerController = this.$speechRecognizer;
        MutableState mutableState2 = this.$imageUri$delegate;
        MutableState mutableState3 = this.$imageSize$delegate;
        MutableState mutableState4 = this.$result$delegate;
        MutableState mutableState5 = this.$ttsLang$delegate;
        MutableState mutableState6 = this.$tgtSelected$delegate;
        MutableState mutableState7 = this.$error$delegate;
        MutableState mutableState8 = this.$speechStatus$delegate;
        MutableState mutableState9 = this.$ttsLangReady$delegate;
        MutableState mutableState10 = this.$ttsStatus;
        MutableState mutableState11 = this.$licenseStatus;
        SettingsStore settingsStore = this.val$settings;
        MutableState mutableState12 = this.val$sdcard;
        MutableState mutableState13 = this.val$mediaStore;
        Context context = this.val$context;
        String str = this.$sourceLang;
        AiClient aiClient = this.$onExtracted;
        MutableState mutableState14 = this.$isTranslating$delegate;
        // Negative values count as nonzero too, so every value except 0 takes the gallery path.
        if (i != 0) {
            TranslateScreens.TranslateScreen$onOptionSelected(jobTracker, permissionFlow, mutableState, speechRecognizerController, mutableState2, mutableState3, mutableState4, mutableState5, mutableState6, mutableState7, mutableState8, mutableState9, mutableState10, mutableState11, settingsStore, mutableState12, mutableState13, context, str, aiClient, mutableState14, "gallery");
        } else {
            TranslateScreens.TranslateScreen$onOptionSelected(jobTracker, permissionFlow, mutableState, speechRecognizerController, mutableState2, mutableState3, mutableState4, mutableState5, mutableState6, mutableState7, mutableState8, mutableState9, mutableState10, mutableState11, settingsStore, mutableState12, mutableState13, context, str, aiClient, mutableState14, "camera");
        }
        // Returns Unit; no result from the called method is passed back to the caller.
        return Unit.INSTANCE;
    }
}
