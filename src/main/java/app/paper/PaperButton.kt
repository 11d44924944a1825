/*
 * Maps a ButtonVariant onto one of the Material 3 button kinds, sharing one label, padding and
 * enabled flag across them, so the variants differ only in their colours and outline.
 */
package app.paper

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.ButtonVariant

/**
 * A button of the paper cards; while [loading] it shows a spinner instead of its text and takes no
 * clicks. A [compact] button has less padding around its text.
 */
@Composable
fun PaperButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: ButtonVariant = ButtonVariant.PRIMARY,
    enabled: Boolean = true,
    loading: Boolean = false,
    fullWidth: Boolean = false,
    compact: Boolean = false,
) {
    val m = if (fullWidth) modifier.fillMaxWidth() else modifier
    // The compact padding (12 dp across, 4 dp down) is tighter than the Material default, making
    // the button lower and narrower around its label.
    val padding = if (compact) PaddingValues(horizontal = 12.dp, vertical = 4.dp) else ButtonDefaults.ContentPadding
    // A loading button is disabled too, so a second tap cannot start the same action again while
    // the spinner runs.
    val active = enabled && !loading
    val label = @Composable {
        if (loading) {
            // The spinner takes LocalContentColor, which the enclosing button sets to its own
            // content colour (the disabled one while loading), so it matches each variant; 18 dp
            // keeps it near one text line high.
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = LocalContentColor.current)
        } else {
            Text(text, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
    when (variant) {
        ButtonVariant.PRIMARY -> Button(onClick = onClick, modifier = m, enabled = active, contentPadding = padding) { label() }
        ButtonVariant.TONAL -> FilledTonalButton(onClick = onClick, modifier = m, enabled = active, contentPadding = padding) { label() }
        ButtonVariant.OUTLINE -> OutlinedButton(onClick = onClick, modifier = m, enabled = active, contentPadding = padding) { label() }
        // DANGER reuses the filled button with the theme's error colours; its disabled colours
        // stay the defaults.
        ButtonVariant.DANGER -> Button(
            onClick = onClick,
            modifier = m,
            enabled = active,
            contentPadding = padding,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.error,
                contentColor = MaterialTheme.colorScheme.onError,
            ),
        ) { label() }
    }
}
