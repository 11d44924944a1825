/*
 * Renders one of two payment-screen items, chosen by which public constructor built it: a centered
 * confirmation block with a badge, a title, a line formatted with the payload and an optional
 * outlined button, or a plain text row with the payload and an optional secondary amount. Both
 * public constructors pass through one private constructor that stores a kind tag and an untyped
 * extra slot. Content() branches on that tag and casts the slot back to a callback or to an amount
 * string.
 */
package app.ui3

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.paper.IconBadge
import app.paper.PaperButton
import app.text.PaperText
import app.theme.ButtonVariant
import app.theme.Spacing

/**
 * kind is 0 for the callback form and 1 for the amount form, and extra holds whichever value that
 * form carries, so the casts in Content depend on kind and extra staying paired.
 */
class PayOptionRow private constructor(
    private val kind: Int,
    private val payload: String,
    private val extra: Any?,
    private val selected: Boolean
) {
    /**
     * In this form selected is not a highlight; Content passes it to the button as its loading
     * flag.
     */
    constructor(onAction: (() -> Unit)?, payload: String, selected: Boolean) : this(0, payload, onAction, selected)

    constructor(payload: String, amount: String?, selected: Boolean) : this(1, payload, amount, selected)

    @Composable
    fun Content() {
        if (kind == 0) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.large),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                IconBadge(size = 64.dp, color = MaterialTheme.colorScheme.primaryContainer) {
                    Icon(Icons.Rounded.CheckCircle, contentDescription = null)
                }
                Spacer(Modifier.height(Spacing.large))
                PaperText(stringResource(2131427452), style = MaterialTheme.typography.titleLarge, maxWidth = 200.dp)
                Spacer(Modifier.height(4.dp))
                PaperText(
                    stringResource(2131427339, payload),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    maxWidth = 170.dp
                )
                // The unchecked cast holds only because kind 0 comes solely from the callback
                // constructor; a null callback omits both the spacer and the button.
                @Suppress("UNCHECKED_CAST")
                val onAction = extra as (() -> Unit)?
                if (onAction != null) {
                    Spacer(Modifier.height(Spacing.medium))
                    PaperButton(
                        text = stringResource(2131428241),
                        onClick = onAction,
                        variant = ButtonVariant.OUTLINE,
                        loading = selected,
                        fullWidth = true
                    )
                }
            }
            // Without this return the kind 0 block would also fall through into the text-row
            // rendering below.
            return
        }
        // In the row form, selected only changes the payload colour between primary and onSurface.
        val color2 = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
        PaperText(payload, color = color2, style = MaterialTheme.typography.bodyLarge)
        // A null amount renders the payload line alone.
        val amount = extra as String?
        if (amount != null) {
            PaperText(amount, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
