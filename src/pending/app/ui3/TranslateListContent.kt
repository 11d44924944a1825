/*
 * Fills a lazy list with four items in fixed order: a section over items, an edit entry built from
 * title, subtitle and context, a sheet wired to the repository and language states, and a date
 * picker bound to isLoading.
 */
package app.ui3

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import app.ime.LanguageEngine

class TranslateListContent(
    private val items: List<Any>,
    private val title: String,
    private val subtitle: String,
    private val context: Context,
    private val repository: LanguageEngine,
    private val sourceLang: MutableState<String>,
    private val targetLang: String,
    private val autoDetect: String,
    private val inputText: String,
    private val resultText: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item {
            TranslateItemRenderer(0, items)(this)
        }
        scope.item {
            EditKey(title, subtitle, context, 3)(this)
        }
        scope.item {
            // targetLang, autoDetect and inputText are plain strings fixed at construction, while
            // sourceLang and resultText stay live states.
            SheetLambda(context, repository, sourceLang, targetLang, autoDetect, inputText, resultText)(this)
        }
        scope.item {
            DatePickerItem(isLoading, 0)(this)
        }
    }
}
