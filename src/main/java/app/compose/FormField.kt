/*
 * Lays out a full-width field as an optional primary line above a row that holds the secondary
 * text followed by a thin primary-coloured bar. Selection raises the minimum height from 46.dp to
 * 104.dp, is passed to each FieldText, and hides the bar.
 */
package app.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

@Composable
private fun FormField(
    primaryText: String?,
    secondaryText: String,
    selected: Boolean,
    showDivider: Boolean,
    fontFamily: FontFamily?,
) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = if (selected) 104.dp else 46.dp)
                .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // A null primaryText drops the top line entirely, leaving the Column with one child and no
        // 4.dp gap.
        if (primaryText != null) {
            // The last argument differs between the two calls: true here with onSurfaceVariant,
            // and false for the secondary line with onSurface.
            FieldText(primaryText, fontFamily, selected, MaterialTheme.colorScheme.onSurfaceVariant, true)
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            FieldText(secondaryText, fontFamily, selected, MaterialTheme.colorScheme.onSurface, false)

            // Thin vertical bar after the text
            if (showDivider && !selected) {
                // The bar is drawn only when showDivider is true and selected is false. It sits
                // 2.dp after the text and is 1.5.dp by 16.dp, kept vertically centred on the
                // secondary text by the Row's alignment.
                Spacer(modifier = Modifier.width(2.dp))
                Box(
                    modifier =
                        Modifier
                            .width(1.5.dp)
                            .height(16.dp)
                            .background(MaterialTheme.colorScheme.primary, RectangleShape),
                )
            }
        }
    }
}
