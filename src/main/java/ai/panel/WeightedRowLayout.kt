/*
 * Lays children out in a single horizontal row, vertically centered, honoring margins and
 * right-to-left direction. Children in expandedChildren share whatever width the fixed children
 * leave, each capped at its natural width. The other children are sized from their layout params.
 * The set is read on every measure, but nothing in this class requests a new layout when it
 * changes.
 */
package ai.panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max
import kotlin.math.min

class WeightedRowLayout(
    context: Context
) : ViewGroup(context) {
    val expandedChildren: LinkedHashSet<View> = LinkedHashSet()

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams =
        MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams): LayoutParams =
        MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams): Boolean =
        p is MarginLayoutParams

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        var requiredWidth = paddingStart + paddingEnd
        val weightedChildren = mutableListOf<View>()
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility == GONE) continue
            val params = child.layoutParams as MarginLayoutParams
            requiredWidth += params.marginStart + params.marginEnd
            // Expanded children are first measured unbounded to learn their natural width; their
            // real width is assigned below.
            if (child in expandedChildren) {
                child.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    params.height(height)
                )
                weightedChildren += child
            } else {
                child.measure(
                    params.widthForMeasure(),
                    params.height(height)
                )
                requiredWidth += child.measuredWidth
            }
        }
        val naturalWidths = weightedChildren.map { it.measuredWidth }
        // If the fixed children overflow, this leaves 0, and the expanded children then get zero
        // width.
        var remainingWidth = max(0, width - requiredWidth)
        val assignedWidths = IntArray(naturalWidths.size)
        // Share the free width among the expanded children; none gets more than its natural width.
        naturalWidths.indices.sortedBy { naturalWidths[it] }.forEachIndexed { order, index ->
            val childWidth = remainingWidth / (naturalWidths.size - order)
            val measuredWidth = min(naturalWidths[index], childWidth)
            assignedWidths[index] = measuredWidth
            remainingWidth -= measuredWidth
        }
        // This second measure fixes each expanded child at its assigned width.
        weightedChildren.forEachIndexed { index, child ->
            child.measure(
                MeasureSpec.makeMeasureSpec(assignedWidths[index], MeasureSpec.EXACTLY),
                (child.layoutParams as MarginLayoutParams).height(height)
            )
        }
        // Takes the spec sizes as given, whatever their mode.
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val isRtl = layoutDirection == LAYOUT_DIRECTION_RTL
        val available = right - left
        var start = paddingStart
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility == GONE) continue
            val params = child.layoutParams as MarginLayoutParams
            val startMargin = params.marginStart
            start += startMargin
            val childTop = (bottom - top - child.measuredHeight) / 2
            // In RTL the running start offset is measured from the right edge, so paddingStart and
            // marginStart fall on the right.
            val childLeft = if (isRtl) available - start - child.measuredWidth else start
            child.layout(
                childLeft,
                childTop,
                childLeft + child.measuredWidth,
                childTop + child.measuredHeight
            )
            start += child.measuredWidth + params.marginEnd
        }
    }

    companion object {
        /**
         * Fixed heights are exact. MATCH_PARENT and WRAP_CONTENT are negative, so both become
         * AT_MOST the row height.
         */
        private fun MarginLayoutParams.height(available: Int): Int =
            if (height >= 0) {
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            } else {
                MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST)
            }

        private fun MarginLayoutParams.widthForMeasure(): Int =
            if (width >= 0) {
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
            } else {
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            }
    }
}
