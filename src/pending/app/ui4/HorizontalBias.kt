/*
 * Ignores layoutDirection, unlike DirectionalHorizontalBias: bias -1 gives 0 and bias 1 gives
 * space - size in every direction.
 */
package app.ui4

import app.ui.unit.LayoutDirection

/** [HorizontalAlignment] implementation with a constant bias. */
internal data class HorizontalBias(private val bias: Float) : HorizontalAlignment {
    override fun align(size: Int, space: Int, layoutDirection: LayoutDirection): Int {
        val centered = (space - size) / 2f
        return Math.round((1 + bias) * centered)
    }

    override fun toString(): String = "Horizontal(bias=$bias)"
}
