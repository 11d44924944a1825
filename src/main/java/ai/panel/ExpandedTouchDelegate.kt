/*
 * Enlarges the hit area of small views inside a parent to at least 48dp and forwards touches in
 * that area to the view. Rectangles are computed once, at construction, from the current layout,
 * so the delegate must be built after layout and rebuilt when positions change. A down event picks
 * the target, and later events of that gesture go to it until up or cancel.
 */
package ai.panel

import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import kotlin.math.max
import kotlin.math.min

class ExpandedTouchDelegate(
    private val parent: ViewGroup,
    views: List<View>
) : TouchDelegate(Rect(), parent) {
    private val targets: List<TouchTarget>
    private var activeTarget: TouchTarget? = null
    private val touchSlop: Int = (48 * parent.resources.displayMetrics.density).toInt()

    init {
        // Grow each visible, enabled view's hit area to at least touchSlop, in parent coordinates.
        targets = views.mapNotNull { view ->
            if (view.visibility != View.VISIBLE || !view.isEnabled) return@mapNotNull null

            var left = view.left
            var top = view.top
            var current = view.parent
            // Adds each ancestor's offset minus its scroll to turn the view's position into parent
            // coordinates; views not under parent are dropped.
            while (current is View && current !== parent) {
                left += current.left - current.scrollX
                top += current.top - current.scrollY
                current = current.parent
            }
            if (current !== parent) return@mapNotNull null

            // A 24x24 view at (100, 10) gets 12 of slop per side, giving (88, 0, 136, 46) once the
            // top is clamped to 0.
            val verticalSlop = max(0, (touchSlop - view.height) / 2)
            val horizontalSlop = max(0, (touchSlop - view.width) / 2)
            TouchTarget(
                view = view,
                bounds = Rect(
                    max(0, left - horizontalSlop),
                    max(0, top - verticalSlop),
                    min(parent.width, left + view.width + horizontalSlop),
                    min(parent.height, top + view.height + verticalSlop)
                ),
                left = left,
                top = top
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (targets.isEmpty()) return false
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Targets are tested in list order, so the first of several overlapping rectangles
            // wins.
            activeTarget = targets.firstOrNull { it.bounds.contains(event.x.toInt(), event.y.toInt()) }
        }

        val target = activeTarget ?: return false
        val view = targets.first { it.view === target.view }
        // The finally restores the original coordinates, so the caller sees the event unchanged
        // even if dispatch throws.
        event.offsetLocation((-view.left).toFloat(), (-view.top).toFloat())
        val handled = try {
            view.view.dispatchTouchEvent(event)
        } finally {
            event.offsetLocation(view.left.toFloat(), view.top.toFloat())
        }
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            activeTarget = null
        }
        return handled
    }
}
