package app.compose

import android.graphics.Paint
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import java.text.BreakIterator
import java.util.Locale

/**
 * Maps a touch to a cursor position: x picks a column, and y picks the nearest character boundary
 * inside it.
 */
class DigitMap(
    private val inset: Float,
    private val columnPitch: Float,
    private val columns: List<VerticalTextColumn>,
    private val value: TextFieldValue,
    private val paint: Paint,
    private val requester: FocusRequester,
    private val onValueChange: (TextFieldValue) -> Unit,
) : (Offset) -> Unit {

    // Picks the column under the touched x and moves the cursor to the character boundary nearest the touched y.
    override fun invoke(position: Offset) {
        // Truncates toward zero. Example: padding 8, width 20, x 50 gives 42/20 = 2.1, so column
        // 2.
        val columnIndex = ((position.x - inset) / columnPitch).toInt()
        // The upper bound never drops below 0, so an empty list still gets a valid range. With no
        // column, start equals end, so the cursor goes to offset 0.
        val column = columns.getOrNull(columnIndex.coerceIn(0, (columns.size - 1).coerceAtLeast(0)))
            ?: VerticalTextColumn(0, 0)
        // A touch above the padding counts as y 0.
        val y = (position.y - inset).coerceAtLeast(0.0f)
        val text = value.text
        var offset = column.start
        val end = column.end
        if (offset != end) {
            // Character-instance boundaries keep the cursor from landing inside a multi-char
            // character.
            val breakIterator = BreakIterator.getCharacterInstance(Locale.ROOT)
            breakIterator.setText(text)
            // The column start is treated as lying at y 0. A later boundary replaces it only if it
            // is strictly closer, so ties keep the earlier offset.
            var bestDistance = Math.abs(y)
            // Stops at BreakIterator.DONE (-1) or at the first boundary past the column end.
            var following = breakIterator.following(offset)
            while (following != BreakIterator.DONE && following <= end) {
                val distance = Math.abs(ComposingStateCompanion.measureRunAdvance(text, column, following, paint) - y)
                if (distance < bestDistance) {
                    offset = following
                    bestDistance = distance
                }
                following = breakIterator.next()
            }
        }
        requester.requestFocus()
        // Collapses the selection to a caret at the chosen offset.
        onValueChange(value.copy(selection = TextRange(offset, offset)))
    }
}
