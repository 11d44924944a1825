/*
 * Acts as the LazyListScope content lambda and adds items in a fixed order: a request block built
 * from listState and 5, a device item that shares the filter, query, sort, checked, tag, edit and
 * dialog states, an optional item for items, and a final settings item. The same filterState,
 * queryState and viewModel go to several items, so those items observe one set of state.
 */
package app.ui3

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.LayoutDirection
import app.ime.LanguageEngine
import ime.bar.KeyboardTheme

/**
 * Builds the lazy list content for the selection screen.
 */
class LazyContentBuilder(
    private val items: ArrayList<*>,
    private val listState: KeyboardTheme,
    private val filterState: MutableState<Any?>,
    private val viewModel: LanguageEngine,
    private val navigator: LayoutDirection,
    private val allItemsState: MutableState<Any?>,
    private val queryState: MutableState<Any?>,
    private val sortState: MutableState<Any?>,
    private val checkedState: MutableState<Any?>,
    private val tagState: MutableState<Any?>,
    private val editState: MutableState<Any?>,
    private val dialogState: MutableState<Any?>,
    private val showHeader: Boolean
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item(content = ExecuteRequestBlock(listState, 5, filterState))
        scope.item(content = DeviceItemContent(filterState, allItemsState, queryState, sortState, checkedState, tagState, editState, dialogState, navigator, viewModel))
        // When items is empty this item is skipped, which leaves three entries.
        if (!items.isEmpty()) {
            scope.item(content = TextColorType(showHeader, items, viewModel, filterState, queryState))
        }
        scope.item(content = SettingsItemContent3(1, queryState, filterState, viewModel))
    }
}
