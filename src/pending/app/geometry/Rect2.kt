/*
 * Immutable float rectangle given by its edges, with translation, hit testing, intersection and
 * overlap checks. Points and offsets arrive as Long values, which are passed to LatinHandler.x and
 * LatinHandler.y.
 */
package app.geometry

import app.ui5.ComposeUiUtils
import app.keyboard.util.AppUtils
import kotlin.math.max
import kotlin.math.min

class Rect2(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
) {
    val width: Float
        get() = right - left

    val height: Float
        get() = bottom - top

    /**
     * For Rect2(0, 0, 10, 4), the values packed are 5 and 2, the midpoint.
     */
    val center: Long
        get() = ComposeUiUtils.packFloats(left + width / 2.0f, top + height / 2.0f)

    fun translate(dx: Float, dy: Float): Rect2 {
        return Rect2(left + dx, top + dy, right + dx, bottom + dy)
    }

    fun translateBy(offset: Long): Rect2 {
        return Rect2(
            left + LatinHandler.x(offset),
            top + LatinHandler.y(offset),
            right + LatinHandler.x(offset),
            bottom + LatinHandler.y(offset)
        )
    }

    fun contains(offset: Long): Boolean {
        val x = LatinHandler.x(offset)
        val y = LatinHandler.y(offset)
        // Left and top edges are inclusive, right and bottom exclusive, so x = 10 lies outside a
        // rectangle whose right edge is 10.
        return x >= left && x < right && y >= top && y < bottom
    }

    /**
     * Disjoint inputs are not clamped: (0,0,2,2) with (3,0,5,2) gives left 3 beyond right 2, which
     * isEmpty reports as empty.
     */
    fun intersect(other: Rect2): Rect2 {
        return Rect2(
            max(left, other.left),
            max(top, other.top),
            min(right, other.right),
            min(bottom, other.bottom)
        )
    }

    fun overlaps(other: Rect2): Boolean {
        // Rectangles that only share an edge do not overlap.
        return !(right <= other.left || other.right <= left || bottom <= other.top || other.bottom <= top)
    }

    val isEmpty: Boolean
        get() = left >= right || top >= bottom

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Rect2) return false
        // Float.compareTo makes NaN equal to NaN and 0.0f differ from -0.0f, which matches the
        // bit-based Float hashCode.
        if (left.compareTo(other.left) != 0) return false
        if (top.compareTo(other.top) != 0) return false
        if (right.compareTo(other.right) != 0) return false
        return bottom.compareTo(other.bottom) == 0
    }

    override fun hashCode(): Int {
        var result = left.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + right.hashCode()
        return 31 * result + bottom.hashCode()
    }

    override fun toString(): String {
        return "Rect.fromLTRB(${AppUtils.formatFloat(left)}, ${AppUtils.formatFloat(top)}, ${
            AppUtils.formatFloat(
                right
            )
        }, ${AppUtils.formatFloat(bottom)})"
    }

    companion object {
        val ZERO = Rect2(0.0f, 0.0f, 0.0f, 0.0f)
    }
}
