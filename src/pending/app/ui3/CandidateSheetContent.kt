/*
 * Renders the candidate items for a sheet, or a hint text when there are none. Selecting an item
 * writes it into selectedState after clearing the list and option states, while edit, delete and
 * reorder go to the engine.
 */
package app.ui3

// quoteSheetContent (voice balance and packs) is in src/main/java/app/ui3/CandidateSheetContent.kt.

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

/** 候选词列表，为空时显示提示 */
@Composable
fun candidateSheetContent(
    items: List<Any>,
    enabled: Boolean,
    graph: LanguageEngine,
    selectedState: MutableState<Any?>,
    listState: MutableState<Any?>,
    optionState: MutableState<Any?>,
) {
    // An empty list shows only the hint, so no callbacks are remembered and CandidateList is not
    // composed.
    if (items.isEmpty()) {
        Text(
            text = stringResource(R.string.candidate_empty),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = Dimens.spaceM, vertical = Dimens.spaceS),
        )
    } else {
        // Clears the list and option state before recording the selection.
        val onSelect = remember {
            { item: Any ->
                listState.value = null
                optionState.value = null
                selectedState.value = item
            }
        }
        // Edit and delete are keyed on graph alone, so they are rebuilt when the engine changes
        // but not when items change.
        val onEdit = remember(graph) { { item: Any, value: Any -> graph.updateCandidate(item, value) } }
        val onDelete = remember(graph) { { item: Any -> graph.applyCandidateDeletion(item) } }
        // Keyed on items, so a reorder always applies to the list currently shown.
        val onReorder = remember(graph, items) { { from: Int, to: Int -> graph.applyCandidateOrder(items, from, to) } }
        // The second argument is the negation of enabled, so enabled true passes false.
        CandidateList(items, !enabled, onSelect, onEdit, onDelete, onReorder)
    }
}
