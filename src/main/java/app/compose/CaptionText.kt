/*
 * Renders a one-line caption through renderText in one of two looks, chosen by an integer variant.
 */
package app.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
private fun CaptionText(
    text: String,
    variant: Int,
    color: Color,
) {
    val typography = MaterialTheme.typography
    // Only variant 0 draws labelLarge up to 160.dp wide with no wrapper. Every other value,
    // negative ones included, falls through to labelMedium capped at 120.dp inside a Box padded by
    // ITEM_SPACING and ITEM_VERTICAL_PADDING.
    if (variant == 0) {
        renderText(
            text = text,
            color = color,
            style = typography.labelLarge,
            maxWidth = 160.dp,
            maxLines = 1,
        )
        return
    }
    Box(modifier = Modifier.padding(horizontal = ITEM_SPACING, vertical = ITEM_VERTICAL_PADDING)) {
        renderText(
            text = text,
            color = color,
            style = typography.labelMedium,
            maxWidth = 120.dp,
            maxLines = 1,
        )
    }
}
