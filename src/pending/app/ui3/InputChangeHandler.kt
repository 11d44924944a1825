/*
 * Handles a new input string for the translate screen: it resets the voice-input states, starts a
 * translation of the string with the translation states, and then stores the string as the current
 * input.
 */
package app.ui3

import androidx.compose.runtime.MutableState
import app.translate.ui.TranslateScreens

class InputChangeHandler(
    @JvmField val scope: SpeechRecognizerController,
    @JvmField val listening: MutableState<*>,
    @JvmField val partialText: MutableState<*>,
    @JvmField val level: MutableState<*>,
    @JvmField val voiceError: MutableState<*>,
    @JvmField val voiceBusy: MutableState<*>,
    @JvmField val handler: JobTracker,
    @JvmField val translation: MutableState<*>,
    @JvmField val translating: MutableState<*>,
    @JvmField val translateError: MutableState<*>,
    @JvmField val detected: MutableState<*>,
    @JvmField val lastQuery: MutableState<*>,
    @JvmField val input: MutableState<String>,
) : R2.c_2 {
    override fun b(item: Any?): Any? {
        // A non-string item throws ClassCastException here, before any state changes.
        val s = item as String
        TranslateScreens.resetVoice(scope, listening, partialText, level, voiceError, voiceBusy)
        TranslateScreens.translate(handler, translation, translating, translateError, detected, lastQuery, s)
        // The input state is written last, after the voice reset and the translation have both
        // been started with the same string.
        input.value = s
        return Unit
    }
}
