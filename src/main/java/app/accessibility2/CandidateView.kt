package app.accessibility2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import app.engine.session.Candidate
import cn.alsano.ime.R
import ime.bar.KeyboardTheme
import ime.bar.resolveDisplayName
import ime.session2.CandidateSourceType

/**
 * The expanded candidate panel: the current query's candidates in a scrollable grid under a band
 * with the composition, and a column of side keys (back to the keyboard, page up, page down,
 * backspace). A tap commits a candidate through [listener]; a long press offers to unlearn it.
 */
class CandidateView(context: Context) : View(context) {

    /** The candidates shown, where they come from, and the composition they answer. */
    data class State(val candidates: List<Candidate>, val source: CandidateSourceType, val text: String, val expanded: Boolean)

    var listener: CandidateViewListener? = null
    /** The back key: returns to the keyboard. */
    var onBack: (() -> Unit)? = null
    var theme: KeyboardTheme = KeyboardTheme.LIGHT
    var typeface: Typeface? = null
    var state = State(emptyList(), CandidateSourceType.NONE, "", false)
        private set
    val density = resources.displayMetrics.density
    /** The first candidate of a correction is drawn in the correction colour. */
    var correctionMark = true
    var textScale = 1f
    var scrollOffset = 0f

    /** The key held down, if any; while it is BACKSPACE, [KeyRepeater] kind 0 repeats it. */
    @JvmField var pressedKey: KeyKind? = null
    @JvmField var repeating = false
    /** The pressed candidate is highlighted until 300 ms before this uptime (see [KeyRepeater] kind 1). */
    @JvmField var highlightUntil = 0L
    @JvmField var highlighted = false

    /** The laid-out candidates: bounds in content coordinates (before [scrollOffset]), column = index. */
    internal var hitTargets: List<KeyCell> = emptyList()
        private set
    internal var rows: List<Row> = emptyList()
        private set
    val functions = SideState.entries

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var pressedCandidate = -1
    /** The candidate drawn pressed while [highlighted]. */
    private var highlightIndex = -1
    private var pressedFunction: SideState? = null
    private var downX = 0f
    private var downY = 0f
    private var downScroll = 0f
    private var dragging = false
    private var laidOutWidth = -1
    private val repeater = KeyRepeater(this, 0)
    private val highlightEnd = KeyRepeater(this, 1)
    private val longPress = Runnable { onLongPress() }
    val touchHelper = CandidateAccessHelper()

    init {
        ViewCompat.setAccessibilityDelegate(this, touchHelper)
    }

    fun setContent(candidates: List<Candidate>, source: CandidateSourceType, text: String) {
        state = State(candidates, source, text, true)
        scrollOffset = 0f
        laidOutWidth = -1
        invalidate()
        touchHelper.invalidateRoot()
    }

    fun candidates(): List<Candidate> = state.candidates

    fun sourceType(): CandidateSourceType = state.source

    private val headerHeight get() = 24f * density
    private val sideWidth get() = 56f * density
    private val rowHeight get() = 48f * density * textScale.coerceAtLeast(1f)

    /** Height of the grid's window, under the composition band. */
    fun viewportHeight(): Float = (height - headerHeight).coerceAtLeast(0f)

    fun getMaxScroll(): Float = ((rows.lastOrNull()?.bottom ?: 0f) - viewportHeight()).coerceAtLeast(0f)

    /** Flows the candidates into rows across the grid's width; each cell is at least a quarter of a row wide. */
    private fun layoutCandidates() {
        if (laidOutWidth == width) return
        laidOutWidth = width
        val gridWidth = (width - sideWidth).coerceAtLeast(0f)
        val minCell = gridWidth / 4f
        paint.typeface = typeface
        paint.textSize = 20f * density * textScale
        val cells = ArrayList<KeyCell>()
        val lines = ArrayList<Row>()
        var x = 0f
        var top = 0f
        var first = 0
        state.candidates.forEachIndexed { index, candidate ->
            val text = candidate.resolveDisplayName()
            val cellWidth = (paint.measureText(text) + 24f * density).coerceAtLeast(minCell).coerceAtMost(gridWidth.coerceAtLeast(1f))
            if (x > 0f && x + cellWidth > gridWidth + 0.5f) {
                lines.add(Row(first, index, top, top + rowHeight))
                first = index
                x = 0f
                top += rowHeight
            }
            cells.add(KeyCell(RectF(x, top, x + cellWidth, top + rowHeight), index, text, emptyList(), lines.size, textScale))
            x += cellWidth
        }
        if (first < state.candidates.size) lines.add(Row(first, state.candidates.size, top, top + rowHeight))
        // The last cell of each row takes what is left of the width.
        for (row in lines) {
            val last = cells[row.endExclusive - 1].bounds
            last.right = gridWidth
        }
        hitTargets = cells
        rows = lines
    }

    /** A cell's bounds in the view. */
    internal fun getCandidateBounds(cell: KeyCell): RectF =
        RectF(cell.bounds).apply { offset(0f, headerHeight - scrollOffset) }

