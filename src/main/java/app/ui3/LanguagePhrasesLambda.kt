/*
 * Renders one lazy-list section in which switchId picks both the title resource and the mode
 * number, 0 or 1, passed to PhraseListContent; the items, language and state go through unchanged.
 */
package app.ui3

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.res.stringResource
import app.ime.Language
import app.compose.titledSection

/** 列表中的一个分区项：0 与其他取值使用不同的标题，内容交给 PhraseListContent */
class LanguageSectionItem(
    val items: ArrayList<Language>,
    val language: Language,
    val state: MutableState<*>,
    val switchId: Int,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Any switchId other than 0, negatives included, takes the second title and mode 1.
        when (switchId) {
            0 -> titledSection(stringResource(2131428284)) {
                PhraseListContent(items, language, state, 0).invoke(currentComposer, 0)
            }
            else -> titledSection(stringResource(2131428119)) {
                PhraseListContent(items, language, state, 1).invoke(currentComposer, 0)
            }
        }
    }
}
