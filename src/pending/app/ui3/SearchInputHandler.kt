package app.ui3

import app.compose.SettableState
import app.translate.ui.TranslateScreens

class SearchInputHandler(
    val owner: JobTracker,
    val languageState: SettableState,
    val dictionaryState: SettableState,
    val searchState: SettableState,
    val filterState: SettableState,
    val wordCountState: SettableState,
    val resultState: SettableState,
) : Function2<String, Boolean, Unit> {

    override fun invoke(text: String, submitted: Boolean) {
        // Every edit is forwarded, blank ones included.
        TranslateScreens.onTextChanged(owner, languageState, dictionaryState, searchState, filterState, wordCountState, text)
        // Only submitted non-blank text is stored, so submitting "  " leaves resultState
        // unchanged.
        if (submitted && !text.isBlank()) {
            resultState.value = text
        }
    }
}
