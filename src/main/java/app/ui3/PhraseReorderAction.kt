package app.ui3

import app.ime.LanguageEngine
import cn.alsano.ime.core.UserPhrase
import cn.alsano.ime.core.UserPhraseStore

class PhraseReorderAction(
    val viewModel: LanguageEngine,
    val phrases: List<UserPhrase>
) : (Int, Int) -> Unit {

    override fun invoke(p1: Int, p2: Int) {
        val visibleEmoji = UserPhraseStore.sortPhrases(viewModel.imeCore.snapshot.value, viewModel.settings.phraseRecentFirst)
        // p1 and p2 index phrases; the move happens where those ids sit in the list as shown.
        // Nothing moves if either id is absent there.
        val from = visibleEmoji.indexOfFirst { it.id == phrases[p1].id }
        val to = visibleEmoji.indexOfFirst { it.id == phrases[p2].id }

        if (from < 0 || to < 0) return

        val currentList = visibleEmoji.toMutableList()
        if (from >= 0 && from < currentList.size && to >= 0 && to < currentList.size) {
            if (from != to) {
                val item = currentList.removeAt(from)
                currentList.add(to, item)

                // For example, moving from 0 to 2 in [A, B, C] gives [B, C, A] with sortOrder 0,
                // 1, 2.
                val reordered = currentList.mapIndexed { index, item ->
                    item.copy(sortOrder = index)
                }
                // Only phrases whose sort order actually changed are reported
                // to the update callback.
                val changed = reordered.filter { re ->
                    viewModel.imeCore.snapshot.value.first { it.id == re.id }.sortOrder != re.sortOrder
                }
                // changed is built before this call, and the callback runs once per changed
                // phrase, with false, after the update.
                viewModel.imeCore.update(reordered)
                changed.forEach { viewModel.imeCore.onChange?.invoke(it, false) }
            }
        }
    }
}
