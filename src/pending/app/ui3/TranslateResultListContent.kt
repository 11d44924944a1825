/*
 * Fills a lazy list for translation results. An optional leading item is added when the engine's
 * setting is enabled. If no account result is present, only a retry row follows. Otherwise the
 * source text item (when there is text), the transcript view and the action row follow. For
 * example, with the setting enabled, a result present and no source text, the list gets three
 * items: the leading item, the transcript and the actions.
 */
package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.lazy.LazyListScope
import app.account.Account
import app.ime.LanguageEngine

class TranslateResultListContent(

    val uiState: LanguageEngine,

    val translationResult: MutableState<Account?>,

    val retryAction: () -> Unit,

    val sourceTextState: MutableState<String?>,

    val timestampState: MutableState<Any?>,

    val displayDelay: Long,

    val clickState: MutableState<Any?>,

    val context: Context,
    val languageState: MutableState<Any?>,

    val viewModelState: MutableState<Any?>,

    val historyState: MutableState<Any?>,

    val favoriteState: MutableState<Any?>,

    val shareState: MutableState<Any?>,

    val speakState: MutableState<Any?>
) : (LazyListScope) -> Unit {

    override operator fun invoke(data: LazyListScope) {
        val state = uiState
        if (state.settings.isEnabled()) {
            data.item(content = ResultListKeys.firstContent)
        }
        // A null result shows only the retry row, built with kind 0.
        if (translationResult.value == null) {
            val action: () -> Unit = retryAction
            data.item(content = ActionRow(action, 0))
        } else {
            val text = sourceTextState.value as String?
            if (text != null) {
                // Missing source text skips this item, and the transcript and actions below are
                // still added.
                data.item(content = ComposingStateCompanion(text, 0))
            }
            val composable = TranscriptView(
                timestampState,
                displayDelay,
                clickState,
                uiState,
                context
            )
            data.item(content = composable)
            // Kind 0 picks which action row variant is shown.
            val composable2 = ActionType(
                languageState,
                viewModelState,
                historyState,
                favoriteState,
                shareState,
                speakState,
                0
            )
            data.item(content = composable2)
        }
    }
}
