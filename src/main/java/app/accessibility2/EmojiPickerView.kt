/*
 * Draws and runs an input-method picker with three parts: a top bar of six controls, a strip of
 * page labels that scrolls sideways and shows only on the emoji tab, and a grid of entries that
 * scrolls vertically. setData and refreshRecents supply the emoji pages and recents,
 * updateCurrentPages chooses the lists for the current tab and page, and ensureLayout indexes them
 * into a GridIndex. onDraw, onTouchEvent and the inner accessibility helper all convert between
 * pixels and cell, label or control indices through the same geometry helpers, and they read the
 * shared scroll offsets and pressed indices. Any step that changes currentPages or the width must
 * null layout or set cachedWidth to -1 so that the cached layouts are rebuilt. Tapped entries go
 * to listener.commitTextWithCallback.
 */
package app.accessibility2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.OverScroller
import androidx.core.graphics.withClip
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import cn.alsano.ime.R
import ime.bar.ActionKind
import ime.bar.FontFallback
import ime.bar.IconRenderer
import ime.bar.KeyboardTheme
import ime.session.ImeController
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Callers set listener, theme and defaultHeight directly. defaultHeight is used only when the
 * parent does not give an exact height.
 */
class EmojiPickerView(context: Context) : View(context) {
    var listener: PickerListener? = null

    /**
     * refreshRecents reads this store, and commitEmojiAt and clearRecents write to it.
     */
    val recents = RecentEmojiStore(context)
    /**
     * Every size below is given in dp and multiplied by this factor, so 48f * density is 132 px at
     * a density of 2.75.
     */
    private val density = resources.displayMetrics.density
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private val maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity
    private val emojiPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val iconBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val fontMetrics = Paint.FontMetrics()
    private val cellRect = RectF()
    private val insetRect = RectF()
    /**
     * gridScroller animates gridScroll along y, and categoryScroller animates categoryScroll along
     * x. computeScroll copies their positions into those fields on each frame.
     */
    private val gridScroller = OverScroller(context)
    private val categoryScroller = OverScroller(context)
    private val hoverHelper = PickerAccessHelper()

    /**
     * In RTL the grid columns, the control slots, the label strip and the drag direction of the
     * strip are all mirrored.
     */
    private val rtl: Boolean get() = layoutDirection == LAYOUT_DIRECTION_RTL

    var theme = KeyboardTheme.LIGHT

    private var currentCategory = EmojiCategory.EMOJI
    /**
     * Always holds ten emoji pages, because setData pads or cuts its input to that count. Page i
     * is addressed elsewhere by selection id i + 1, and id 0 stands for the recents.
     */
    private var emojiPages = List(10) { emptyList<String>() }
    private var recentList: List<String> = emptyList()

    /**
     * The lists the grid shows. updateCurrentPages puts exactly one list here for every tab, and
     * ensureLayout, emojiAt and onDraw index into it.
     */
    private var currentPages = emptyList<List<String>>()
    /**
     * Stores a scroll offset for each tab, indexed by EmojiCategory ordinal. The emoji tab's slot
     * is only ever written as 0.
     */
    private var savedGridScroll = FloatArray(EmojiCategory.entries.size)
    private var categoryLabels: List<String> = emptyList()
    /**
     * categoryCells and categoriesWidth are valid only while cachedWidth equals width. A value of
     * -1 forces layoutCategories to rebuild them.
     */
    private var categoryCells: List<LabelSpec> = emptyList()
    /**
     * Null forces ensureLayout to rebuild the index from currentPages.
     */
    private var layout: GridIndex? = null
    /**
     * The filtered kaomoji and symbol lists are built on first use and then kept for the life of
     * the view.
     */
    private var symbolCache: ArrayList<String>? = null
    private var kaomojiCache: ArrayList<String>? = null
    private var cachedWidth = -1
    private var categoriesWidth = 0f
    private var gridScroll = 0f
    private var categoryScroll = 0f
    var defaultHeight = 0
    /**
     * -1 means nothing is pressed. pressedControl holds a control id from 0 to 5, pressedCategory
     * an index into layoutCategories(), and pressedGridIndex a flat grid index.
     */
    private var pressedControl = -1
    private var pressedCategory = -1
    private var pressedGridIndex = -1
    /**
     * 0 selects the recents page, and 1 to 10 select emojiPages[id - 1].
     */
    private var selectedCategory = 0
    /**
     * Becomes true once the user picks a page. After that, selectDefaultPage no longer moves away
     * from the recents page, and setData keeps the strip scrolled to the chosen label.
     */
    private var userSelected = false

    /**
     * Set at ACTION_DOWN from the touched region, and it decides how every later event of the
     * gesture is handled.
     */
    private var touchTarget = TouchTarget.NONE
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var dragging = false
    /**
     * Set by the backspace long-press runnable, so that ACTION_UP does not also run the control's
     * click.
     */
    private var longPressed = false
    private var velocityTracker: VelocityTracker? = null
    private var longPressRunnable: Runnable? = null

    /**
     * Used only to look up the spoken names of emoji-tab grid nodes.
     */
    private var source: EmojiTable? = null

    init {
        loadCategoryLabels()
        // currentCategory starts as EMOJI and selectedCategory as 0, so the grid starts with the
        // empty recents list until data arrives.
        updateCurrentPages()
        // Hover events reach this helper through the dispatchHoverEvent override.
        ViewCompat.setAccessibilityDelegate(this, hoverHelper)
    }

    fun setData(source: EmojiTable, groups: List<List<String>>) {
        this.source = source

        // Groups beyond ten are dropped and missing ones become empty. For example, seven groups
        // fill pages 0 to 6 and leave pages 7 to 9 empty.
        val newPages = ArrayList<List<String>>(10)
        for (c in 0 until 10) {
            newPages.add(groups.getOrElse(c) { emptyList() })
        }

        emojiPages = newPages

        // Only the emoji tab shows these pages, so only that tab picks its page again, rebuilds
        // and jumps to the top. cachedWidth is set to -1 because the set of non-empty labels may
        // have changed.
        if (currentCategory == EmojiCategory.EMOJI) {
            selectDefaultPage()
            updateCurrentPages()
            gridScroll = 0f
            cachedWidth = -1
            // After the user has chosen a page, the strip jumps without animation to keep that
            // label in view.
            if (userSelected) scrollToCategory(selectedCategory, animate = false)
        }
        clampScroll()
        invalidate()
        // The node tree is rebuilt, since the cells and labels may have changed.
        hoverHelper.invalidateRoot()
    }

