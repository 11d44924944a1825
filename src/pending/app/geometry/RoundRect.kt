/*
 * Immutable rounded rectangle made of four float edges plus one Long per corner radius. Equality
 * and hashing treat every field as a value. Edges are compared with Float.compareTo and radii with
 * CornerRadii.same. toString prints a compact form when all corners match. Only width and height
 * are derived, and there are no geometry operations.
 */
package app.geometry

import app.keyboard.util.AppUtils
import app.keyboard.ui.KeyboardComposables

class RoundRect(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val topLeftCornerRadius: Long,
    val topRightCornerRadius: Long,
    val bottomRightCornerRadius: Long,
    val bottomLeftCornerRadius: Long
) {
    val width: Float
        get() = right - left

    val height: Float
        get() = bottom - top

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RoundRect) return false
        if (left.compareTo(other.left) != 0) return false
        if (top.compareTo(other.top) != 0) return false
        if (right.compareTo(other.right) != 0) return false
        if (bottom.compareTo(other.bottom) != 0) return false
        if (!CornerRadii.same(topLeftCornerRadius, other.topLeftCornerRadius)) return false
        if (!CornerRadii.same(topRightCornerRadius, other.topRightCornerRadius)) return false
        if (!CornerRadii.same(bottomRightCornerRadius, other.bottomRightCornerRadius)) return false
        if (!CornerRadii.same(bottomLeftCornerRadius, other.bottomLeftCornerRadius)) return false
        return true
    }

    /**
     * Folds the four edges and then the four radii with factor 31, in the same order that equals
     * checks them.
     */
    override fun hashCode(): Int {
        var result = left.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + right.hashCode()
        result = 31 * result + bottom.hashCode()
        result = 31 * result + topLeftCornerRadius.hashCode()
        result = 31 * result + topRightCornerRadius.hashCode()
        result = 31 * result + bottomRightCornerRadius.hashCode()
        return 31 * result + bottomLeftCornerRadius.hashCode()
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("RoundRect(")
        // Edges appear after "rect=" in left, top, right, bottom order, each formatted by
        // AppUtils.formatFloat.
        sb.append(
            "rect=${AppUtils.formatFloat(
                left
            )}, ${AppUtils.formatFloat(top)}, ${AppUtils.formatFloat(right)}, ${
                AppUtils.formatFloat(bottom)
            }"
        )
        // The chain of pairwise CornerRadii.same checks selects the uniform case only when every
        // neighbouring pair of corners matches.
        if (CornerRadii.same(topLeftCornerRadius, topRightCornerRadius) &&
            CornerRadii.same(topRightCornerRadius, bottomRightCornerRadius) &&
            CornerRadii.same(bottomRightCornerRadius, bottomLeftCornerRadius)
        ) {
            // Uniform corners print a single radius when CornerRadii.x and CornerRadii.y of the
            // top-left corner are equal; otherwise they print x= and y= taken from that corner.
            if (CornerRadii.x(topLeftCornerRadius) == CornerRadii.y(topLeftCornerRadius)) {
                sb.append(", radius=${AppUtils.formatFloat(CornerRadii.x(topLeftCornerRadius))}")
            } else {
                sb.append(
                    ", x=${AppUtils.formatFloat(CornerRadii.x(topLeftCornerRadius))}, y=${
                        AppUtils.formatFloat(
                            CornerRadii.y(topLeftCornerRadius)
                        )
                    }"
                )
            }
        } else {
            // Mixed corners print each corner by name through CornerRadii.describe, going
            // clockwise from top-left.
            sb.append(
                ", topLeft=${CornerRadii.describe(topLeftCornerRadius)}, topRight=${
                    CornerRadii.describe(
                        topRightCornerRadius
                    )
                }, bottomRight=${CornerRadii.describe(bottomRightCornerRadius)}, bottomLeft=${
                    CornerRadii.describe(
                        bottomLeftCornerRadius
                    )
                }"
            )
        }
        sb.append(')')
        return sb.toString()
    }

    companion object {
        init {
            val zero = CornerRadii.zero
            KeyboardComposables.packFloatPair(CornerRadii.x(zero), CornerRadii.y(zero))
        }
    }
}
