package app.compose

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable

/**
 * Content of a constraints box: shows all items in a single row when they fit the available
 * width, otherwise in a grid with as many columns as fit.
 */
class ChatTask(
    val items: List<Any?>,
    val fontScale: Float,
    val currentValue: Any?,
    val onValueChange: (Any?) -> Unit,
    val parentChanged: Int
) : @Composable (BoxWithConstraintsScope) -> Unit {
    @Composable
    override fun invoke(scope: BoxWithConstraintsScope) {
        // The items are the (value, label) pairs of the choices.
        @Suppress("UNCHECKED_CAST")
        val choices = items as List<Pair<Any?, String>>
        val size = items.size
        // Width left after the border plus 3 on each side. Only the single-row test uses this
        // narrowed width; the grid column count uses the full width.
        val available = scope.maxWidth.value - (Dimens.borderWidth.value + 3.0f) * 2
        val fittingCount = columnCount(available, fontScale, 12.0f, 3.0f, size)
        val total = items.size
        if (fittingCount == total) {
            choiceRows(choices, currentValue, total, onValueChange)
        } else {
            val gridSize = items.size
            val columnCount = columnCount(scope.maxWidth.value, fontScale, 20.0f, 8.0f, gridSize)
            choiceRows(choices, currentValue, columnCount, onValueChange)
        }
    }
}