    fun refreshRecents() {
        // Entries that the font cannot draw are removed before the comparison, so an unchanged
        // list returns without a redraw.
        val newRecents = recents.getRecents().filter(EmojiUtils::hasGlyph)
        if (newRecents == recentList) return

        recentList = newRecents
        // The strip may gain or lose its recents label, so it is rebuilt even when the grid is
        // left alone.
        cachedWidth = -1
        // The grid is reloaded and scrolled to the top only while the recents page is on screen.
        if (currentCategory == EmojiCategory.EMOJI && selectedCategory == 0) {
            updateCurrentPages()
            gridScroll = 0f
        }
        clampScroll()
        hoverHelper.invalidateRoot()
        invalidate()
    }

    fun loadCategoryLabels() {
        categoryLabels = EmojiCategory.entries.map { context.getString(it.labelRes) }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // When the view is hidden, the pending backspace long press is dropped so clearRecents
        // cannot fire unseen. Press state and running flings are cleared as well.
        if (visibility != VISIBLE) {
            cancelPendingLongPress()
            resetTouch()
            gridScroller.forceFinished(true)
            categoryScroller.forceFinished(true)
        }
    }

    override fun onDetachedFromWindow() {
        // Same cleanup as hiding, so no posted runnable or scroller outlives the window.
        cancelPendingLongPress()
        resetTouch()
        gridScroller.forceFinished(true)
        categoryScroller.forceFinished(true)
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is always taken from the spec's size, whatever its mode.
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            MeasureSpec.getSize(heightMeasureSpec)
        } else {
            defaultHeight
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The column count, the cell size and the label widths all depend on the width. Both
        // caches are dropped, and the scroll offsets are clamped to the new limits.
        layout = null
        cachedWidth = -1
        clampScroll()
        hoverHelper.invalidateRoot()
    }

    override fun computeScroll() {
        var changed = false

        // Each running scroller's position is clamped to the current maximum, because content can
        // shrink during a fling. Grid movement also refreshes the node tree, since cell bounds
        // shift. Frames keep being requested until neither scroller reports progress.
        if (gridScroller.computeScrollOffset()) {
            gridScroll = gridScroller.currY.toFloat().coerceIn(0f, maxGridScroll())
            hoverHelper.invalidateRoot()
            changed = true
        }
        if (categoryScroller.computeScrollOffset()) {
            categoryScroll = categoryScroller.currX.toFloat().coerceIn(0f, maxCategoryScroll())
            changed = true
        }
        if (changed) postInvalidateOnAnimation()
    }

    override fun performClick(): Boolean {
        // Always reports the click as handled.
        super.performClick()
        return true
    }

