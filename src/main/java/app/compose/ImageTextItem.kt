/*
 * Shows a label with an optional leading icon, or a spinner in place of both while loading,
 * centred in a padded Box. The enabled and compactText flags only change the vertical padding and
 * whether the label may wrap. textColor tints the spinner and the label but is not passed to Icon.
 */
package app.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

@Composable
private fun ImageTextItem(
    label: String,
    icon: Painter?,
    loading: Boolean,
    enabled: Boolean,
    compactText: Boolean,
    textColor: Color,
) {
    val typography = MaterialTheme.typography

    Box(
        modifier =
            Modifier.padding(
                horizontal = ITEM_HORIZONTAL_PADDING,
                vertical = if (enabled) ITEM_SPACING else if (compactText) ITEM_COMPACT_PADDING else 0.dp,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // While loading, the spinner replaces both icon and label, with the same ITEM_ICON_SIZE as
        // the icon and a 2.dp stroke.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(ITEM_ICON_SIZE),
                color = textColor,
                strokeWidth = 2.dp,
            )
        } else {
            Row(
                horizontalArrangement = Arrangement.spacedBy(ITEM_SPACING),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (icon != null) {
                    Icon(
                        painter = icon,
                        contentDescription = null,
                        modifier = Modifier.size(ITEM_ICON_SIZE),
                    )
                }
                // compactText raises the line limit to Int.MAX_VALUE so the label may wrap within
                // 160.dp, while other items stay on one line.
                renderText(
                    text = label,
                    color = textColor,
                    style = typography.labelLarge,
                    maxWidth = 160.dp,
                    maxLines = if (compactText) Int.MAX_VALUE else 1,
                )
            }
        }
    }
}
