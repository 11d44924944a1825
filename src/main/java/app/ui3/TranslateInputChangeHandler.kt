/*
 * Handles edits to the translate input. It first resets the voice and result flags through
 * resetState, then hands the new text to onTextChanged together with the request tracker and the
 * related states. It then compares the text with the remembered last input. If they differ, the
 * stored input and its rendered bitmap are both discarded, so an image made from old text is not
 * shown for new text.
 */
package app.ui3

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import app.translate.ui.TranslateScreens

class TranslateInputChangeHandler(

    val voiceController: SpeechRecognizerController,

    val sourceText: MutableState<Boolean>,

    val targetText: MutableState<Boolean>,

    val resultText: MutableState<Boolean>,

    val errorState: MutableState<Boolean>,

    val loadingState: MutableState<Boolean>,

    val requests: JobTracker,
    val historyState: MutableState<String>,

    val pendingText: MutableState<Boolean>,

    val selectedLanguage: MutableState<String?>,

    val speakingState: MutableState<TranslationOutcome?>,

    val playingState: MutableState<String?>,

    val lastInput: MutableState<String?>,

    val lastResult: MutableState<Bitmap?>
) : (String) -> Unit {

    override operator fun invoke(text: String) {
        TranslateScreens.resetState(voiceController, sourceText, targetText, resultText, errorState, loadingState)
        TranslateScreens.onTextChanged(requests, historyState, pendingText, selectedLanguage, speakingState, playingState, text)
        // A changed input drops the input and result kept from before.
        if (lastInput.value != null && text != lastInput.value) {
            lastInput.value = null
            lastResult.value = null
        }
    }
}