    /**
     * Scroll actions on the host node page the grid, as offered by onPopulateNodeForHost. The
     * result is false when the grid is already at that end.
     */
    override fun performAccessibilityAction(action: Int, arguments: Bundle?): Boolean {
        return when (action) {
            AccessibilityNodeInfo.ACTION_SCROLL_FORWARD -> scrollGridBy(1)
            AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD -> scrollGridBy(-1)
            else -> super.performAccessibilityAction(action, arguments)
        }
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        // The helper sees hover first, so explore-by-touch can focus the virtual nodes.
        return hoverHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event)
    }

    fun scrollGridBy(direction: Int): Boolean {
        // Pages by one viewport less one row, and by at least one row. For example, a 135 px cell
        // and a 600 px viewport give a 465 px step. From 0 with a maximum of 300 the target clamps
        // to 300, and a move of under half a pixel returns false.
        val amount = max(cellHeight(), gridViewportHeight() - cellHeight())
        val newScroll = (gridScroll + direction * amount).coerceIn(0f, maxGridScroll())
        if (abs(newScroll - gridScroll) < 0.5f) return false

        gridScroller.forceFinished(true)
        // The move is animated over 260 ms in whole pixels. computeScroll applies it.
        gridScroller.startScroll(0, gridScroll.roundToInt(), 0, (newScroll - gridScroll).roundToInt(), 260)
        postInvalidateOnAnimation()
        return true
    }

    /**
     * Used while dragging. It redraws only when the clamped value changes, so dragging past an end
     * costs nothing.
     */
    private fun setGridScroll(scroll: Float) {
        val clamped = scroll.coerceIn(0f, maxGridScroll())
        if (clamped == gridScroll) return
        gridScroll = clamped
        invalidate()
    }

    fun handleControl(id: Int) {
        // Id 0 opens search, 1 to 3 are the tabs, 4 calls showLatinSurface and 5 calls
        // deleteBackward. Tab id n maps to EmojiCategory.entries[n - 1], so the enum order must
        // match the tab slots.
        when (id) {
            0 -> listener?.let { it.playKeySound(); it.setMode(ImeController.Mode.EMOJI_SEARCH) }
            4 -> listener?.showLatinSurface()
            5 -> listener?.deleteBackward(false)
            in 1..3 -> {
                val category = EmojiCategory.entries[id - 1]
                if (currentCategory == category) return
                // The tab being left stores its grid scroll, and the tab being opened restores its
                // own. The emoji tab instead reopens at the top, with its strip reset to the
                // start.
                savedGridScroll[currentCategory.ordinal] =
                    if (currentCategory == EmojiCategory.EMOJI) 0f else gridScroll
                gridScroller.forceFinished(true)
                currentCategory = category
                if (category == EmojiCategory.EMOJI) {
                    categoryScroller.forceFinished(true)
                    categoryScroll = 0f
                }
                gridScroll = if (category == EmojiCategory.EMOJI) 0f else savedGridScroll[category.ordinal]
                updateCurrentPages()
                // Coming back to the emoji tab reloads the recents from the store.
                if (category == EmojiCategory.EMOJI) refreshRecents()
                clampScroll()
                hoverHelper.invalidateRoot()
                invalidate()
            }
        }
    }

    /** Empties the recents and shows the emoji category. */
    fun clearRecents() {
        recents.clear()
        listener?.playKeySound()
        // On another tab it switches to the emoji as that tab's control does.
        if (currentCategory != EmojiCategory.EMOJI) return handleControl(EmojiCategory.EMOJI.ordinal + 1)
        // Loads the now empty store. If the recents page is showing, the grid empties.
        refreshRecents()
        invalidate()
    }

    fun resetTouch() {
        // Clears press and drag state and frees the tracker. longPressed and a pending long-press
        // runnable are left as they are, so callers cancel the runnable separately.
        touchTarget = TouchTarget.NONE
        pressedControl = -1
        pressedCategory = -1
        pressedGridIndex = -1
        dragging = false
        velocityTracker?.recycle()
        velocityTracker = null
    }

    fun cancelPendingLongPress() {
        longPressRunnable?.let(::removeCallbacks)
        longPressRunnable = null
    }

    fun commitEmojiAt(index: Int): Boolean {
        // Returns false when the index holds no entry.
        val emoji = emojiAt(index) ?: return false
        // Captured before the commit, so the tab active at tap time decides whether the callback
        // adds the entry to the recents.
        val record = currentCategory == EmojiCategory.EMOJI
        listener?.commitTextWithCallback(emoji) {
            if (record) recents.addRecent(emoji)
        }
        return true
    }

    fun gridCellRect(index: Int): Rect {
        val rect = cellRect
        // Takes the page from rowOf, then the column from the entry's offset inside that page,
        // mirrored in RTL. The top is the page's first row plus the offset divided by columns,
        // times the cell height, moved by gridTop and the scroll.
        val grid = ensureLayout()
        val row = grid.rowOf(index)
        val col = (index - grid.cellStarts[row]) % grid.columns
        val displayCol = if (rtl) columnCount(currentCategory) - 1 - col else col
        val left = cellWidth() * displayCol
        val top = cellHeight() * ((index - grid.cellStarts[row]) / grid.columns + grid.rowStarts[row]) + gridTop() - gridScroll
        rect.set(left, top, cellWidth() + left, cellHeight() + top)
        // The rect is cut to the grid area. A cell scrolled fully out of view ends up with its top
        // past its bottom, so the returned Rect is empty, and getVisibleVirtualViews relies on
        // that.
        rect.top = max(rect.top, gridTop())
        rect.bottom = min(rect.bottom, gridBottom())
        return Rect(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
    }

    fun ensureLayout(): GridIndex {
        val columns = columnCount(currentCategory)
        val cached = layout
        // Changing the width can change the column count, so the index is rebuilt then even when
        // it has not been nulled.
        if (cached == null || cached.columns != columns) {
            layout = GridIndex(columns, IntArray(currentPages.size) { currentPages[it].size })
        }
        return layout!!
    }

    fun columnCount(category: EmojiCategory): Int {
        // For example, 1080 px at a density of 2.75 gives 1080 / 126.5, which is 8 emoji or symbol
        // columns, and 1080 / 308, which is 3 kaomoji columns. At 600 px the emoji count stays at
        // the minimum of 6.
        return if (category == EmojiCategory.KAOMOJI) {
            max(3, (width / (112f * density)).toInt())
        } else {
            max(6, (width / (46f * density)).toInt())
        }
    }

    private fun cellWidth(): Float = width / columnCount(currentCategory).toFloat()

    private fun cellHeight(): Float {
        // Emoji and symbol cells are square. Kaomoji rows have a fixed height of 48dp.
        return if (currentCategory == EmojiCategory.KAOMOJI) 48f * density else cellWidth()
    }

    fun gridViewportHeight(): Float = max(0f, gridBottom() - gridTop())

    /**
     * The emoji tab adds 40dp below the control bar for the label strip, and the other tabs add
     * only a 6dp gap.
     */
    fun gridTop(): Float =
        categoryBarHeight() + (if (currentCategory == EmojiCategory.EMOJI) 40f else 6f) * density

    /**
     * The bottom 2dp is outside the grid, and touches there hit nothing.
     */
    fun gridBottom(): Float = height - 2f * density

    fun categoryBarHeight(): Float = 48f * density

    fun visibleRange(): IntRange {
        // Returns the rows that are at least partly visible. For example, a scroll of 200, a cell
        // height of 135 and a viewport of 600 give a first row of 1 and a last row of ceil(800 /
        // 135) - 1, which is 5, capped at the last row.
        val grid = ensureLayout()
        val total = grid.totalRows
        val viewport = gridViewportHeight()
        if (total == 0 || viewport <= 0f) return IntRange.EMPTY
        val first = max(0, (gridScroll / cellHeight()).toInt())
        val last = min(total - 1, ceil((gridScroll + viewport) / cellHeight()).toInt() - 1)
        return IntRange(first, last)
    }

    fun emojiAt(index: Int): String? {
        val grid = ensureLayout()
        // rowOf returns an index that is used as a page index, and a negative value means no page.
        // An offset past the end of the page also gives null.
        val row = grid.rowOf(index)
        if (row < 0) return null
        return currentPages.getOrElse(row) { emptyList() }.getOrNull(index - grid.cellStarts[row])
    }

    fun gridCellAt(x: Float, y: Float): Int {
        // Returns -1 outside the grid area. For example, with gridTop at 242, y = 500 and a scroll
        // of 100, the row is 358 / 135, which is 2. x = 300 gives column 2, or 5 in RTL with 8
        // columns.
        if (x < 0f || x >= width || y < gridTop() || y >= gridBottom()) return -1
        val grid = ensureLayout()
        val row = ((y - gridTop() + gridScroll) / cellHeight()).toInt()
        val col = (x / cellWidth()).toInt().coerceIn(0, columnCount(currentCategory) - 1)
        return grid.indexOf(row, if (rtl) columnCount(currentCategory) - 1 - col else col)
    }

    fun selectDefaultPage() {
        val nonEmpty = nonEmptyPageIndices()
        // Until the user chooses a page, a recents page with fewer than eight entries gives way to
        // the first non-empty emoji page. For example, 3 recents with pages [0, 1, 4] non-empty
        // selects 1.
        if (!userSelected && selectedCategory == 0 && recentList.size < 8) {
            selectedCategory = nonEmpty.firstOrNull { it != 0 } ?: 0
        }
        // A selection that has become empty falls back to the recents if they hold eight or more
        // entries, otherwise to the first emoji page. If every page is empty, the selection is 0.
        if (selectedCategory !in nonEmpty) {
            selectedCategory = if (0 in nonEmpty && recentList.size >= 8) {
                0
            } else {
                nonEmpty.firstOrNull { it != 0 } ?: 0
            }
        }
    }

    /**
     * Returns selection ids in ascending order: 0 when recents exist, then page index + 1 for each
     * non-empty page.
     */
    fun nonEmptyPageIndices(): List<Int> {
        return buildList {
            if (recentList.isNotEmpty()) add(0)
            for ((index, page) in emojiPages.withIndex()) {
                if (page.isNotEmpty()) add(index + 1)
            }
        }
    }

    fun controlAt(x: Float): Int {
        // Tests only x, and callers check y first. The shared cellRect is overwritten.
        for (id in 0 until 6) {
            val rect = cellRect
            controlBounds(rect, id)
            if (x in rect.left..<rect.right) return id
        }
        return -1
    }

    fun categoryAt(x: Float): Int {
        // Tests only x over the label cells, and overwrites the shared cellRect.
        val cells = layoutCategories()
        for (index in cells.indices) {
            val rect = cellRect
            fillCategoryRect(rect, index)
            if (x in rect.left..<rect.right) return index
        }
        return -1
    }

    fun controlBounds(rect: RectF, id: Int) {
        // Icons get square slots of edge px, and the three tabs split the rest. For example, at
        // 1080 px and a density of 2.75 the edge is 132, and the slots are 0–132, 132–360,
        // 360–588, 588–816, 816–948 for backspace and 948–1080 for return. RTL mirrors each slot.
        val edge = min(48f * density, width / 6f).roundToInt()
        // The return key takes the last slot and backspace the one before it
        val slot = when (id) { 0 -> 0; 4 -> 5; 5 -> 4; else -> id }
        fun offset(i: Int) = if (i == 0) 0 else if (i <= 4) {
            edge + ((width - edge * 3) * (i - 1) / 3f).roundToInt()
        } else {
            if (i == 5) width - edge else width
        }
        rect.set(
            if (rtl) (width - offset(slot + 1)).toFloat() else offset(slot).toFloat(),
            0f,
            if (rtl) (width - offset(slot)).toFloat() else offset(slot + 1).toFloat(),
            categoryBarHeight(),
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The region under ACTION_DOWN fixes the target for the whole gesture. Later moves only
        // cancel a press, start a drag or scroll. ACTION_UP runs a click only if the finger ends
        // on the same item without dragging, or flings after a drag. Every event is consumed so
        // that the full gesture arrives.
        val gridScroller = gridScroller
        val categoryScroller = categoryScroller
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A touch that stops a running fling does not press a grid cell, so halting a
                // scroll never commits an entry.
                val wasSettled = gridScroller.isFinished
                gridScroller.forceFinished(true)
                categoryScroller.forceFinished(true)
                touchDownX = event.x
                touchDownY = event.y
                lastTouchX = touchDownX
                lastTouchY = touchDownY
                dragging = false
                longPressed = false
                velocityTracker?.recycle()
                velocityTracker = VelocityTracker.obtain().also { it.addMovement(event) }
                pressedControl = -1
                pressedCategory = -1
                pressedGridIndex = -1
                // Regions from the top are the control bar, then the label strip on the emoji tab
                // only, then the grid. The last 2dp hits nothing.
                touchTarget = when {
                    event.y < categoryBarHeight() -> {
                        pressedControl = controlAt(event.x)
                        // Holding backspace for 350 ms clears the recents. The runnable sets
                        // longPressed so that the release does not also delete.
                        if (pressedControl == 5) {
                            cancelPendingLongPress()
                            Runnable {
                                longPressed = true
                                clearRecents()
                            }.also {
                                longPressRunnable = it
                                postDelayed(it, 350L)
                            }
                        }
                        if (pressedControl >= 0) TouchTarget.CONTROL else TouchTarget.NONE
                    }
                    currentCategory == EmojiCategory.EMOJI && event.y < gridTop() -> {
                        pressedCategory = categoryAt(event.x)
                        TouchTarget.CATEGORIES
                    }
                    event.y < gridBottom() -> {
                        if (wasSettled) pressedGridIndex = gridCellAt(event.x, event.y)
                        TouchTarget.GRID
                    }
                    else -> TouchTarget.NONE
                }
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.addMovement(event)
                when (touchTarget) {
                    TouchTarget.NONE -> Unit
                    TouchTarget.CONTROL -> {
                        val keep = when {
                            // Backspace keeps its press while the finger stays inside its own
                            // rect. Other controls lose it once the finger leaves the bar or moves
                            // onto another control.
                            pressedControl == 5 -> cellRect.also { controlBounds(it, 5) }.contains(event.x, event.y)
                            else -> event.y in 0f..categoryBarHeight() && controlAt(event.x) == pressedControl
                        }
                        if (!keep) {
                            cancelPendingLongPress()
                            pressedControl = -1
                            touchTarget = TouchTarget.NONE
                            invalidate()
                        }
                    }
                    TouchTarget.CATEGORIES -> {
                        // A drag starts only once the finger passes the touch slop. lastTouchX is
                        // reset then, so the slop distance is not applied as a jump.
                        if (!dragging && abs(event.x - touchDownX) > touchSlop) {
                            dragging = true
                            pressedCategory = -1
                            lastTouchX = event.x
                            parent?.requestDisallowInterceptTouchEvent(true)
                            invalidate()
                        }
                        if (dragging) {
                            // In RTL, dragging right moves further into the strip, because its
                            // cells are laid out from the right.
                            categoryScroll = (categoryScroll + if (rtl) event.x - lastTouchX else lastTouchX - event.x)
                                .coerceIn(0f, maxCategoryScroll())
                            lastTouchX = event.x
                            invalidate()
                        }
                    }
                    TouchTarget.GRID -> {
                        if (!dragging && abs(event.y - touchDownY) > touchSlop) {
                            dragging = true
                            pressedGridIndex = -1
                            lastTouchY = event.y
                            parent?.requestDisallowInterceptTouchEvent(true)
                            invalidate()
                        }
                        if (dragging) {
                            // Moving the finger up raises gridScroll and shows later rows.
                            // setGridScroll clamps the value.
                            setGridScroll(gridScroll + lastTouchY - event.y)
                            lastTouchY = event.y
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                velocityTracker?.addMovement(event)
                cancelPendingLongPress()
                when (touchTarget) {
                    TouchTarget.NONE -> {}
                    TouchTarget.CONTROL -> if (pressedControl >= 0 && !longPressed) {
                        handleControl(pressedControl)
                    }
                    TouchTarget.CATEGORIES -> {
                        if (dragging) {
                            velocityTracker?.let { tracker ->
                                tracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                                val velocity = tracker.xVelocity
                                if (abs(velocity) >= minFlingVelocity && maxCategoryScroll() > 0f) {
                                    categoryScroller.fling(
                                        categoryScroll.roundToInt(), 0,
                                        (if (rtl) velocity else -velocity).roundToInt(), 0,
                                        0, maxCategoryScroll().roundToInt(), 0, 0,
                                    )
                                    postInvalidateOnAnimation()
                                }
                            }
                        } else if (pressedCategory >= 0 && categoryAt(event.x) == pressedCategory) {
                            // A tap counts only when the finger is released over the label it
                            // pressed.
                            layoutCategories().getOrNull(pressedCategory)?.let { selectCategory(it.type) }
                        }
                    }
                    TouchTarget.GRID -> {
                        if (dragging) {
                            velocityTracker?.let { tracker ->
                                tracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                                val velocity = tracker.yVelocity
                                if (abs(velocity) >= minFlingVelocity && maxGridScroll() > 0f) {
                                    // The velocity is negated, because an upward swipe has a
                                    // negative y velocity but must raise gridScroll.
                                    gridScroller.fling(
                                        0, gridScroll.roundToInt(),
                                        0, -velocity.roundToInt(),
                                        0, 0, 0, maxGridScroll().roundToInt(),
                                    )
                                    postInvalidateOnAnimation()
                                }
                            }
                        } else if (pressedGridIndex >= 0 && gridCellAt(event.x, event.y) == pressedGridIndex) {
                            // Commits the entry only if the finger lifts on the same cell it went
                            // down on.
                            commitEmojiAt(pressedGridIndex)
                        }
                    }
                }
                // Press state is cleared after handling, so the pressed highlight disappears on
                // the next draw.
                resetTouch()
                invalidate()
                hoverHelper.invalidateRoot()
            }
            MotionEvent.ACTION_CANCEL -> {
                cancelPendingLongPress()
                resetTouch()
                invalidate()
            }
        }
        // Returning true on every event keeps this view receiving the rest of the gesture.
        return true
    }

    fun fillCategoryRect(rect: RectF, index: Int) {
        val cell = layoutCategories()[index]
        // The label's offsetX is its start and its offsetY its width. For example, in RTL at 1080
        // px a cell at 0 that is 200 px wide with no scroll spans 880 to 1080.
        val start = if (rtl) width.toFloat() - (cell.offsetX + cell.offsetY - categoryScroll) else cell.offsetX - categoryScroll
        rect.set(start, categoryBarHeight(), start + cell.offsetY, gridTop())
    }

    fun layoutCategories(): List<LabelSpec> {
        if (cachedWidth == width && categoryCells.isNotEmpty()) return categoryCells
        // Each label gets 28dp of padding plus its text width. Mongolian text counts as 1.6 times
        // the text size, and the minimum width is 48dp.
        labelPaint.textSize = 14f * density
        val shortLabels = listOf(context.getString(R.string.emoji_recent_short)) +
            PunctuationState.entries.map { context.getString(it.labelRes) }
        val pages = nonEmptyPageIndices()
        val padding = 28f * density
        val widths = pages.map { page ->
            val measured = padding + if (FontFallback.hasMongolianText(shortLabels[page])) labelPaint.textSize * 1.6f else FontFallback.measureTextWidth(shortLabels[page], labelPaint)
            max(48f * density, measured)
        }
        // Spare width is shared evenly, so a short strip fills the bar. For example, widths
        // totalling 900 over 5 labels at 1080 px add 36 px to each.
        val extra = if (widths.isEmpty()) 0f else max(0f, width - widths.sum()) / widths.size
        var start = 0f
        categoryCells = pages.mapIndexed { index, page ->
            val cellWidth = widths[index] + extra
            LabelSpec(page, shortLabels[page], start, cellWidth).also { start += cellWidth }
        }
        categoriesWidth = start
        cachedWidth = width
        return categoryCells
    }

    fun maxCategoryScroll(): Float {
        // Called first so that categoriesWidth matches the current width.
        layoutCategories()
        return max(0f, categoriesWidth - width)
    }

    fun maxGridScroll(): Float {
        // For example, 10 rows of 135 px plus 16.5 px of bottom padding, in a 600 px viewport,
        // give a maximum of 766.5.
        return max(0f, ensureLayout().totalRows * cellHeight() + 6f * density - gridViewportHeight())
    }

    fun clampScroll() {
        // Before the first layout the limits mean nothing, so scroll values are left as they are.
        if (height == 0) return
        gridScroll = gridScroll.coerceIn(0f, maxGridScroll())
        categoryScroll = categoryScroll.coerceIn(0f, maxCategoryScroll())
    }

    fun scrollToCategory(id: Int, animate: Boolean) {
        // Does nothing while the user is dragging the strip, so it does not fight the finger.
        if (touchTarget == TouchTarget.CATEGORIES && dragging) return
        val cell = layoutCategories().firstOrNull { it.type == id } ?: return
        val margin = 24f * density
        var position = categoryScroll
        // Scrolls just enough to show the label with a 24dp margin. For example, a 200 px label at
        // 1000 in a 1080 px view with a 66 px margin needs a position of 186.
        if (cell.offsetX - margin < position) {
            position = cell.offsetX - margin
        } else if (cell.offsetX + cell.offsetY + margin > position + width) {
            position = cell.offsetX + cell.offsetY + margin - width
        }
        position = position.coerceIn(0f, maxCategoryScroll())
        if (abs(position - categoryScroll) < 0.5f) return
        // An animation already heading to this target is left running.
        if (animate && !categoryScroller.isFinished && categoryScroller.finalX == position.roundToInt()) return

        categoryScroller.forceFinished(true)
        if (animate) {
            categoryScroller.startScroll(
                categoryScroll.roundToInt(), 0,
                (position - categoryScroll).roundToInt(), 0, 220,
            )
            postInvalidateOnAnimation()
        } else {
            categoryScroll = position
        }
    }

    fun selectCategory(id: Int) {
        // Accepts only ids 0 to 10 on the emoji tab.
        if (currentCategory != EmojiCategory.EMOJI) return
        if (id !in 0..10) return
        // Reloads the recents first, so the check below sees whether they are now empty.
        if (id == 0) refreshRecents()
        // Empty pages and the page already shown are ignored.
        if (id !in nonEmptyPageIndices() || id == selectedCategory) return

        userSelected = true
        gridScroller.forceFinished(true)
        selectedCategory = id
        updateCurrentPages()
        gridScroll = 0f
        scrollToCategory(id, animate = true)
        clampScroll()
        hoverHelper.invalidateRoot()
        invalidate()
    }

    fun updateCurrentPages() {
        currentPages = when (currentCategory) {
            EmojiCategory.EMOJI -> listOf(currentEmojiPage())
            EmojiCategory.KAOMOJI -> {
                // Keep only entries whose every code point can be drawn
                val cached = kaomojiCache ?: EmojiUtils.kaomojis.filterTo(ArrayList()) { item ->
                    item.codePoints().allMatch { emojiPaint.hasGlyph(String(Character.toChars(it))) }
                }.also { kaomojiCache = it }
                listOf(cached)
            }
            EmojiCategory.SYMBOLS -> {
                // Symbols are checked as whole strings with hasGlyph, and the result is kept in
                // symbolCache.
                val cached = symbolCache ?: EmojiUtils.punctuation.filterTo(ArrayList()) { emojiPaint.hasGlyph(it) }
                    .also { symbolCache = it }
                listOf(cached)
            }
        }
        // A new list invalidates both the grid index and the label strip.
        layout = null
        cachedWidth = -1
    }

    private fun currentEmojiPage(): List<String> =
        if (selectedCategory == 0) recentList else emojiPages.getOrElse(selectedCategory - 1) { emptyList() }

    override fun onDraw(canvas: Canvas) {
        // Drawing order matters. The grid is drawn first, then the label strip and the control bar
        // are painted over it, which hides anything drawn outside their clips.
        canvas.drawColor(theme.background)
        val grid = ensureLayout()
        val range = visibleRange()
        if (!range.isEmpty()) {
            val cellW = cellWidth()
            val cellH = cellHeight()
            canvas.withClip(0f, gridTop(), width.toFloat(), gridBottom()) {
                emojiPaint.color = theme.keyText
                val baseTextSize = when (currentCategory) {
                    EmojiCategory.KAOMOJI -> 15f * density
                    EmojiCategory.SYMBOLS -> cellW * 0.42f
                    EmojiCategory.EMOJI -> minOf(cellW, cellH) * 0.56f
                }
                emojiPaint.textSize = baseTextSize
                emojiPaint.getFontMetrics(fontMetrics)
                // Centres the glyph box on the cell centre. For example, with an ascent of -40 and
                // a descent of 10 the baseline sits 15 px below the centre.
                val textOffset = -(fontMetrics.ascent + fontMetrics.descent) / 2f
                for (rowIndex in range.first..range.last) {
                    val top = rowIndex * cellH + gridTop() - gridScroll
                    // Page that holds this row, or -1 when the row is out of range
                    var pageIndex = -1
                    // The row's page is the first page whose next row start lies beyond the row.
                    if (rowIndex >= 0 && rowIndex < grid.totalRows) {
                        for (p in grid.rowSizes.indices) {
                            if (rowIndex < grid.rowStarts[p + 1]) {
                                pageIndex = p
                                break
                            }
                        }
                    }
                    val page = currentPages.getOrNull(pageIndex) ?: continue
                    val rowStart = grid.cellStarts[pageIndex]
                    for (col in 0 until grid.columns) {
                        val index = grid.indexOf(rowIndex, col)
                        // A negative index means this column is past the last entry of a short
                        // row.
                        if (index < 0) continue
                        val emoji = page.getOrNull(index - rowStart) ?: continue
                        val displayCol = if (rtl) columnCount(currentCategory) - 1 - col else col
                        val cellLeft = cellWidth() * displayCol
                        val centerX = cellW / 2f + cellLeft
                        val centerY = cellH / 2f + top
                        // Pressed kaomoji get a rounded-rect highlight, and other entries a circle
                        // of 0.44 of the cell.
                        if (index == pressedGridIndex) {
                            fillPaint.color = theme.keyFillPressed
                            if (currentCategory == EmojiCategory.KAOMOJI) {
                                val inset = 3f * density
                                val radius = 8f * density
                                drawRoundRect(cellLeft + inset, top + inset, cellLeft + cellW - inset, top + cellH - inset, radius, radius, fillPaint)
                            } else {
                                drawCircle(centerX, centerY, minOf(cellW, cellH) * 0.44f, fillPaint)
                            }
                        }
                        // Wide kaomoji are shrunk to fit. For example, a base size of 41.25 with
                        // maxW of 332.5 and a measured width of 400 gives about 34.3, and the
                        // baseline is then centred again.
                        if (currentCategory == EmojiCategory.KAOMOJI) {
                            emojiPaint.textSize = baseTextSize
                            val maxW = cellW - 10f * density
                            val w = emojiPaint.measureText(emoji)
                            if (w > maxW) emojiPaint.textSize = baseTextSize * maxW / w
                            emojiPaint.getFontMetrics(fontMetrics)
                            drawText(emoji, centerX, centerY - (fontMetrics.ascent + fontMetrics.descent) / 2f, emojiPaint)
                        } else {
                            drawText(emoji, centerX, centerY + textOffset, emojiPaint)
                        }
                    }
                }
            }
        }

        if (currentCategory == EmojiCategory.EMOJI) {
            val categoryTop = categoryBarHeight()
            val categoryBottom = gridTop()
            fillPaint.color = theme.background
            // Covers grid rows that scrolled under the strip.
            canvas.drawRect(0f, categoryTop, width.toFloat(), categoryBottom, fillPaint)
            canvas.withClip(0f, categoryTop, width.toFloat(), categoryBottom) {
                labelPaint.textSize = 14f * density
                for ((index, cell) in layoutCategories().withIndex()) {
                    val rect = cellRect
                    fillCategoryRect(rect, index)
                    // Labels scrolled fully outside the view are skipped.
                    if (rect.right <= 0f || rect.left >= this@EmojiPickerView.width) continue
                    if (index == pressedCategory) {
                        fillPaint.color = theme.keyFillPressed
                        drawRoundRect(rect.left + 4f * density, rect.top + 5f * density, rect.right - 4f * density, rect.bottom - 5f * density, 10f * density, 10f * density, fillPaint)
                    }
                    val selected = cell.type == selectedCategory
                    labelPaint.color = if (selected) theme.keyFillAccent else theme.candidateTextDim
                    FontFallback.drawFittedText(
                        context,
                        canvas,
                        cell.text,
                        rect.centerX(),
                        rect.centerY() - 1f * density,
                        labelPaint,
                        categoryBottom - categoryTop - 10f * density
                    )
                    // A 20dp underline marks the selected page.
                    if (selected) {
                        fillPaint.color = theme.keyFillAccent
                        drawRoundRect(rect.centerX() - 10f * density, categoryBottom - 4f * density, rect.centerX() + 10f * density, categoryBottom - 1.5f * density, 1.5f * density, 1.5f * density, fillPaint)
                    }
                }
            }
            fillPaint.color = theme.candidateDivider
            canvas.drawRect(0f, categoryBottom - 0.5f * density, width.toFloat(), categoryBottom, fillPaint)
        }

        fillPaint.color = theme.candidateBackground
        // The control bar is painted last so it always covers the grid and the strip beneath it.
        canvas.drawRect(0f, 0f, width.toFloat(), categoryBarHeight(), fillPaint)
        fillPaint.color = theme.candidateDivider
        canvas.drawRect(0f, categoryBarHeight() - 0.5f * density, width.toFloat(), categoryBarHeight(), fillPaint)

        labelPaint.textSize = 14f * density
        for (index in 1..3) {
            val label = categoryLabels.getOrElse(index - 1) { "" }
            val rect = cellRect
            controlBounds(rect, index)
            val selected = currentCategory.ordinal == index - 1
            // Narrow tab slots get a smaller inset for the pill highlight.
            val inset = if (rect.width() < 48f * density) 2f * density else 6f * density
            if (selected || pressedControl == index) {
                fillPaint.color = if (pressedControl == index) theme.keyFillPressed else theme.candidateSelectedFill
                val radius = (rect.height() - 14f * density) / 2f
                canvas.drawRoundRect(rect.left + inset, rect.top + 7f * density, rect.right - inset, rect.bottom - 7f * density, radius, radius, fillPaint)
            }
            labelPaint.color = if (selected) theme.keyFillAccent else theme.candidateTextDim
            labelPaint.textSize = 14f * density
            val maxWidth = max(1f, rect.width() - 4f * density)
            // Non-Mongolian labels are scaled down to the slot width before being fitted to its
            // height.
            if (!FontFallback.hasMongolianText(label)) {
                val width = labelPaint.measureText(label)
                if (width > maxWidth) labelPaint.textSize *= maxWidth / width
            }
            FontFallback.drawFittedText(context, canvas, label, rect.centerX(), rect.centerY(), labelPaint, rect.height() - 10f * density)
        }

        // Id 0 draws the search icon and id 4 the return icon.
        for (id in intArrayOf(0, 4)) {
            val rect = cellRect
            controlBounds(rect, id)
            if (pressedControl == id) {
                fillPaint.color = theme.keyFillPressed
                canvas.drawRoundRect(rect.left + 6f * density, rect.top + 6f * density, rect.right - 6f * density, rect.bottom - 6f * density, 10f * density, 10f * density, fillPaint)
            }
            iconPaint.color = when (id) {
                4 -> theme.keyFillAccent
                else -> theme.keyTextSecondary
            }
            IconRenderer.draw(canvas, if (id == 4) ActionKind.KEYBOARD_RETURN else ActionKind.SEARCH, rect.centerX(), rect.centerY(), 24f * density, iconPaint, iconBgPaint, path)
        }

        // Backspace is drawn on its own with an inset copy of its rect.
        val rect = cellRect
        controlBounds(rect, 5)
        if (pressedControl == 5) {
            fillPaint.color = theme.keyFillPressed
            insetRect.set(rect)
            insetRect.inset(6f * density, 6f * density)
            canvas.drawRoundRect(insetRect, 10f * density, 10f * density, fillPaint)
        }
        iconPaint.color = theme.keyTextSecondary
        IconRenderer.draw(canvas, ActionKind.BACKSPACE, rect.centerX(), rect.centerY(), 24f * density, iconPaint, iconBgPaint, path)
    }


    /**
     * Explore-by-touch nodes: controls get ids 1..6, category labels 100..999 and grid cells from
     * 1000. The id ranges are tested from the highest base down, so each range stays below the
     * next base.
     */
    inner class PickerAccessHelper : ExploreByTouchHelper(this) {
        /**
         * Mirrors the touch regions. It returns node ids offset by each range's base, or
         * INVALID_ID for empty space and the bottom 2dp.
         */
        override fun getVirtualViewAt(x: Float, y: Float): Int {
            if (x < 0 || x >= width || y < 0 || y >= height) return INVALID_ID
            return when {
                y < categoryBarHeight() -> controlAt(x).takeIf { it >= 0 }?.let { CONTROL_BASE + it } ?: INVALID_ID
                currentCategory == EmojiCategory.EMOJI && y < gridTop() -> {
                    categoryAt(x).takeIf { it >= 0 }?.let { CATEGORY_BASE + it } ?: INVALID_ID
                }

                y >= gridBottom() -> INVALID_ID
                else -> gridCellAt(x, y).takeIf { it >= 0 }?.let { GRID_BASE + it } ?: INVALID_ID
            }
        }

        override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>) {
            // Lists controls 0 to 4, then the labels that are at least partly visible, then
            // backspace, then the grid cells whose clipped bounds are not empty.
            virtualViewIds.add(CONTROL_BASE)
            for (index in 1 until 4) {
                virtualViewIds.add(CONTROL_BASE + index)
            }
            virtualViewIds.add(CONTROL_BASE + 4)
            if (currentCategory == EmojiCategory.EMOJI) {
                layoutCategories().indices.forEach { index ->
                    val rect = cellRect
                    fillCategoryRect(rect, index)
                    if (rect.right > 0f && rect.left < width) {
                        virtualViewIds.add(CATEGORY_BASE + index)
                    }
                }
            }
            virtualViewIds.add(CONTROL_BASE + 5)
            val layout = ensureLayout()
            visibleRange().forEach { row ->
                repeat(layout.columns) { column ->
                    val index = layout.indexOf(row, column)
                    if (index >= 0 && !gridCellRect(index).isEmpty) {
                        virtualViewIds.add(GRID_BASE + index)
                    }
                }
            }
        }

        /**
         * Every node is reported as a button.
         */
        override fun onPopulateNodeForVirtualView(virtualViewId: Int, node: AccessibilityNodeInfoCompat) {
            node.className = "android.widget.Button"
            when {
                virtualViewId >= GRID_BASE -> {
                    val index = virtualViewId - GRID_BASE
                    val description = emojiAt(index)
                    if (description == null) {
                        // The same empty text and 1x1 bounds as for any id that no longer resolves.
                        clearNode(node)
                    } else {
                        node.text = description
                        val resolved =
                            if (currentCategory == EmojiCategory.EMOJI) {
                                // On the emoji tab the lookup flag depends on the first locale's
                                // language. Any other language, a missing source or a null lookup
                                // falls back to the entry itself.
                                source?.let { source ->
                                    when (resources.configuration.locales[0].language) {
                                        "zh" -> source.lookup(description, false)
                                        "en" -> source.lookup(description, true)
                                        else -> null
                                    } ?: description
                                } ?: description
                            } else {
                                description
                            }
                        node.contentDescription = resolved
                        node.isFocusable = true
                        node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK)
                        @Suppress("DEPRECATION")
                        node.setBoundsInParent(gridCellRect(index))
                    }
                }

                virtualViewId >= CATEGORY_BASE -> {
                    val categoryIndex = virtualViewId - CATEGORY_BASE
                    val label = layoutCategories().getOrNull(categoryIndex)
                    if (label == null) {
                        clearNode(node)
                    } else {
                        node.contentDescription = label.text
                        node.isSelected = label.type == selectedCategory
                        node.isFocusable = true
                        node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK)
                        val rect = cellRect
                        fillCategoryRect(rect, categoryIndex)
                        // Bounds are cut to the view width for labels that are partly scrolled
                        // out.
                        rect.left = rect.left.coerceAtLeast(0f)
                        rect.right = rect.right.coerceAtMost(width.toFloat())
                        @Suppress("DEPRECATION")
                        node.setBoundsInParent(toBounds(rect))
                    }
                }

                else -> {
                    val control = virtualViewId - CONTROL_BASE
                    node.contentDescription =
                        when (control) {
                            // Controls 0, 4 and 5 are the search, keyboard and delete icons.
                            // Controls 1..3 take categoryLabels[control - 1], or empty text when
                            // absent.
                            0 -> context.getString(R.string.emoji_search)
                            4 -> context.getString(R.string.key_switch_keyboard)
                            5 -> context.getString(R.string.key_backspace)
                            else -> categoryLabels.getOrElse(control - 1) { "" }
                        }
                    // Only the three tabs carry a selected state.
                    if (control in 1 until 4) {
                        node.isSelected = currentCategory.ordinal == control - 1
                    }
                    node.isFocusable = true
                    node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK)
                    // Only control 5 (id 6) offers a long click, which clears the recents as a
                    // held touch does.
                    if (control == 5) {
                        node.isLongClickable = true
                        node.addAction(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK)
                    }
                    controlBounds(cellRect, control)
                    @Suppress("DEPRECATION")
                    node.setBoundsInParent(toBounds(cellRect))
                }
            }
        }

        override fun onPerformActionForVirtualView(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean =
            when {
                // Long click is checked before the click-only filter below. Id 6 is
                // CONTROL_BASE + 5, the delete control.
                action == AccessibilityNodeInfoCompat.ACTION_LONG_CLICK && virtualViewId == CONTROL_BASE + 5 -> {
                    clearRecents()
                    true
                }

                action != AccessibilityNodeInfoCompat.ACTION_CLICK -> false

                // Returns false when the index no longer resolves to an entry.
                virtualViewId >= GRID_BASE -> commitEmojiAt(virtualViewId - GRID_BASE)

                // Categories and controls report success even when nothing changes.
                virtualViewId >= CATEGORY_BASE -> {
                    layoutCategories().getOrNull(virtualViewId - CATEGORY_BASE)?.let { selectCategory(it.type) }
                    true
                }

                else -> {
                    handleControl(virtualViewId - CONTROL_BASE)
                    true
                }
            }

        override fun onPopulateNodeForHost(node: AccessibilityNodeInfoCompat) {
            // Scroll actions are offered only in a direction that has room. The host's
            // performAccessibilityAction then runs scrollGridBy.
            if (maxGridScroll() > 0f) {
                node.isScrollable = true
                if (gridScroll < maxGridScroll()) {
                    node.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD)
                }
                if (gridScroll > 0f) {
                    node.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD)
                }
            }
        }

        /** Gives a node an empty description and minimal bounds. */
        private fun clearNode(node: AccessibilityNodeInfoCompat) {
            node.contentDescription = ""
            @Suppress("DEPRECATION")
            node.setBoundsInParent(Rect(0, 0, 1, 1))
        }
    }

    companion object {
        /**
         * Control id n is node n + 1, so node 0 is never used.
         */
        private const val CONTROL_BASE = 1
        private const val CATEGORY_BASE = 100
        private const val GRID_BASE = 1000

        /** The rect's edges truncated to whole pixels. */
        fun toBounds(rect: RectF): Rect = Rect(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
    }
}
