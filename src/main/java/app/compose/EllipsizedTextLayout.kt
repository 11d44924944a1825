/*
 * Measures text for vertical display and places no children. It wraps the text with
 * splitLinesByWidth, caps the line count, ellipsizes the last kept line, and writes lines, line
 * height and extents into the shared TextOutput. Only the measure pass fills output, so anything
 * reading it must run after measurement. Each line's length runs along the vertical axis, so
 * widths and heights are swapped against the constraints.
 */
package app.compose

import android.graphics.Paint
import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import app.text.loadTypeface
import kotlin.math.ceil

@Composable
private fun EllipsizedTextLayout(
    paint: Paint,
    maxWidth: Float,
    text: String,
    textSize: Float,
    bold: Boolean,
    maxLines: Int,
    output: TextOutput,
) {
    val context = LocalContext.current
    return Layout(
        content = {},
        measurePolicy =
            MeasurePolicy { _, constraints ->
                paint.typeface = loadTypeface(context)
                paint.textSize = textSize
                paint.isFakeBoldText = bold
                // Lines run along the vertical axis and are placed side by side horizontally
                val widthLimit =
                    if (constraints.maxHeight == Constraints.Infinity) {
                        // Line length is bounded by a finite height constraint, and
                        // coerceAtLeast(1f) keeps a zero or negative maxWidth from giving a zero
                        // wrap width.
                        maxWidth
                    } else {
                        maxWidth.coerceAtMost(constraints.maxHeight.toFloat())
                    }.coerceAtLeast(1f)
                // The line pitch is 1.45 times the text size, so 20px text gives 29px per line.
                val lineHeight = textSize * 1.45f
                val wrapped = splitLinesByWidth(text, paint, widthLimit)
                // Lines stack across the width. A finite maxWidth of 100px with 29px lines fits
                // floor(3.44) = 3 lines, and at least 1 even when it is narrower.
                val maxByHeight =
                    if (constraints.maxWidth == Constraints.Infinity) {
                        Int.MAX_VALUE
                    } else {
                        kotlin.math.floor(constraints.maxWidth / lineHeight).toInt().coerceAtLeast(1)
                    }
                // A maxLines of zero or less counts as 1.
                val maxByLines = minOf(maxLines.coerceAtLeast(1), maxByHeight)
                val rawLines = wrapped.take(minOf(wrapped.size, maxByLines)).toMutableList()

                // An ellipsis is added only when lines were dropped. The last kept line is
                // trimmed, then shortened one character at a time until it plus the ellipsis fits
                // widthLimit. If nothing fits, the line ends as the ellipsis alone.
                if (wrapped.size > rawLines.size && rawLines.isNotEmpty()) {
                    val last = rawLines.size - 1
                    var candidate = rawLines.last().trim()
                    while (candidate.isNotEmpty() && paint.measureText("$candidate…") > widthLimit) {
                        candidate = candidate.dropLast(1)
                    }
                    rawLines[last] = "$candidate…"
                }

                output.lines = rawLines
                output.lineHeight = lineHeight
                // The longest kept line in pixels, or 0 when there are no lines.
                output.width = rawLines.maxOfOrNull(paint::measureText) ?: 0f

                // One line pitch is reserved even with no lines. The line length, capped at
                // widthLimit, becomes the layout height, and the stacked line extent becomes the
                // layout width.
                val measuredHeight = ceil(rawLines.size.coerceAtLeast(1) * lineHeight).toInt()
                val measuredWidth = ceil(minOf(output.width, widthLimit)).toInt().coerceAtLeast(1)
                output.height = constraints.constrainHeight(measuredWidth)
                val width = constraints.constrainWidth(measuredHeight)
                layout(width, output.height) {}
            },
    )
}
