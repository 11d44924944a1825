/*
 * For example, with space 100, size 20 and bias -1, the center offset is 40.
 */
package app.ui4

import app.ui.unit.LayoutDirection

/** [HorizontalAlignment] implementation with a constant bias, mirrored for non-Ltr layouts. */
internal data class DirectionalHorizontalBias(private val bias: Float) : HorizontalAlignment {
    override fun align(size: Int, space: Int, layoutDirection: LayoutDirection): Int {
        val align = (space - size) / 2f
        // Ltr gives (1 - 1) × 40 = 0; any other direction flips the bias and gives 2 × 40 = 80,
        // the far edge.
        val finalBias = if (layoutDirection == LayoutDirection.Ltr) {
            1 + bias
        } else {
            1 + bias * -1
        }
        return Math.round(finalBias * align)
    }

    override fun toString(): String = "Horizontal(bias=$bias)"
}
