/*
 * Packs several unrelated callbacks into one function object, chosen by kind, with six untyped
 * fields whose meaning depends on kind. Kind 0 fills a lazy list with a settings header, four
 * sections, an action item and a footer. Kind 1 turns a drag delta into a target cell and reorders
 * the list, and kind 2 builds the disposable for a list effect. Any other kind stores an index and
 * calls ImeController.layoutRow. The first two constructors fix kind 1 and kind 2, while the third
 * takes kind as a parameter. Each branch casts fields to fixed types, so a field built with the
 * wrong type throws ClassCastException when invoked.
 */
package app.ui3

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import ime.ui.compose.EntryFactory
import app.ime.EngineOptions
import ime.session.ImeController
import app.ime.LanguageEngine
import app.ime.ListItem
import app.ime.layout.RowLayout
import app.ime.view.KeyboardPanelState
import java.io.Serializable
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * 按 kind 区分的合并回调；各字段在不同 kind 下存放不同的捕获值。
 */
@Suppress("UNCHECKED_CAST")
class LazyListCallback : (Any?) -> Any? {
    /**
     * Selects the branch in invoke and is fixed at construction.
     */
    private val kind: Int
    /**
     * The fields are reused across kinds: offsetState holds the engine in kind 0, an Offset state
     * in kind 1, a Language in kind 2 and an IntRef otherwise.
     */
    private val itemsState: Any?
    private val offsetState: Any?
    private val indexState: Any?
    private val sizeState: Any?
    private val scrollingState: Any?
    private val resultState: Any?

    constructor(
        itemsState: MutableState<List<ListItem>?>,
        offsetState: MutableState<Offset>,
        indexState: MutableState<Int>,
        sizeState: MutableState<IntSize>,
        scrollingState: MutableState<Boolean>,
        resultState: MutableState<List<ListItem>>,
    ) {
        kind = 1
        this.itemsState = itemsState
        this.offsetState = offsetState
        this.indexState = indexState
        this.sizeState = sizeState
        this.scrollingState = scrollingState
        this.resultState = resultState
    }

    constructor(
        language: Language,
        itemsState: MutableState<List<ListItem>?>,
        indexState: MutableState<Int>,
        sizeState: MutableState<IntSize>,
        scrollingState: MutableState<Boolean>,
        resultState: MutableState<List<ListItem>>,
    ) {
        kind = 2
        // The language is stored in offsetState, which the kind 2 branch reads back as Language.
        this.offsetState = language
        this.itemsState = itemsState
        this.indexState = indexState
        this.sizeState = sizeState
        this.scrollingState = scrollingState
        this.resultState = resultState
    }

    constructor(
        second: Any?,
        third: Any?,
        fourth: Serializable,
        context: Context,
        first: Any?,
        last: Any?,
        kind: Int,
    ) {
        // Argument order differs from field order: second goes to offsetState, first to itemsState
        // and the Context to scrollingState.
        this.kind = kind
        this.offsetState = second
        this.indexState = third
        this.sizeState = fourth
        this.scrollingState = context
        this.itemsState = first
        this.resultState = last
    }

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = p1 as LazyListScope
                val context = scrollingState as Context
                val expandedState = itemsState as MutableState<*>
                val model = offsetState as LanguageEngine
                val panelState = indexState as KeyboardPanelState
                val options = sizeState as EngineOptions
                val header = SettingsHeaderItem(model, panelState, options, context, expandedState)
                // Items are added in a fixed order: header, sections 0 to 2, the action, section 3
                // and then the footer, and each composable lambda gets its own fixed key.
                scope.item(content = composableLambdaInstance(-1386309224, true, header))
                val section0 = SettingsSectionItem(model, panelState, expandedState, 0)
                scope.item(content = composableLambdaInstance(-1550736497, true, section0))
                val section1 = SettingsSectionItem(model, panelState, expandedState, 1)
                scope.item(content = composableLambdaInstance(2040367824, true, section1))
                val section2 = SettingsSectionItem(model, panelState, expandedState, 2)
                scope.item(content = composableLambdaInstance(1336504849, true, section2))
                // In this kind resultState holds the click action, which is wrapped as ActionItem
                // with 1.
                val onAction = resultState as () -> Unit
                val action = ActionItem(onAction, 1)
                scope.item(content = composableLambdaInstance(632641874, true, action))
                val section3 = SettingsSectionItem(model, panelState, expandedState, 3)
                scope.item(content = composableLambdaInstance(-71221101, true, section3))
                // The footer uses the SettingsSectionItem constructor that takes no section index.
                val footer = SettingsSectionItem(model, expandedState, panelState)
                scope.item(content = composableLambdaInstance(-775084076, true, footer))
                return Unit
            }
            1 -> {
                val delta = p1 as Offset
                // With a null list, the delta is neither accumulated nor applied.
                val currentItems = (itemsState as MutableState<List<ListItem>?>).value
                if (currentItems != null) {
                    val offset = offsetState as MutableState<Offset>
                    // Deltas add up, so the offset is the total of every delta received so far.
                    offset.value = offset.value + delta
                    val index = indexState as MutableState<Int>
                    var currentHoverIndex = index.value
                    val dragX = offset.value.x
                    val dragY = offset.value.y
                    val cellSize = sizeState as MutableState<IntSize>
                    val cellWidth = cellSize.value.width.toFloat()
                    val cellHeight = cellSize.value.height.toFloat()
                    val size = currentItems.size
                    val reversed = (scrollingState as MutableState<Boolean>).value
                    // 按拖动距离换算目标格子，每行 4 格
                    if (size > 1 && cellWidth > 0f && cellHeight > 0f && currentHoverIndex >= 0 && currentHoverIndex < size) {
                        // Reversed mirrors the horizontal drag. Example: with 100 by 80 cells,
                        // index 5 and a total drag of (150, 90), the column shift is round(1.5) =
                        // 2 and the row shift is round(1.125) = 1, giving 1 * 4 + 5 + 2 = 11,
                        // which stays 11 if the list has 12 items.
                        val columnShift = ((if (reversed) -dragX else dragX) / cellWidth).roundToInt()
                        // The column shift does not wrap within a row, so crossing a row edge
                        // moves into the next or previous row; coerceIn keeps the result inside
                        // the list, and the move always starts from index.value, which is not
                        // updated here.
                        currentHoverIndex = ((dragY / cellHeight).roundToInt() * 4 + (currentHoverIndex + columnShift)).coerceIn(0, size - 1)
                    }
                    (resultState as MutableState<List<ListItem>>).value = EntryFactory.moveItem(currentItems, index.value, currentHoverIndex)
                }
                return Unit
            }
            2 -> {
                // The scope argument is only cast; the disposable is built from the captured
                // states alone.
                p1 as DisposableEffectScope
                return ListDisposable(
                    offsetState as Language,
                    itemsState as MutableState<List<ListItem>?>,
                    indexState as MutableState<Int>,
                    sizeState as MutableState<IntSize>,
                    scrollingState as MutableState<Boolean>,
                    resultState as MutableState<List<ListItem>>,
                )
            }
            else -> {
                // The Int argument is written into the shared IntRef before layoutRow reads it.
                val value = p1 as Int
                val counter = offsetState as Ref.IntRef
                counter.element = value
                ImeController.layoutRow(
                    indexState as RowLayout,
                    sizeState as kotlin.jvm.internal.t_2,
                    scrollingState as ImeController,
                    counter,
                    itemsState as List<*>,
                    resultState as Ref.IntRef,
                )
                return Unit
            }
        }
    }
}
