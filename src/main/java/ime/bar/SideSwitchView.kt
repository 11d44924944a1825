/*
 * Draws a narrow strip split at half height into two tap targets. The upper half shows an arrow
 * pointing away from the current handSide, and the lower half shows a double-headed arrow.
 * onTouchEvent records the half a finger went down in through pressedHalf, which onDraw
 * highlights. It fires onSwitchSide for the upper half or onExitOneHand for the lower only when
 * the finger lifts in the same half without having left it. HalvesAccessHelper exposes the same
 * two halves as virtual buttons that call the same callbacks.
 */
package ime.bar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import app.ime.OneHandMode
import cn.alsano.ime.R
import kotlin.math.roundToInt

class SideSwitchView(context: Context) : View(context) {
    private val density = resources.displayMetrics.density
    private val fillPaint = Paint(1)
    private val strokePaint = Paint(1).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val arrowPath = Path()
    /**
     * -1 means no press, 0 the upper half and 1 the lower half.
     */
    private var pressedHalf = -1
    var onSwitchSide: (() -> Unit)? = null
    var onExitOneHand: (() -> Unit)? = null
    var handSide = OneHandMode.LEFT
    var theme: KeyboardTheme = KeyboardTheme.LIGHT
    val touchHelper: HalvesAccessHelper

    init {
        setMinimumWidth((density * 48f).roundToInt())
        touchHelper = HalvesAccessHelper()
        ViewCompat.setAccessibilityDelegate(this, touchHelper)
    }

    /**
     * Returns true without acting; the callbacks fire from onTouchEvent and from the accessibility
     * helper instead.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * Hover events go to the helper first, so explore-by-touch can focus each half.
     */
    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        return touchHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(theme.background)
        val mid = height / 2f
        fillPaint.color = theme.candidateDivider
        canvas.drawRect(
            0f,
            mid - 0.5f * density,
            width.toFloat(),
            mid + 0.5f * density,
            fillPaint
        )
        if (pressedHalf >= 0) {
            fillPaint.color = theme.keyFillFunctionPressed
            val top = if (pressedHalf == 0) 0f else mid
            val bottom = if (pressedHalf == 0) mid else height.toFloat()
            canvas.drawRoundRect(
                4f * density,
                top + 5f * density,
                width - 4f * density,
                bottom - 5f * density,
                8f * density,
                8f * density,
                fillPaint
            )
        }
        strokePaint.color = theme.keyTextSecondary
        strokePaint.strokeWidth = 2f * density
        val centerX = width / 2f
        // centerY is the middle of the upper half and mid + centerY is the middle of the lower
        // half. For height 200, the arrows sit at y 50 and y 150.
        val centerY = mid / 2f
        // LEFT gives +1, which puts the head on the right end; RIGHT mirrors it. The shaft is 20dp
        // long, and each head stroke goes 5dp back and 5dp up or down.
        val direction = if (handSide == OneHandMode.LEFT) 1f else -1f
        val arrowHalfWidth = 10f * density

        canvas.drawLine(
            centerX - direction * arrowHalfWidth,
            centerY,
            centerX + direction * arrowHalfWidth,
            centerY,
            strokePaint
        )
        arrowPath.reset()
        arrowPath.moveTo(centerX + direction * arrowHalfWidth, centerY)
        arrowPath.lineTo(
            centerX + direction * (arrowHalfWidth - 5f * density),
            centerY - 5f * density
        )
        arrowPath.moveTo(centerX + direction * arrowHalfWidth, centerY)
        arrowPath.lineTo(
            centerX + direction * (arrowHalfWidth - 5f * density),
            centerY + 5f * density
        )
        canvas.drawPath(arrowPath, strokePaint)
        // The lower arrow ignores handSide and has 4dp heads at both ends.
        canvas.drawLine(
            width / 2f - 10f * density,
            mid + centerY,
            width / 2f + 10f * density,
            mid + centerY,
            strokePaint
        )
        arrowPath.reset()
        arrowPath.moveTo(width / 2f - 10f * density, mid + centerY)
        arrowPath.lineTo(width / 2f - 6f * density, mid + centerY - 4f * density)
        arrowPath.moveTo(width / 2f - 10f * density, mid + centerY)
        arrowPath.lineTo(width / 2f - 6f * density, mid + centerY + 4f * density)
        arrowPath.moveTo(width / 2f + 10f * density, mid + centerY)
        arrowPath.lineTo(width / 2f + 6f * density, mid + centerY - 4f * density)
        arrowPath.moveTo(width / 2f + 10f * density, mid + centerY)
        arrowPath.lineTo(width / 2f + 6f * density, mid + centerY + 4f * density)
        canvas.drawPath(arrowPath, strokePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A y exactly at height / 2 counts as the lower half.
                pressedHalf = if (event.y < height / 2f) 0 else 1
                invalidate()
            }

            MotionEvent.ACTION_MOVE -> {
                // Leaving the pressed half clears the press for good. Sliding back does not
                // restore it, so the release then fires nothing.
                if ((if (event.y < height / 2f) 0 else 1) != pressedHalf) {
                    pressedHalf = -1
                    invalidate()
                }
            }

            MotionEvent.ACTION_UP -> {
                val half = if (event.y < height / 2f) 0 else 1
                if (half == pressedHalf) {
                    (if (half == 0) onSwitchSide else onExitOneHand)?.invoke()
                    // Called only after a matched release, so click listeners and the platform's
                    // click handling see only completed taps.
                    super.performClick()
                }
                pressedHalf = -1
                invalidate()
            }

            MotionEvent.ACTION_CANCEL -> {
                pressedHalf = -1
                invalidate()
            }
        }
        // Returning true for every event keeps the whole gesture, including ACTION_UP, coming to
        // this view.
        return true
    }

    /** Exposes the two halves as buttons: id 0 switches side, id 1 exits one-hand mode. */
    inner class HalvesAccessHelper : ExploreByTouchHelper(this) {
        override fun getVirtualViewAt(x: Float, y: Float): Int = if (y < height / 2f) 0 else 1

        override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>) {
            virtualViewIds.add(0)
            virtualViewIds.add(1)
        }

        override fun onPopulateNodeForVirtualView(virtualViewId: Int, node: AccessibilityNodeInfoCompat) {
            node.className = "android.widget.Button"
            node.isFocusable = true
            node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK)
            node.contentDescription = context.getString(
                if (virtualViewId == 0) R.string.explore_one_hand_switch_side else R.string.explore_one_hand_exit,
            )
            // middle is an integer, so with height 101 the bounds split at 50 while touches split
            // at 50.5.
            val middle = height / 2
            node.setBoundsInParent(
                if (virtualViewId == 0) Rect(0, 0, width, middle) else Rect(0, middle, width, height),
            )
        }

        override fun onPerformActionForVirtualView(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
            if (action != AccessibilityNodeInfo.ACTION_CLICK) return false
            // An accessibility click fires the callback directly, without touching pressedHalf or
            // calling performClick.
            if (virtualViewId == 0) onSwitchSide?.invoke() else onExitOneHand?.invoke()
            return true
        }
    }
}
