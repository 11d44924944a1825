package cn.alsano.ime.keyboard

import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import app.accessibility2.MenuLayout
import ime.bar.CandidateBar
import ime.session.ImeController
import ime.session.ToolState
import org.robolectric.shadows.ShadowLooper

/**
 * The user's part with the keyboard's panels: taps the candidate bar's tools, its back and side
 * buttons and its paste chip, and the entries of the open panel (or of its open popup menu) by
 * their label. Drawn panels (emoji grid, edit pad, height overlay) are reached through their
 * explore-by-touch nodes and tapped with touches at the node's centre; view panels get their
 * views' clicks, since the input view is in no window here.
 */
object PanelDriver {
    /** A tappable entry: a view, or a virtual node of a drawn view. */
    class Entry(val label: String, val view: View, val node: Int?, val bounds: Rect?)

    /**
     * Taps a bar button: a tool by its action (clipboard, emoji, more …), back, expand, the side button,
     * the paste chip or its close button (paste_close).
     */
    fun tapBar(bar: CandidateBar, name: String): Boolean {
        val rect = when (name.lowercase()) {
            "back" -> bar.backRect()
            "expand" -> bar.expandButtonRect()
            "side", "clipboard_settings", "phrase_add" -> bar.backspaceRect()
            "paste_close" -> {
                if (bar.layoutState.pasteChip == null) return false
                bar.closeButtonRect(bar.toolRowRect())
            }
            "paste", "chip" -> {
                if (bar.layoutState.pasteChip == null) return false
                bar.toolRowRect().also { it.right = bar.closeButtonRect(it).left.coerceAtLeast(it.left + 1) }
            }
            else -> {
                val tools = bar.visibleTools()
                val slot = tools.indexOfFirst { bar.layoutState.tools[it].action.name.equals(name, ignoreCase = true) }
                if (slot < 0) return false
                bar.toolSlotRect(slot, tools.size)
            }
        }
        touch(bar, rect.centerX(), rect.centerY())
        return true
    }

    /** The tools the bar shows now, by action name. */
    fun toolNames(bar: CandidateBar): List<String> = bar.visibleTools().map { bar.layoutState.tools[it].action.name.lowercase() }

    /** What covers the keys: an open popup menu, the height overlay, the emoji search strip or a panel. */
    fun openView(controller: ImeController): View? {
        val popup = (controller.keyboardView?.popupHost as? MenuLayout)?.activeMenu?.container
        if (popup != null) return popup
        controller.heightOverlay?.takeIf { it.visibility == View.VISIBLE }?.let { return it }
        controller.candidatePanelHolder?.takeIf { it.visibility == View.VISIBLE }?.let { return it }
        val host = controller.panelHost?.takeIf { it.visibility == View.VISIBLE } ?: return null
        return host.panels.firstOrNull { it.visibility == View.VISIBLE }
    }

    /** Name of the shown page, e.g. "CLIPBOARD", or "keys". */
    fun pageName(controller: ImeController): String = when {
        controller.heightOverlay?.visibility == View.VISIBLE -> "HEIGHT"
        controller.candidatePanelHolder?.visibility == View.VISIBLE -> "EMOJI_SEARCH"
        controller.surface is ime.session.CandidatesState -> "CANDIDATES"
        controller.surface is ime.session.UnlearnConfirm -> "UNLEARN"
        else -> (controller.surface as? ToolState)?.page?.name ?: "keys"
    }

    /** The tappable entries of [root], in order. */
    fun entries(root: View): List<Entry> {
        val out = ArrayList<Entry>()
        collect(root, out)
        return out
    }

    private fun collect(view: View, out: MutableList<Entry>) {
        if (view.visibility != View.VISIBLE) return
        val helper = helperOf(view)
        if (helper != null) {
            val ids = ArrayList<Int>()
            val method = ExploreByTouchHelper::class.java.getDeclaredMethod("getVisibleVirtualViews", MutableList::class.java)
            method.isAccessible = true
            method.invoke(helper, ids)
            val provider = helper.getAccessibilityNodeProvider(view) ?: return
            for (id in ids) {
                val node = provider.createAccessibilityNodeInfo(id) ?: continue
                val label = (node.contentDescription ?: node.text)?.toString().orEmpty()
                val bounds = Rect()
                @Suppress("DEPRECATION")
                node.getBoundsInParent(bounds)
                if (label.isNotBlank()) out.add(Entry(label, view, id, bounds))
            }
            return
        }
        val label = (view.contentDescription ?: (view as? TextView)?.text)?.toString().orEmpty()
        if ((view.isClickable || view.isLongClickable || view.hasOnClickListeners()) && label.isNotBlank()) {
            out.add(Entry(label, view, null, null))
            if (view !is ViewGroup || view.contentDescription != null) return
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    private fun helperOf(view: View): ExploreByTouchHelper? {
        var type: Class<*>? = view.javaClass
        while (type != null && type != View::class.java) {
            for (field in type.declaredFields) {
                if (ExploreByTouchHelper::class.java.isAssignableFrom(field.type)) {
                    field.isAccessible = true
                    return field.get(view) as ExploreByTouchHelper?
                }
            }
            type = type.superclass
        }
        return null
    }

    /** The entry labelled [label] (or whose label starts with it) in [root]. */
    fun find(root: View, label: String): Entry? =
        entries(root).let { list -> list.firstOrNull { it.label == label } ?: list.firstOrNull { it.label.startsWith(label) } }

    /** Taps [entry]: a touch at a virtual node's centre, or the view's click. */
    fun tap(entry: Entry) {
        val bounds = entry.bounds
        if (bounds != null) touch(entry.view, bounds.exactCenterX(), bounds.exactCenterY()) else entry.view.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Long-presses [entry]: its long click (an accessibility long click on a virtual node). */
    fun longPress(entry: Entry) {
        val node = entry.node
        if (node != null) {
            helperOf(entry.view)!!.getAccessibilityNodeProvider(entry.view)!!
                .performAction(node, AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, null)
        } else {
            entry.view.performLongClick()
        }
        ShadowLooper.idleMainLooper()
    }

    private fun touch(target: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        target.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        target.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x, y, 0))
        ShadowLooper.idleMainLooper()
    }
}
