/*
 * Stacks a loading-dots view above an extra row, and gives the content up to 56dp only when the
 * panel is expanded and that space fits beside the extra row. Measuring sizes the extra row first,
 * then gives the content what is left. Layout centers the pair vertically, or pins the extra row
 * near the top when the content is hidden. Setting expanded takes effect only at the next measure
 * pass, and this class does not request one itself.
 */
package ai.panel

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import kotlin.math.max
import kotlin.math.min

class ExpandableContainer(
    context: Context,
    private val content: LoadingDotsView,
    private val extra: LinearLayout
) : ViewGroup(context) {
    private val collapsedHeight: Int = (56 * context.resources.displayMetrics.density).toInt()
    private val minPadding: Int
    private val spacing: Int
    private val topInset: Int
    var expanded: Boolean

    init {
        val density = context.resources.displayMetrics.density
        minPadding = (12 * density).toInt()
        spacing = (6 * density).toInt()
        topInset = (12 * density).toInt()
        expanded = true
        addView(content)
        addView(extra)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // With no height limit, four collapsed heights (224dp) serve as the cap.
        val availableHeight = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            collapsedHeight * 4
        } else {
            MeasureSpec.getSize(heightMeasureSpec)
        }
        extra.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST)
        )
        val extraHeight = if (extra.visibility == GONE) 0 else extra.measuredHeight
        val extraGap = if (extraHeight > 0) spacing else 0
        // The content is hidden when it would get less than minPadding.
        val desiredContentHeight = if (!expanded) {
            0
        } else {
            // Example at density 1: available 100, extra 60 and gap 6 leave 34, which passes the
            // 12px floor. With extra 85 it would leave 9, and the content gets 0.
            min(collapsedHeight, availableHeight - extraHeight - extraGap)
                .takeIf { it >= minPadding } ?: 0
        }
        content.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(desiredContentHeight, MeasureSpec.EXACTLY)
        )
        val totalHeight = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            availableHeight
        } else {
            min(
                availableHeight,
                desiredContentHeight + extraHeight +
                    if (desiredContentHeight > 0 && extraHeight > 0) spacing else 0
            )
        }
        setMeasuredDimension(width, totalHeight)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val contentHeight = content.measuredHeight
        val extraHeight = if (extra.visibility == GONE) 0 else extra.measuredHeight
        val contentExtraGap = if (contentHeight > 0 && extraHeight > 0) spacing else 0
        val remaining = bottom - top - (contentHeight + extraHeight + contentExtraGap)
        // With only the extra row showing, its top offset is capped at topInset. In a 200px panel
        // with a 60px row, the centered offset of 70 becomes 12.
        val vertical = if (contentHeight == 0 && extraHeight > 0) {
            min(topInset, max(0, remaining / 2))
        } else {
            max(0, remaining / 2)
        }
        content.layout(0, vertical, width, vertical + contentHeight)
        extra.layout(
            0,
            vertical + contentHeight + contentExtraGap,
            width,
            vertical + contentHeight + contentExtraGap + extraHeight
        )
    }
}