    internal fun findCandidateAt(x: Float, y: Float): KeyCell? {
        if (y < headerHeight || x >= width - sideWidth) return null
        layoutCandidates()
        return hitTargets.firstOrNull { getCandidateBounds(it).contains(x, y) }
    }

    fun getFunctionBounds(function: SideState): RectF {
        val keyHeight = (height - headerHeight) / functions.size
        val top = headerHeight + keyHeight * function.ordinal
        return RectF(width - sideWidth, top, width.toFloat(), top + keyHeight)
    }

    fun findFunctionAt(x: Float, y: Float): SideState? = functions.firstOrNull { getFunctionBounds(it).contains(x, y) }

    fun isFunctionEnabled(function: SideState): Boolean = when (function) {
        SideState.PAGE_UP -> scrollOffset > 0.5f
        SideState.PAGE_DOWN -> scrollOffset < getMaxScroll() - 0.5f
        else -> true
    }

    fun getFunctionLabel(function: SideState): String = context.getString(
        when (function) {
            SideState.BACK -> R.string.candidates_back
            SideState.PAGE_UP -> R.string.candidates_page_up
            SideState.PAGE_DOWN -> R.string.candidates_page_down
            SideState.BACKSPACE -> R.string.candidates_backspace
        },
    )

    /** Runs a side key once; false when it is disabled. */
    fun performFunction(function: SideState): Boolean {
        if (!isFunctionEnabled(function)) return false
        when (function) {
            SideState.BACK -> {
                onBack?.invoke()
            }
            SideState.PAGE_UP -> scrollTo(scrollOffset - viewportHeight())
            SideState.PAGE_DOWN -> scrollTo(scrollOffset + viewportHeight())
            SideState.BACKSPACE -> listener?.onBackspace(false)
        }
        return true
    }

