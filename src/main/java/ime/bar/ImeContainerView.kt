/*
 * Hosts the keyboard content view beside a SideSwitchView handle for one-handed use. applyState
 * records the side and theme, shows the handle only for LEFT or RIGHT, and requests a new layout.
 * onMeasure then splits the padded width between the handle and the content, and onLayout pins
 * both to the bottom, with the handle on the side the mode names. dispatchDraw paints the theme
 * background from the content's top down before the children draw. Taps on the handle reach the
 * container's onSwitchSide and onExitOneHand callbacks.
 */
package ime.bar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import app.ime.OneHandMode
import kotlin.math.max
import kotlin.math.roundToInt

class ImeContainerView(context: Context) : ViewGroup(context) {
    private val handle = SideSwitchView(context)
    private var imeContent: View? = null
    private var handSide = OneHandMode.OFF
    private val bgPaint = Paint()

    var onSwitchSide: (() -> Unit)? = null
    var onExitOneHand: (() -> Unit)? = null

    /**
     * The forwarding lambdas read the container's callbacks when a tap happens, so those callbacks
     * can be assigned after construction.
     */
    init {
        addView(handle, LayoutParams(-2, -1))
        handle.onSwitchSide = { onSwitchSide?.invoke() }
        handle.onExitOneHand = { onExitOneHand?.invoke() }
    }

    fun setImeContent(content: View) {
        imeContent?.let { removeView(it) }
        imeContent = content
        // Index 0 puts the content ahead of the handle in child order, so the handle draws on top
        // of it.
        addView(content, 0, LayoutParams(-1, -2))
    }

    fun applyState(side: OneHandMode, theme: KeyboardTheme) {
        handSide = side
        bgPaint.color = theme.background
        handle.visibility = if (side == OneHandMode.OFF) GONE else VISIBLE
        // OFF only hides the handle, which keeps its handSide from the last one-hand side.
        if (side != OneHandMode.OFF) handle.handSide = side
        handle.theme = theme
        handle.invalidate()
        handle.touchHelper.invalidateRoot()
        requestLayout()
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Only the band from visibleContentTop down is filled. With no content that top equals
        // height, so the band is empty.
        canvas.drawRect(
            0f,
            visibleContentTop.toFloat(),
            width.toFloat(),
            height.toFloat(),
            bgPaint
        )

        super.dispatchDraw(canvas)
    }

    val visibleContentTop: Int
        get() = imeContent?.top ?: height

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val available = max(0, w - paddingLeft - paddingRight)
        val handleW = if (handSide == OneHandMode.OFF) {
            0
        } else {
            // Example: 1080 px available at density 2.75 gives fixed 132 and scaled 151, so the
            // handle is 151 wide and the content 929. Below 48dp of available width, the handle
            // takes the whole width and the content gets 0.
            val fixed = (resources.displayMetrics.density * 48f).roundToInt()
            val scaled = (available * 0.14f).roundToInt()
            val desired = max(fixed, scaled)
            if (desired > available) available else desired
        }
        val imeW = available - handleW
        val imeH = imeContent?.let { child ->
            val childHeightSpec = ViewGroup.getChildMeasureSpec(
                heightMeasureSpec,
                paddingTop + paddingBottom,
                -2
            )
            child.measure(MeasureSpec.makeMeasureSpec(imeW, MeasureSpec.EXACTLY), childHeightSpec)
            child.measuredHeight
        } ?: 0
        setMeasuredDimension(w, resolveSize(paddingTop + imeH + paddingBottom, heightMeasureSpec))
        if (handleW > 0) {
            handle.measure(
                MeasureSpec.makeMeasureSpec(handleW, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imeContent?.measuredHeight ?: 0, MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val imeContent = imeContent ?: return
        val contentLeft = paddingLeft
        val contentRight = width - paddingRight
        // Both children are bottom-aligned. When the height spec is taller than the content, the
        // spare space sits above it and dispatchDraw leaves it unpainted.
        val top = height - paddingBottom - imeContent.measuredHeight
        val bottom = height - paddingBottom
        when (handSide) {
            OneHandMode.LEFT -> {
                handle.layout(contentLeft, top, contentLeft + handle.measuredWidth, bottom)
                imeContent.layout(
                    contentRight - imeContent.measuredWidth,
                    top,
                    contentRight,
                    bottom
                )
            }

            OneHandMode.RIGHT -> {
                imeContent.layout(contentLeft, top, contentLeft + imeContent.measuredWidth, bottom)
                handle.layout(
                    contentLeft + imeContent.measuredWidth,
                    top,
                    contentRight,
                    height - paddingBottom
                )
            }

            OneHandMode.OFF -> imeContent.layout(contentLeft, top, contentRight, bottom)
        }
    }
}
