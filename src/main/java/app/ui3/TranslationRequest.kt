/*
 * Swaps the source and target languages of a translation screen held in Compose state, and turns
 * any existing translation into the new input. SwapLanguagesAction is passed around as a
 * no-argument callback: it reads the current states, resolves an "auto" source through
 * ScriptDetector or a device-language fallback, and picks the new target. It then calls
 * TranslateScreens.resetState, writes the swapped languages and output, passes the new input to
 * TranslateScreens.onTextChanged and increments requestCount.
 */
package app.ui3

import androidx.compose.runtime.MutableState
import app.offline.ScriptDetector
import app.translate.ui.TranslateScreens

/**
 * Implementing () -> Unit lets an instance be handed directly to anything expecting a plain click
 * callback.
 */
class SwapLanguagesAction(
    private val deviceLanguage: String,
    private val outcomeState: MutableState<TranslationOutcome?>,
    private val sourceLanguageState: MutableState<String>,
    private val targetLanguageState: MutableState<String>,
    private val inputTextState: MutableState<String>,
    private val outputTextState: MutableState<String?>,
    private val speechRecognizer: SpeechRecognizerController,
    private val recognizingTarget: MutableState<Boolean>,
    private val speakingTarget: MutableState<Boolean>,
    private val speakingSource: MutableState<Boolean>,
    private val playingTarget: MutableState<Boolean>,
    private val playingSource: MutableState<Boolean>,
    private val outputNoteState: MutableState<String?>,
    private val jobTracker: JobTracker,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val detectedLanguageState: MutableState<String?>,
    private val requestCount: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        var translatedText = outcomeState.value?.text
        var currentSourceLanguage = sourceLanguageState.value
        val currentTargetLanguage = targetLanguageState.value
        var currentInput = inputTextState.value
        var currentOutput = outputTextState.value
        val detected = ScriptDetector.detectLanguage(currentInput)
        // With no detected language and a device language of "en": a target of "en" resolves the
        // source to "zh", while a target of "fr" resolves it to "en".
        if (currentSourceLanguage == "auto") {
            currentSourceLanguage = detected
                ?: if (currentTargetLanguage == deviceLanguage) "zh" else deviceLanguage
        }
        // A blank translation counts as none, so the current input and output are kept instead of
        // being replaced.
        if (translatedText == null || translatedText.isBlank()) {
            translatedText = null
        }
        // The old source becomes the new target; identical languages fall back to a default pair.
        var newTargetLanguage = "zh"
        // Source "en" and target "zh" give a new pair of "zh" to "en"; "zh" to "zh" gives "zh" to
        // "mvf"; "en" to "en" gives "en" to "zh".
        if (currentSourceLanguage == currentTargetLanguage) {
            if (currentTargetLanguage == "zh") {
                newTargetLanguage = "mvf"
            }
        } else {
            newTargetLanguage = currentSourceLanguage
        }
        // A finished translation becomes the new input.
        if (translatedText != null) {
            currentInput = translatedText
            currentOutput = null
        }
        TranslateScreens.resetState(speechRecognizer, recognizingTarget, speakingTarget, speakingSource, playingTarget, playingSource)
        // The new source is always the old target, so a source of "auto" is never carried over; it
        // has already been resolved to a concrete code above.
        sourceLanguageState.value = currentTargetLanguage
        targetLanguageState.value = newTargetLanguage
        // The old output survives only when there was no usable translation; outputNoteState is
        // cleared whenever the written output is null.
        outputTextState.value = currentOutput
        if (currentOutput == null) {
            outputNoteState.value = null
        }
        // This runs only after both language states are written, and it receives the possibly
        // replaced input text.
        TranslateScreens.onTextChanged(jobTracker, inputTextState, loadingState, errorState, outcomeState, detectedLanguageState, currentInput)
        requestCount.value += 1
    }
}
