/*
 * Applies a language code picked by the user to shared Compose states, in one of two ways fixed at
 * construction. Kind 0 stores the code as the source, resets the recognizer and flags through
 * TranslateScreens.resetState when the code changes, and moves the other language away from it.
 * Kind 1 stores the code and, when it equals the target, resets and sets the target to "auto".
 * Each call casts its argument to String and returns Unit.
 */
package app.ui3

import androidx.compose.runtime.MutableState
import app.translate.ui.TranslateScreens

/**
 * Which constructor is called sets `kind`. Both take the same types, only `recognizer` and
 * `targetLangState` swap places, so the order of arguments picks the behaviour.
 */
class LanguageSelectHandler private constructor(
    private val kind: Int,
    private val sourceLangState: MutableState<String>,
    private val targetLangState: MutableState<*>,
    private val recognizer: SpeechRecognizerController,
    private val autoDetectState: MutableState<Boolean>,
    private val inputTextState: MutableState<Boolean>,
    private val resultTextState: MutableState<Boolean>,
    private val isTranslatingState: MutableState<Boolean>,
    private val lastSentSourceState: MutableState<*>,
) : (Any) -> Any {
    /**
     * Kind 0: listening fills the targetLangState slot, and the four flags after it fill
     * autoDetectState through isTranslatingState.
     */
    constructor(
        sourceLangState: MutableState<String>,
        recognizer: SpeechRecognizerController,
        listening: MutableState<Boolean>,
        startPending: MutableState<Boolean>,
        startRequested: MutableState<Boolean>,
        voiceBusy: MutableState<Boolean>,
        voiceFailed: MutableState<Boolean>,
        lastSentSourceState: MutableState<String>,
    ) : this(0, sourceLangState, listening, recognizer, startPending, startRequested, voiceBusy, voiceFailed, lastSentSourceState)

    constructor(
        sourceLangState: MutableState<String>,
        targetLangState: MutableState<String>,
        recognizer: SpeechRecognizerController,
        listening: MutableState<Boolean>,
        startPending: MutableState<Boolean>,
        startRequested: MutableState<Boolean>,
        voiceBusy: MutableState<Boolean>,
        voiceFailed: MutableState<Boolean>,
    ) : this(1, sourceLangState, targetLangState, recognizer, listening, startPending, startRequested, voiceBusy, voiceFailed)

    // In kind 0 targetLangState is a speech state and lastSentSourceState the other language; in
    // kind 1 it is the other way round.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any): Any {
        val code = o as String
        when (kind) {
            0 -> {
                if (code != sourceLangState.value) {
                    // This compare runs before the write below, since after it the two would
                    // always match; picking the current language again keeps the recognizer and
                    // flags as they are.
                    TranslateScreens.resetState(recognizer, targetLangState as MutableState<Boolean>, autoDetectState, inputTextState, resultTextState, isTranslatingState)
                }
                sourceLangState.value = code
                // Keep the other language different from the one just picked
                if (code == lastSentSourceState.value) {
                    // The unchecked cast only lets the next line write a String; the element type
                    // is not checked at run time.
                    lastSentSourceState as MutableState<String>
                    // Example: picking "zh" while the other is "zh" sets it to "mvf"; picking any
                    // other code equal to it sets it to "zh".
                    val oppositeLang = if (code == "zh") "mvf" else "zh"
                    lastSentSourceState.value = oppositeLang
                }
                return Unit
            }
            else -> {
                sourceLangState.value = code
                // Example: target "en", user picks "en": source becomes "en", state is reset and
                // the target falls back to "auto".
                if (code == targetLangState.value) {
                    TranslateScreens.resetState(recognizer, autoDetectState, inputTextState, resultTextState, isTranslatingState, lastSentSourceState as MutableState<Boolean>)
                    (targetLangState as MutableState<String>).value = "auto"
                }
                return Unit
            }
        }
    }
}
