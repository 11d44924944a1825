/*
 * Moves an item to a new index and syncs the pending list only when the result differs from the
 * current list.
 */
package app.ui3

import androidx.compose.runtime.MutableState
import ime.ui.compose.EntryFactory
import app.ime.LanguageEngine
import app.ime.ListItem
import app.ui4.SettingsComponentsPendingSync

/**
 * 把列表项移动到新位置的回调。
 */
class ListMoveHandler(private val itemsState: MutableState<List<ListItem>>, private val orderState: MutableState<List<ListItem>?>, private val model: LanguageEngine) : (ListItem, Int) -> Unit {
    override fun invoke(p1: ListItem, p2: Int) {
        val target = p1
        val rows: List<ListItem> = itemsState.value
        val proposed: List<ListItem> = EntryFactory.moveItem(rows, rows.indexOf(target), p2)
        // Comparing with the current list skips the sync when the item lands where it already was.
        if (proposed != itemsState.value) {
            SettingsComponentsPendingSync.syncPendingList(model, orderState, itemsState, proposed)
        }
    }
}
