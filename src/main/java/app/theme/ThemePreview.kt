package app.theme

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import ime.bar.KeyboardTheme

/**
 * A small picture of a keyboard in [theme]'s colors: the candidate strip on top, then three rows
 * of keys on the keyboard's background, the last row's ends in the function key color.
 */
fun DrawScope.drawThemePreview(theme: KeyboardTheme) {
    drawRect(Color(theme.background))
    val strip = size.height * 0.22f
    drawRect(Color(theme.candidateBackground), size = Size(size.width, strip))
    drawRect(Color(theme.candidateDivider), topLeft = Offset(0f, strip - 1f), size = Size(size.width, 1f))
    val rows = 3
    val columns = 10
    val gap = size.width * 0.012f
    val rowHeight = (size.height - strip - gap) / rows
    val keyWidth = (size.width - gap) / columns
    val radius = CornerRadius(gap * 1.5f, gap * 1.5f)
    for (row in 0 until rows) {
        for (column in 0 until columns) {
            val function = row == rows - 1 && (column == 0 || column == columns - 1)
            val left = column * keyWidth + gap
            val top = strip + row * rowHeight + gap
            drawRoundRect(
                color = Color(if (function) theme.keyFillFunction else theme.keyFill),
                topLeft = Offset(left, top),
                size = Size(keyWidth - gap, rowHeight - gap),
                cornerRadius = radius,
            )
        }
    }
}
