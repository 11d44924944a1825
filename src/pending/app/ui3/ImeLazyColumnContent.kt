/*
 * Fills a LazyListScope with either the settings list or the language list, chosen by which public
 * constructor was called. Both public constructors pass their arguments to one private constructor
 * that keeps them in loosely typed slots. invoke casts each slot back to the type its mode's
 * constructor accepted, so the slots mean different things per mode. Each entry becomes its own
 * item call, so the list composes them lazily one by one.
 */
package app.ui3

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily
import app.ime.ImeGraph
import app.ime.Language
import ime.bar.KeyboardTheme

// Content of the settings list (mode 0) or of the language list (mode 1).
class ImeLazyColumnContent : (LazyListScope) -> Unit {
    private val mode: Int
    private val screenState: ImeGraph
    private val graph: MutableState<*>
    private val helper: Any?
    private val imeGraph: Any?
    private val isExpanded: Boolean
    /**
     * Holds a KeyboardTheme in mode 0 and a MutableState in mode 1; helper likewise holds a
     * Language or the pending input list, and the casts in invoke depend on this pairing.
     */
    private val listState: Any?

    private constructor(
        mode: Int,
        screenState: ImeGraph,
        graph: MutableState<*>,
        helper: Any?,
        imeGraph: Any?,
        isExpanded: Boolean,
        listState: Any?
    ) {
        this.mode = mode
        this.screenState = screenState
        this.graph = graph
        this.helper = helper
        this.imeGraph = imeGraph
        this.isExpanded = isExpanded
        this.listState = listState
    }

    /**
     * Mode 0: isApplyInProgress is stored as isExpanded and is passed to both the header and the
     * footer items.
     */
    constructor(
        screenState: ImeGraph,
        graph: MutableState<*>,
        draftEntry: Language,
        imeGraph: FontFamily,
        isApplyInProgress: Boolean,
        listState: KeyboardTheme
    ) : this(0, screenState, graph, draftEntry, imeGraph, isApplyInProgress, listState)

    /**
     * Mode 1: the parameter order differs from the private constructor's; pendingInputs goes to
     * helper and pendingRemovals to listState.
     */
    constructor(
        screenState: ImeGraph,
        isExpanded: Boolean,
        pendingInputs: List<*>,
        graph: MutableState<*>,
        imeGraph: MutableState<*>,
        pendingRemovals: MutableState<*>
    ) : this(1, screenState, graph, pendingInputs, imeGraph, isExpanded, pendingRemovals)

    override fun invoke(listScope: LazyListScope) {
        when (mode) {
            0 -> {
                listScope.item {
                    ImeSettingsHeader(screenState, graph, helper as Language, imeGraph as FontFamily, isExpanded)
                }
                listScope.item {
                    ImeSettingsBody(screenState, graph, listState as KeyboardTheme, imeGraph as FontFamily)
                }
                listScope.item {
                    // The two ImeSettingsRow items differ only in the trailing index, 0 and then
                    // 1.
                    ImeSettingsRow(screenState, graph, 0)
                }
                listScope.item {
                    ImeSettingsRow(screenState, graph, 1)
                }
                listScope.item {
                    ImeSettingsFooter(screenState, graph, imeGraph as FontFamily, isExpanded)
                }
            }
            else -> {
                listScope.item {
                    ImeLanguageHeader(screenState)
                }
                listScope.item {
                    ImeLanguageToggle(isExpanded, screenState)
                }
                listScope.item {
                    ImeLanguageList(
                        helper as List<*>,
                        isExpanded,
                        screenState,
                        graph,
                        imeGraph as MutableState<*>,
                        listState as MutableState<*>
                    )
                }
            }
        }
    }
}
