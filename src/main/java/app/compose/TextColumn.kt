/*
 * Draws a list of strings as one full-width row of single-line texts, 22.dp apart and at least
 * 40.dp tall. Each text is coloured from the KeyboardTheme according to its position.
 */
package app.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import ime.bar.KeyboardTheme

@Composable
private fun TextColumn(
    items: List<String>,
    colors: KeyboardTheme,
    selectedIndex: Int,
    style: FontFamily?,
) {
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 40.dp),
        horizontalArrangement = Arrangement.spacedBy(22.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The when checks selectedIndex first, so a selected item 0 gets candidateSelectedStroke.
        // Otherwise index 0 gets candidateText and the rest get keyText. An out-of-range
        // selectedIndex such as -1 just leaves nothing highlighted. Theme values are ints passed
        // to Color(Int) as ARGB.
        items.forEachIndexed { index, item ->
            Text(
                text = item,
                color =
                    when (index) {
                        selectedIndex -> Color(colors.candidateSelectedStroke)
                        0 -> Color(colors.candidateText)
                        else -> Color(colors.keyText)
                    },
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge.copy(fontFamily = style),
            )
        }
    }
}
