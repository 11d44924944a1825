package app.ui3

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import app.ui5.ComposeUiUtils
import app.compose.StatusTone
import app.ezn.EznCrypto
import app.network.StatusText

class StatusLabelContent(
    val item: PackRow,
    val danger: Boolean,
    val primary: Boolean,
) : @Composable (FlowRowScope) -> Unit {

    @Composable
    override fun invoke(scope: FlowRowScope) {
        // The name is always shown. At most one status follows it, and with neither flag set the
        // name stands alone.
        ComposeUiUtils.renderText(
            text = item.name,
            style = MaterialTheme.typography.bodyLarge,
        )

        // The danger status takes precedence over the primary one
        when {
            danger -> {
                StatusText(
                    EznCrypto.getStringResource(app.res.R.string.pack_local_damaged),
                    tone = StatusTone.DANGER,
                )
            }
            primary -> {
                StatusText(
                    EznCrypto.getStringResource(app.res.R.string.pack_default),
                    tone = StatusTone.PRIMARY,
                )
            }
            else -> {
            }
        }
    }
}
