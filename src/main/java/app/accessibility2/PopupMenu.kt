/*
 * Shows a ViewGroup as a floating menu inside the nearest MenuLayout ancestor of an anchor view,
 * and removes it again. show measures the content and places it below or above the anchor, on top
 * of a full-size layer that closes on an outside tap or on Back. It also records itself as the
 * layout's activeMenu, so a newer menu closes it. container holds that layer until dismiss
 * detaches it.
 */
package app.accessibility2

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class PopupMenu(val context: Context) {

    var container: FrameLayout? = null

    fun dismiss() {
        container?.let { (it.parent as? ViewGroup)?.removeView(it) }
        container = null
    }

    fun show(anchor: View, content: ViewGroup, maxWidth: Int, maxHeight: Int) {
        // Clearing any earlier layer first means repeated show calls never stack two layers; with
        // no MenuLayout ancestor the method stops after this step.
        dismiss()
        val menuLayout = generateSequence(anchor.parent) { it.parent }
            .filterIsInstance<MenuLayout>()
            .firstOrNull() ?: return
        menuLayout.activeMenu?.dismiss()
        menuLayout.activeMenu = this
        // pad is 12dp; the width and height leave pad free on each side and never drop below 1.
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        val width = minOf(maxWidth, menuLayout.width - pad * 2).coerceAtLeast(1)
        val height = minOf(maxHeight, menuLayout.height - pad * 2).coerceAtLeast(1)
        content.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST),
        )
        val anchorRect = Rect(0, 0, anchor.width, anchor.height)
        menuLayout.offsetDescendantRectToMyCoords(anchor, anchorRect)
        val above = anchorRect.top - content.measuredHeight - pad / 3
        // Below the anchor is preferred when the content plus pad fits: anchor bottom 500, content
        // height 300 and layout height 1000 give a top of 512 at density 3. Otherwise the menu
        // goes above the anchor, or is pinned at pad.
        val top = if (content.measuredHeight + anchorRect.bottom + pad <= menuLayout.height)
            anchorRect.bottom + pad / 3
        else if (above >= pad) above else pad
        // The menu's right edge lines up with the anchor's right edge, then is clamped inside the
        // layout: anchor right 400 and width 600 give -200, which is raised to pad.
        val left = (anchorRect.right - width).coerceIn(pad, maxOf(pad, menuLayout.width - width - pad))

        val dismissLayer = FrameLayout(context).apply {
            isClickable = true
            isFocusableInTouchMode = true
            setOnClickListener { this@PopupMenu.dismiss() }
            // Back is consumed on both key down and key up, so it reaches no other handler, but it
            // closes the menu only on up.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) this@PopupMenu.dismiss()
                    true
                } else false
            }
        }
        // Because the content is clickable it takes its own taps, so only taps outside it reach
        // the layer's dismiss listener.
        content.isClickable = true
        content.elevation = 8 * context.resources.displayMetrics.density
        dismissLayer.addView(content, FrameLayout.LayoutParams(width, content.measuredHeight, Gravity.TOP or Gravity.LEFT).apply {
            leftMargin = left
            topMargin = top
        })
        container = dismissLayer
        menuLayout.addView(dismissLayer, FrameLayout.LayoutParams(-1, -1))
        // Focus is what lets the layer's key listener receive Back.
        dismissLayer.requestFocus()
    }

    companion object
}
