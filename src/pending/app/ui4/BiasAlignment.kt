/*
 * Positions content of a given size inside a space by scaling the centered offset by (1 + bias) on
 * each axis. The horizontal bias is negated for any direction other than Ltr.
 */
package app.ui4

import app.ui.unit.LayoutDirection

internal data class BiasAlignment(
    val horizontalBias: Float,
    val verticalBias: Float
) : Alignment {

    override fun align(size: IntSize, space: IntSize, layoutDirection: LayoutDirection): IntOffset {
        val centerX = (space.width - size.width).toFloat() / 2f
        val centerY = (space.height - size.height).toFloat() / 2f
        val resolvedHorizontalBias = if (layoutDirection == LayoutDirection.Ltr) {
            horizontalBias
        } else {
            horizontalBias * -1
        }
        val x = centerX * (1 + resolvedHorizontalBias)
        val y = centerY * (1 + verticalBias)
        // For example, with width space 100 and size 20, the center is 40: bias -1 gives 0, 0
        // gives 40 and 1 gives 80, while Rtl with bias -1 gives 80.
        return IntOffset(Math.round(x), Math.round(y))
    }

    override fun toString() =
        "BiasAlignment(horizontalBias=$horizontalBias, verticalBias=$verticalBias)"
}
