/*
 * Shows a voice-time sheet built from an optional balance and an optional catalog. Balance cards
 * come first. After them exactly one of four branches is shown, tested in order: a non-null
 * selected string, a null catalog, a matching pack with payment methods, or else a no-options
 * card. In the pack branch each method gets a button that passes the pack and that method name to
 * onDismiss. ActionCard and PrimaryButton draw every card and button in the sheet.
 */
package app.ui3

// candidateSheetContent (the candidate list of the phrase editor) is still in
// src/pending/app/ui3/CandidateSheetContent.kt.

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.account.VoiceDurationBalance
import app.account.VoiceDurationCatalog
import app.account.VoiceDurationPack
import app.components.SettingsTile
import app.compose.Dimens
import app.ui.AppText
import cn.alsano.ime.R
import ime.ui.compose.ImeUiHelpers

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
    // With a null balance no balance or free-use cards appear, and the pack lookup below compares
    // each skuId against null.
    if (payload != null) {
        val title = stringResource(R.string.voice_duration_balance, payload.usedSeconds, payload.availableSeconds)
        // A null maxResultChars leaves the balance card without a detail line.
        val detail = payload.maxResultChars?.let { stringResource(R.string.quote_max_result_chars, it) }
        ActionCard(title = title, detail = detail)
        val freeRemaining = payload.freeUtterancesRemaining
        // The free-first card shows only for a positive count, so zero or a negative count hides
        // it.
        if (freeRemaining > 0) {
            ActionCard(title = stringResource(R.string.quote_free_first, freeRemaining))
        }
    }

    // The first pack whose skuId equals the balance's skuId is used, and any later pack with the
    // same skuId is ignored.
    val pack = options?.packs?.firstOrNull { it.skuId == payload?.skuId }
    // Branch order matters here: a non-null selected hides the catalog even when options exist,
    // and its text becomes the card detail.
    if (selected != null) {
        ActionCard(title = stringResource(R.string.quote_loading), detail = selected, action = onSelect)
    } else if (options == null) {
        ActionCard(title = stringResource(R.string.quote_paid_hint_fallback))
    } else if (pack != null && options.methods.isNotEmpty()) {
        ActionCard(
            title = stringResource(R.string.quote_default_card, pack.seconds, ImeUiHelpers.formatCents(pack.cents))
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.horizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            for (method in options.methods) {
                // Only the exact string "wechat" gets its own label, and every other method name
                // uses the default label.
                val label = stringResource(if (method == "wechat") R.string.pay_wechat else R.string.pay_default)
                // The click lambda is remembered per callback, pack and method, so each button
                // keeps the same onClick across recompositions while those three stay unchanged.
                val onClick = remember(onDismiss, pack, method) { { onDismiss(pack, method) } }
                // Equal weights split the row evenly, so with two methods each button takes half
                // of the width left after the spacing.
                PrimaryButton(label, onClick, Modifier.weight(1f), enabled = enabled)
            }
        }
    } else {
        ActionCard(title = stringResource(R.string.quote_no_options))
    }
}

/** A card of the voice-time sheet: a title, an optional detail, and an optional tap [action]. */
@Composable
internal fun ActionCard(title: String, detail: String? = null, action: (() -> Unit)? = null) {
    // Only a card given an action is clickable, and without one a tap does nothing.
    SettingsTile(modifier = if (action != null) Modifier.clickable(onClick = action) else Modifier) {
        AppText(title, style = MaterialTheme.typography.bodyLarge)
        if (detail != null) {
            AppText(detail, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
internal fun PrimaryButton(label: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    Button(onClick = onClick, modifier = modifier, enabled = enabled) { Text(label) }
}
