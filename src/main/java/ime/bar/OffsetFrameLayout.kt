/*
 * Sizes itself around its first child, which sits topOffsetProvider's value below the top padding.
 * The other children are placed vertically at offsets from childOffsets, each checked to lie
 * between 0 and that top offset. Both measure and layout query childOffsets, so it should give the
 * same values within one pass. Children keep the horizontal positions FrameLayout assigns.
 */
package ime.bar

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

/** A [FrameLayout] whose first child starts [topOffsetProvider]'s value below the top padding
 *  and whose other children start at the offset [childOffsets] gives for each of them. */
class OffsetFrameLayout(
    context: Context,
    private val topOffsetProvider: () -> Int,
    private val childOffsets: (View) -> Int,
) : FrameLayout(context) {
    private var topOffset = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val first = getChildAt(0)
        topOffset = topOffsetProvider()
        check(topOffset >= 0)
        // The offset is passed as used height, so the first child gets only the remaining height.
        measureChildWithMargins(first, widthMeasureSpec, 0, heightMeasureSpec, topOffset)
        val lp = first.layoutParams as LayoutParams
        val height =
            paddingTop + topOffset + first.measuredHeight + paddingBottom + lp.topMargin + lp.bottomMargin
        setMeasuredDimension(
            paddingLeft + first.measuredWidth + paddingRight + lp.leftMargin + lp.rightMargin,
            height,
        )
        // The other children are measured against an exact height equal to this frame's own, less
        // their offset.
        val childWidthSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val offset = if (child === getChildAt(0)) topOffset else childOffsets(child)
            check(offset in 0..topOffset)
            measureChildWithMargins(child, widthMeasureSpec, 0, childWidthSpec, offset)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // FrameLayout positions every child first, and only the vertical position is then
        // replaced.
        super.onLayout(changed, left, top, right, bottom)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as LayoutParams
            val offset =
                (if (child === getChildAt(0)) topOffset else childOffsets(child)) + paddingTop
            val childTop =
                when (lp.gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                    // The child is centered in the space below its offset. With height 200, offset
                    // 50 and a 50px child, the top is 100.
                    Gravity.CENTER_VERTICAL ->
                        offset +
                            (bottom - top - paddingBottom - offset - child.measuredHeight) / 2 +
                            lp.topMargin -
                            lp.bottomMargin
                    // Bottom gravity ignores the offset.
                    Gravity.BOTTOM ->
                        bottom - top - paddingBottom - lp.bottomMargin - child.measuredHeight
                    else -> offset + lp.topMargin // default: TOP
                }
            child.layout(child.left, childTop, child.right, childTop + child.measuredHeight)
        }
    }
}
