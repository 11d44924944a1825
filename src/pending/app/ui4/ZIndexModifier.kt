/*
 * Holds a mutable zIndex. Its override passes the constraints to measurable's a and gives W the
 * result's d and e with a placement block that reads zIndex when the block runs.
 */
package app.ui4

import s0.E
import s0.G_2
import s0.H_2
import s0.O_2
import u0.w_2

internal class ZIndexModifier : Node(), w_2 {
    var zIndex = 0f

    override fun H_2.f(measurable: E, constraints: Long): G_2 {
        val placeable: O_2 = measurable.a(constraints)
        return W(placeable.d, placeable.e, emptyMap()) {
            place(placeable, 0, 0, zIndex)
        }
    }

    override fun toString(): String = "ZIndexModifier(zIndex=$zIndex)"
}
