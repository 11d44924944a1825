/*
 * Pairs a view with its enlarged hit rectangle and its unenlarged position, both in parent
 * coordinates.
 */
package ai.panel

import android.graphics.Rect
import android.view.View

data class TouchTarget(
    val view: View,
    val bounds: Rect,
    val left: Int,
    val top: Int
) {
    override fun toString(): String =
        "Entry(view=$view, bounds=$bounds, left=$left, top=$top)"
}
