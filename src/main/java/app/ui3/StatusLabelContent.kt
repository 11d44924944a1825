/*
 * Shows a pack row's name followed by at most one status badge. With both flags false, only the
 * name is drawn. The FlowRowScope receiver is never used, so the pieces are simply emitted in
 * order into the flow row.
 */
package app.ui3

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.compose.StatusTone
import app.network.StatusText
import app.ui.AppText
import cn.alsano.ime.R

@OptIn(ExperimentalLayoutApi::class)
class StatusLabelContent(
    val item: PackRow,
    val danger: Boolean,
    val primary: Boolean,
) : @Composable (FlowRowScope) -> Unit {

    @Composable
    override fun invoke(scope: FlowRowScope) {
        AppText(
            text = item.name,
            style = MaterialTheme.typography.bodyLarge,
        )

        // The danger status takes precedence over the primary one
        when {
            // When `danger` and `primary` are both true, only the damaged text appears because
            // this branch is checked first.
            danger -> {
                StatusText(
                    stringResource(R.string.pack_local_damaged),
                    tone = StatusTone.DANGER,
                )
            }
            // The default badge appears only when the pack is not marked as damaged.
            primary -> {
                StatusText(
                    stringResource(R.string.pack_default),
                    tone = StatusTone.PRIMARY,
                )
            }
            else -> {
            }
        }
    }
}
