/*
 * Brush with an unspecified color, no shader and a given alpha; the value argument is not kept.
 */
package app.style

import app.config.ColorValues

class BrushStyle(value: Any?, override val alpha: Float) : Brush {
    override val color: Long = ColorValues.Unspecified
    override val shader: Any? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BrushStyle) return false
        // Float.compareTo treats NaN as equal to itself and tells 0f from -0f, so alpha alone
        // decides equality.
        return this.alpha.compareTo(other.alpha) == 0
    }

    override fun hashCode(): Int = throw NullPointerException()
    override fun toString(): String {
        return "BrushStyle(value=null, alpha=$alpha)"
    }
}
