/*
 * Acts as a (text, submitted) callback: every text change goes to TranslateScreens.onTextChanged
 * with the shared states, and a submitted text is also stored in resultState.
 */
package app.ui3

import androidx.compose.runtime.MutableState
import app.translate.ui.TranslateScreens

class SearchInputHandler(
    val owner: JobTracker,
    val languageState: MutableState<String>,
    val dictionaryState: MutableState<Boolean>,
    val searchState: MutableState<String?>,
    val filterState: MutableState<TranslationOutcome?>,
    val wordCountState: MutableState<String?>,
    val resultState: MutableState<String>,
) : Function2<String, Boolean, Unit> {

    override fun invoke(text: String, submitted: Boolean) {
        TranslateScreens.onTextChanged(owner, languageState, dictionaryState, searchState, filterState, wordCountState, text)
        // Blank or whitespace-only submissions leave resultState unchanged.
        if (submitted && !text.isBlank()) {
            resultState.value = text
        }
    }
}
