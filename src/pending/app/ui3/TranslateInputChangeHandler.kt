package app.ui3

import androidx.compose.runtime.MutableState
import app.translate.ui.TranslateScreens

/**
 * Input-change callback for the translate screen. It resets state, forwards the new text, and then
 * drops the cached last input and result if the text differs from them.
 */
class TranslateInputChangeHandler(

    val voiceController: VoiceController,

    val sourceText: MutableState<String?>,

    val targetText: MutableState<String?>,

    val resultText: MutableState<String?>,

    val errorState: MutableState<Any?>,

    val loadingState: MutableState<Any?>,

    val requests: TranslationRequests,
    val historyState: MutableState<Any?>,

    val pendingText: MutableState<Any?>,

    val selectedLanguage: MutableState<Any?>,

    val speakingState: MutableState<Any?>,

    val playingState: MutableState<Any?>,

    val lastInput: MutableState<String?>,

    val lastResult: MutableState<Any?>
) : (String) -> Unit {

    override operator fun invoke(text: String) {
        // The reset runs before onTextChanged, so the new text is handled after the old state is
        // cleared.
        TranslateScreens.resetState(voiceController, sourceText, targetText, resultText, errorState, loadingState)
        TranslateScreens.onTextChanged(
            controller = requests,
            history = historyState,
            voice = pendingText,
            pack = selectedLanguage,
            favorites = speakingState,
            language = playingState,
            text = text
        )
        // A changed input drops the input and result kept from before.
        if (lastInput.value != null && text != lastInput.value) {
            // A null lastInput means nothing is cached. Unchanged text keeps both cached values.
            lastInput.value = null
            lastResult.value = null
        }
    }
}
