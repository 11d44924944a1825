package app.ui3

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

/** 语音时长余额、套餐与支付方式 */
@Composable
fun quoteSheetContent(
    payload: VoiceDurationBalance?,
    options: VoiceDurationCatalog?,
    selected: String?,
    onSelect: () -> Unit,
    onDismiss: (VoiceDurationPack, String) -> Unit,
    enabled: Boolean,
) {
    // Balance cards appear only when a balance is given. The free-use card appears only when more
    // than zero uses remain.
    if (payload != null) {
        val title = stringResource(R.string.voice_duration_balance, payload.usedSeconds, payload.availableSeconds)
        val detail = payload.maxResultChars?.let { stringResource(R.string.quote_max_result_chars, it) }
        ActionCard(title = title, detail = detail)
        val freeRemaining = payload.freeUtterancesRemaining
        if (freeRemaining > 0) {
            ActionCard(title = stringResource(R.string.quote_free_first, freeRemaining))
        }
    }

    // The pack is the catalog entry whose skuId matches the balance's. With no balance, only a
    // pack whose skuId is null can match.
    val pack = options?.packs?.firstOrNull { it.skuId == payload?.skuId }
    // A pending selection outranks every other state. The loading card shows it as detail, and a
    // tap calls onSelect.
    if (selected != null) {
        ActionCard(title = stringResource(R.string.quote_loading), detail = selected, action = onSelect)
    } else if (options == null) {
        ActionCard(title = stringResource(R.string.quote_paid_hint_fallback))
    } else if (pack != null && options.methods.isNotEmpty()) {
        ActionCard(
            title = stringResource(R.string.quote_default_card, pack.seconds, getLanguageTitleResId(pack.cents))
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceM),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceS),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            for (method in options.methods) {
                // Any method other than "wechat" gets the generic label.
                val label = stringResource(if (method == "wechat") R.string.pay_wechat else R.string.pay_default)
                // Keyed on onDismiss, pack and method, so each button keeps a stable handler that
                // is rebuilt only when one of them changes.
                val onClick = remember(onDismiss, pack, method) { { onDismiss(pack, method) } }
                PrimaryButton(label, onClick, Modifier.weight(1f), enabled = enabled)
            }
        }
    } else {
        ActionCard(title = stringResource(R.string.quote_no_options))
    }
}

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
        val onEdit = remember(graph) { { item: Any, value: Any -> graph.updateCandidate(item, value) } }
        val onDelete = remember(graph) { { item: Any -> graph.applyCandidateDeletion(item) } }
        // Keyed on items, so a reorder always applies to the list currently shown.
        val onReorder = remember(graph, items) { { from: Int, to: Int -> graph.applyCandidateOrder(items, from, to) } }
        CandidateList(items, !enabled, onSelect, onEdit, onDelete, onReorder)
    }
}