    private fun scrollTo(offset: Float) {
        scrollOffset = offset.coerceIn(0f, getMaxScroll())
        invalidate()
        touchHelper.invalidateRoot()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        layoutCandidates()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downScroll = scrollOffset
                dragging = false
                pressedFunction = findFunctionAt(event.x, event.y)
                pressedCandidate = if (pressedFunction == null) findCandidateAt(event.x, event.y)?.column ?: -1 else -1
                pressedKey = when {
                    pressedFunction == SideState.BACKSPACE -> KeyKind.BACKSPACE
                    pressedFunction != null -> KeyKind.SIDE
                    pressedCandidate >= 0 -> KeyKind.CANDIDATE
                    else -> null
                }
                repeating = false
                if (pressedKey == KeyKind.BACKSPACE) postDelayed(repeater, ViewConfiguration.getLongPressTimeout().toLong())
                if (pressedKey == KeyKind.CANDIDATE) {
                    highlightIndex = pressedCandidate
                    highlighted = true
                    highlightUntil = Long.MAX_VALUE
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
                }
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                // A drag over the grid scrolls it and drops the press.
                if (pressedFunction == null && (dragging || Math.abs(event.y - downY) > 8f * density)) {
                    dragging = true
                    cancelPress()
                    scrollTo(downScroll - (event.y - downY))
                }
            }
            MotionEvent.ACTION_UP -> {
                val function = pressedFunction
                val wasRepeating = repeating
                val candidate = pressedCandidate
                cancelPress()
                when {
                    dragging -> Unit
                    function == SideState.BACKSPACE -> if (!wasRepeating) performFunction(function)
                    function != null -> if (findFunctionAt(event.x, event.y) == function) performFunction(function)
                    candidate >= 0 -> {
                        // The commit runs after this frame, so the highlight is drawn first; it
                        // stays 100 ms.
                        highlightIndex = candidate
                        highlighted = true
                        highlightUntil = SystemClock.uptimeMillis() + 400L
                        post(highlightEnd)
                        Handler(Looper.getMainLooper()).post(FloatRunnable(this, event.x, event.y))
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> cancelPress()
        }
        return true
    }

    private fun cancelPress() {
        removeCallbacks(repeater)
        removeCallbacks(longPress)
        pressedKey = null
        pressedFunction = null
        pressedCandidate = -1
        highlighted = false
        invalidate()
    }

    private fun onLongPress() {
        val candidate = state.candidates.getOrNull(pressedCandidate) ?: return
        cancelPress()
        if (state.source != CandidateSourceType.CALCULATE) listener?.onCandidateHeld(candidate)
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean =
        touchHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event)

    override fun onDraw(canvas: Canvas) {
        layoutCandidates()
        canvas.drawColor(theme.candidateBackground)
        val d = density
        // The composition band.
        paint.typeface = Typeface.DEFAULT
        paint.textSize = 13f * d
        paint.color = theme.candidateText
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText(state.text, 12f * d, headerHeight * 0.7f, paint)
        canvas.save()
        canvas.clipRect(0f, headerHeight, width - sideWidth, height.toFloat())
        paint.typeface = typeface
        paint.textSize = 20f * d * textScale
        paint.textAlign = Paint.Align.CENTER
        for (cell in hitTargets) {
            val bounds = getCandidateBounds(cell)
            if (bounds.bottom < headerHeight || bounds.top > height) continue
            if (highlighted && cell.column == highlightIndex) {
                paint.color = theme.keyFillPressed
                rect.set(bounds)
                rect.inset(3f * d, 4f * d)
                canvas.drawRoundRect(rect, 8f * d, 8f * d, paint)
            }
            paint.color = when {
                correctionMark && state.source == CandidateSourceType.CORRECT && cell.column == 0 -> theme.correction
                cell.column == 0 -> theme.candidateSelectedStroke
                else -> theme.candidateText
            }
            canvas.drawText(cell.text, bounds.centerX(), bounds.centerY() - (paint.descent() + paint.ascent()) / 2f, paint)
            paint.color = theme.candidateDivider
            canvas.drawRect(bounds.left, bounds.bottom - 0.5f * d, bounds.right, bounds.bottom + 0.5f * d, paint)
        }
        canvas.restore()
        // The side keys.
        paint.typeface = Typeface.DEFAULT
        paint.textSize = 18f * d
        for (function in functions) {
            val bounds = getFunctionBounds(function)
            paint.color = if (pressedFunction == function) theme.keyFillFunctionPressed else theme.keyFillFunction
            rect.set(bounds)
            rect.inset(4f * d, 3f * d)
            canvas.drawRoundRect(rect, 8f * d, 8f * d, paint)
            paint.color = if (isFunctionEnabled(function)) theme.keyText else theme.candidateTextDim
            canvas.drawText(SIDE_GLYPHS[function.ordinal], bounds.centerX(), bounds.centerY() - (paint.descent() + paint.ascent()) / 2f, paint)
        }
    }

    /** The panel's parts as virtual nodes: the candidates shown, then the enabled side keys. */
    inner class CandidateAccessHelper : ExploreByTouchHelper(this) {
        override fun getVirtualViewAt(x: Float, y: Float): Int =
            findFunctionAt(x, y)?.let { FUNCTION_BASE + it.ordinal } ?: findCandidateAt(x, y)?.column ?: INVALID_ID

        override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>) {
            layoutCandidates()
            hitTargets.filter { cell -> getCandidateBounds(cell).let { it.bottom > headerHeight && it.top < height } }.mapTo(virtualViewIds) { it.column }
            functions.filter(::isFunctionEnabled).mapTo(virtualViewIds) { FUNCTION_BASE + it.ordinal }
        }

        override fun onPopulateNodeForVirtualView(virtualViewId: Int, node: AccessibilityNodeInfoCompat) {
            node.className = "android.widget.Button"
            node.isFocusable = true
            node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK)
            val bounds: RectF
            if (virtualViewId >= FUNCTION_BASE) {
                val function = functions[virtualViewId - FUNCTION_BASE]
                node.contentDescription = getFunctionLabel(function)
                node.isEnabled = isFunctionEnabled(function)
                bounds = getFunctionBounds(function)
            } else {
                val cell = hitTargets.getOrNull(virtualViewId)
                val candidate = state.candidates.getOrNull(virtualViewId)
                if (cell == null || candidate == null) {
                    node.contentDescription = ""
                    node.setBoundsInParent(Rect(0, 0, 1, 1))
                    return
                }
                node.contentDescription = candidate.resolveDisplayName()
                node.isSelected = virtualViewId == 0
                if (state.source != CandidateSourceType.CALCULATE) {
                    node.isLongClickable = true
                    node.addAction(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK)
                }
                bounds = getCandidateBounds(cell)
            }
            @Suppress("DEPRECATION")
            node.setBoundsInParent(Rect(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt()))
        }

        override fun onPerformActionForVirtualView(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
            if (virtualViewId >= FUNCTION_BASE) {
                return action == AccessibilityNodeInfo.ACTION_CLICK && performFunction(functions[virtualViewId - FUNCTION_BASE])
            }
            val candidate = state.candidates.getOrNull(virtualViewId) ?: return false
            return when (action) {
                AccessibilityNodeInfo.ACTION_CLICK -> true.also { listener?.selectCandidate(candidate) }
                AccessibilityNodeInfo.ACTION_LONG_CLICK ->
                    (state.source != CandidateSourceType.CALCULATE).also { if (it) listener?.onCandidateHeld(candidate) }
                else -> false
            }
        }
    }

    companion object {
        private const val FUNCTION_BASE = 100000
        private val SIDE_GLYPHS = arrayOf("⌨", "▲", "▼", "⌫")

        /** Commits the candidate under ([x], [y]), if any (posted by a tap as a [FloatRunnable]). */
        @JvmStatic
        fun commitCandidateAt(view: CandidateView, x: Float, y: Float) {
            val candidate = view.findCandidateAt(x, y)?.let { view.state.candidates.getOrNull(it.column) } ?: return
            view.listener?.selectCandidate(candidate)
        }
    }
}
