/*
 * Wraps text to a pixel width and shows it as stacked groups of lines, each group drawn by
 * renderTextBlock and spaced 20.dp apart. The available width decides how many lines share a
 * group. The wrap width is the larger of a minimum and the widest single word.
 */
package app.compose

import android.graphics.Paint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ime.TextLayoutUtils
import kotlin.math.floor

@Composable
private fun WrappedText(
    text: String,
    color: Color,
    minLineWidthDp: Dp,
    paint: Paint,
    density: Density,
    fontSizeSp: Float,
) {
    BoxWithConstraints {
        // With 300px available and fontSizeSp 16, floor(300 / 23.2) = 12 lines fit per group, and
        // a zero width still yields 1.
        val availablePx = with(density) { maxWidth.toPx() }
        // Number of lines that fit side by side in one group
        val linesPerGroup = floor(availablePx / (1.45f * fontSizeSp)).toInt().coerceAtLeast(1)
        val minWidthPx = with(density) { minLineWidthDp.toPx() }
        // The wrap width is never narrower than the widest word; for example, a 100px minimum and
        // a 140px word give 140px.
        val contentWidthPx = maxOf(
            minWidthPx,
            TextLayoutUtils.maxWordWidth(text, paint::measureText),
        )
        // Wrapping is remembered per text, width and font size. paint is not a key, so a paint
        // change alone does not rewrap.
        val lines = remember(text, contentWidthPx, fontSizeSp) {
            TextLayoutUtils.wrapText(text, contentWidthPx, paint::measureText)
        }
        val width = with(density) { contentWidthPx.toDp() }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // chunked leaves a shorter final group when the line count is not a multiple of
            // linesPerGroup.
            for (item in lines.chunked(linesPerGroup)) {
                renderTextBlock(text = item.joinToString("\n"), width = width, color = color)
            }
        }
    }
}
