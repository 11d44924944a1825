package app.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ime.bar.KeyboardTheme

/**
 * The candidate bar as the keyboard draws it in [theme]'s colors, showing [samples] at [scale]
 * times the bar's text size in [fontFamily], under the language's [label].
 */
@Composable
fun StackedContentPreviewCandidate(
    theme: KeyboardTheme,
    samples: List<String>,
    scale: Float,
    modifier: Modifier?,
    fontFamily: FontFamily?,
    label: String,
) {
    Column(modifier ?: Modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(theme.candidateBackground), RoundedCornerShape(8.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            samples.forEachIndexed { index, word ->
                // The first candidate is the one space would commit, drawn in the full text color.
                Text(
                    word,
                    color = Color(if (index == 0) theme.candidateText else theme.candidateTextDim),
                    fontSize = (18 * scale).sp,
                    fontFamily = fontFamily,
                )
            }
        }
    }
}
