/*
 * Draws a touch keyboard from the current KeyboardSpec and LayerSpec, follows each touch pointer,
 * and reports key presses, long-press choices, cursor drags and syllable picks to a
 * KeyboardListener. onMeasure calls computeRowHeights, which picks the visible rows and their
 * heights. layoutKeys then turns those rows into padded KeyLayout rectangles in touchHits, plus
 * one scrollable syllable strip made from the STRIP keys, so measuring must happen before layout.
 * Each pointer gets a KeyAnimState in pointers, and a delayed task is posted per pointer for long
 * press or backspace repeat. On release, releaseTimes gets a timestamp, and onDraw fades a 120 ms
 * flash from it while requesting new frames until the flash ends.
 */
package ime.bar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.accessibility2.KeyboardAccessHelper
import androidx.core.view.ViewCompat
import cn.alsano.ime.R
import cn.alsano.ime.keyboard.model.KeySpec
import cn.alsano.ime.keyboard.model.KeyboardSpec
import cn.alsano.ime.keyboard.model.LayerSpec
import cn.alsano.ime.keyboard.model.RowSpec
import cn.alsano.ime.keyboard.model.KeyType
import drawing.PaintPair
import ime.session.EditAction
import ime.session.ImeController
import keys.CandidateLayout

class KeyboardView(context: Context) : View(context) {

    /**
     * Scrollable syllable list. Its bounds are the union of the STRIP key rectangles worked out in
     * layoutKeys. Its items come from updateComposition, and the touch handling for primaryPointer
     * moves its scroll offset and selection. The constructor gets 48dp converted to pixels.
     */
    val syllableLayout = SyllableLayout(resources.displayMetrics.density * 48f)
    /**
     * Touch targets in row order and then key order. findKeyAt returns the first rectangle that
     * contains a point, so where rectangles overlap, the earlier key wins. layoutKeys rebuilds the
     * list with new KeyLayout objects, and the states in pointers are matched against them by
     * identity.
     */
    val touchHits = ArrayList<KeyLayout>()
    /**
     * Rows that survived computeRowHeights, which may leave out compactOptional rows. layoutKeys
     * reads this list and lays out nothing while it is empty.
     */
    var visibleRows: List<RowSpec> = emptyList()
    /**
     * Heights cached by onMeasure, one per entry in visibleRows. layoutKeys reuses them only when
     * the two lists have the same size.
     */
    var rowHeights: List<Float> = emptyList()
    /**
     * Height limit from the last onMeasure. It stays infinite when the parent measures with
     * UNSPECIFIED, and then computeRowHeights never shrinks rows to fit.
     */
    var maxHeight = Float.POSITIVE_INFINITY
    /**
     * Press state for each pointer id that went down on a key. Touches in the syllable strip are
     * tracked through primaryPointer instead and never get an entry here.
     */
    val pointers = HashMap<Int, KeyAnimState>()
    /**
     * Pointer whose long-press candidate popup is open, or -1. currentPopup and the release
     * handling read it. Any code shown here only resets it to -1.
     */
    var activePointer = -1
    /** Host whose overlay shows the long-press candidate popup. */
    var popupHost: ViewGroup? = null
        set(value) {
            // Takes the popup off the old host's overlay before switching, so it is not left
            // showing on a host this view no longer uses.
            field?.overlay?.remove(popupOverlay)
            field = value
        }
    /**
     * Reused rectangle that holds the union of the popup columns, grown by the popup margins, in
     * this view's coordinates.
     */
    val popupBounds = RectF()
    /**
     * Scratch array for this view's position in the window. Comparing it with parentLocation
     * converts coordinates into popupHost coordinates.
     */
    val windowLocation = IntArray(2)
    val parentLocation = IntArray(2)
    /**
     * Single candidate popup view. updatePopupOverlay adds it to the host overlay, moves it, and
     * removes it again.
     */
    val popupOverlay = CandidateView(context, this)
    /**
     * Uptime at which each key was last released. onDraw fades the release flash from this time
     * and drops entries once they are 120 ms old.
     */
    val releaseTimes = HashMap<KeySpec, Long>()
    /**
     * Reused list of expired releaseTimes keys. onDraw collects them first and removes them
     * afterwards, so the map is never changed while it is being iterated.
     */
    val removeQueue = ArrayList<KeySpec>()
    val paints = PaintPair()
    val keyRect = RectF()
    val highlightRect = RectF()
    val keyPath = Path()
    val density = resources.displayMetrics.density
    /**
     * Horizontal gap between neighbouring keys. Each key rectangle loses half of it on the left
     * and half on the right.
     */
    val keyPadding = 6f * density
    /**
     * Vertical padding for key rectangles, of which half is taken off the top and half off the
     * bottom. findKeyAt and isInScrollArea also use it as the vertical margin for near misses.
     */
    val hitSlop = 7f * density
    val keyRadius = 8f * density
    /**
     * Downward offset of the shadow round-rect drawn under each key and under the syllable strip.
     */
    val strokeInset = 1f * density
    /**
     * Accessibility delegate for the virtual keys. After every change to layout, scrolling,
     * enabled state or composition, invalidateRoot is called on it so its tree is rebuilt.
     */
    val hoverHelper = KeyboardAccessHelper(this, 1)

    init {
        // Installing the helper as delegate lets dispatchHoverEvent below pass hover events to it.
        ViewCompat.setAccessibilityDelegate(this, hoverHelper)
    }

    /**
     * Milliseconds before the long-press task of a non-backspace key runs. It is read each time a
     * task is posted, so a change applies to the next press.
     */
    var longPressDelay = 420L
    val repeatDelay = 350L
    val tapDelay = 50L
    /**
     * Pending long-press task for each pointer id. cancelPendingTasks removes the entry and also
     * takes the posted callback off the view, so removing only the map entry would still let the
     * task run.
     */
    val longPressTasks = HashMap<Int, Runnable>()
    /**
     * Pending backspace task for each pointer id. Backspace keys are posted here after repeatDelay
     * instead of going into longPressTasks.
     */
    val repeatTasks = HashMap<Int, Runnable>()
    /**
     * Id of the single pointer that is scrolling or choosing in the syllable strip, or -1. While
     * it is set, other pointers that go down in the strip are consumed and ignored.
     */
    var primaryPointer = -1
    /**
     * Y at which the strip touch went down. A move of more than 8dp away from it turns the touch
     * into a drag.
     */
    var downY = 0f
    /**
     * Y from the previous strip move. The scroll offset changes by each move's difference from it.
     */
    var lastY = 0f
    /**
     * True once the strip touch has moved past the 8dp threshold. A dragged touch only scrolls and
     * never picks an item on release.
     */
    var dragging = false

    var theme: KeyboardTheme = KeyboardTheme.LIGHT
    var keyboard: KeyboardSpec? = null
    var layer: LayerSpec? = null
    var uppercase = false
    /** Shift glyph drawn raised, with a bar under it. */
    var raised = false
    /** Lights the stack key as an accent key. */
    var stackActive = false
    var hasVoiceKey = false
    var showEnterHint = false
    var mainTypeface: Typeface = Typeface.DEFAULT
    var useMongolianFont = false
    var rowBaseDp = 54f
    var showLabels = true
    /**
     * Text drawn centred on space keys. When it is empty, nothing is drawn there.
     */
    var hintText = ""
    var enterAction = EditorAction.ENTER
    var listener: KeyboardListener? = null
    /**
     * Mirrors the last active flag passed to updateComposition. It colours the globe label and
     * turns off isApostropheKey.
     */
    var highlighted = false

    /**
     * Does nothing if the state is unchanged. Disabling first drops every pointer and its pending
     * tasks, so no long press or repeat fires while onTouchEvent swallows events, and it dims the
     * view to half alpha.
     */
    fun setInputEnabled(enabled: Boolean) {
        if (isEnabled == enabled) return
        isEnabled = enabled
        if (!enabled) cancelAllTouches()
        alpha = if (enabled) 1f else 0.5f
        hoverHelper.invalidateRoot()
        invalidate()
    }

    /**
     * Each argument defaults to the current value, so a caller can change one flag by name, as in
     * applyState(raised = true). This sets the flags and redraws, and nothing is laid out again.
     */
    fun applyState(
        uppercase: Boolean = this.uppercase,
        raised: Boolean = this.raised,
        stack: Boolean = stackActive,
    ) {
        this.uppercase = uppercase
        this.raised = raised
        stackActive = stack
        invalidate()
    }

    /**
     * The height limit comes from the measure spec, and the row heights are worked out against it
     * before the desired height is reported.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        maxHeight =
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                Float.POSITIVE_INFINITY
            } else {
                MeasureSpec.getSize(heightMeasureSpec).toFloat()
            }
        // computeRowHeights also replaces visibleRows. The heights are cached so layoutKeys can
        // reuse them when the row count still matches.
        val syllableHeights = computeRowHeights(maxHeight)
        rowHeights = syllableHeights
        // The extra 6dp is a 3dp margin above the first row, where layoutKeys starts, and 3dp
        // below the last row. computeRowHeights takes the same 6dp off the available space.
        val desired = syllableHeights.sum() + 6f * density
        setMeasuredDimension(width, resolveSize(desired.toInt(), heightMeasureSpec))
    }

    /**
     * Keys are laid out again on every layout pass as well as on size changes. Both paths depend
     * on visibleRows having been filled by onMeasure.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        layoutKeys()
    }

    /**
     * A width change moves every key, because key widths are fractions of the view width.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        layoutKeys()
    }

    /**
     * Turns visibleRows into touch rectangles and syllable-strip bounds for the current width. The
     * touch list and strip bounds are cleared first, so with no keyboard, no layer or no rows the
     * view has no touch targets and an empty strip.
     */
    fun layoutKeys() {
        touchHits.clear()
        syllableLayout.left = 0f
        syllableLayout.top = 0f
        syllableLayout.right = 0f
        syllableLayout.bottom = 0f
        syllableLayout.scrollOffset = 0f
        hoverHelper.invalidateRoot()
        // Both the keyboard and the layer must be set. Only the layer's rows are used below,
        // through visibleRows.
        if (keyboard == null) return
        if (layer == null) return
        // visibleRows is filled by computeRowHeights, so onMeasure has to run before keys can be
        // laid out.
        val rows = visibleRows.ifEmpty { return }
        // The cached heights are used when their count matches the rows. Otherwise they are worked
        // out again against the last maxHeight.
        val syllableHeights =
            if (rowHeights.size == rows.size) rowHeights
            else computeRowHeights(maxHeight)
        // Rows start 3dp below the top edge, which is half of the 6dp margin added in onMeasure.
        var top = 3f * density
        var stripLeft = Float.POSITIVE_INFINITY
        var stripTop = Float.POSITIVE_INFINITY
        var stripRight = Float.NEGATIVE_INFINITY
        var stripBottom = Float.NEGATIVE_INFINITY
        rows.forEachIndexed { rowIndex, row ->
            val rowHeight = syllableHeights[rowIndex]
            val keys = row.keys
            // Index of the first GLOBE key in the row, or -1. The split-width rule below applies
            // only when it is found and no SPACE key comes before it.
            val selector = keys.indexOfFirst { it.type == KeyType.GLOBE }
            // Each key gets a share of the usable row width. In a selector row, the keys left of
            // the globe share 15% in proportion to their widths, the globe gets 10%, and the keys
            // right of it share 75%. For widths [1, 1, globe, 3, 1], the shares are 0.075, 0.075,
            // 0.10, 0.5625 and 0.1875. Any other row divides the width in proportion to its key
            // widths.
            val syllableWidths =
                if (selector >= 0 && keys.take(selector).none { it.type == KeyType.SPACE }) {
                    // A selector row needs at least one key on each side of the globe. Otherwise
                    // require throws IllegalArgumentException, which would also divide by a zero
                    // width sum.
                    require(selector > 0 && selector < keys.lastIndex) {
                        "Keyboard selector requires controls on both sides"
                    }
                    val leftSum = keys.take(selector).sumOf { it.width.toDouble() }.toFloat()
                    val rightSum = keys.drop(selector + 1).sumOf { it.width.toDouble() }.toFloat()
                    keys.mapIndexed { index, key ->
                        when {
                            index < selector -> key.width / leftSum * 0.15f
                            index == selector -> 0.10f
                            else -> key.width / rightSum * 0.75f
                        }
                    }
                } else {
                    // Plain row: each key's share is its width divided by the row total, so widths
                    // [1, 2, 1] give 25%, 50% and 25%.
                    val syllableSum = keys.sumOf { it.width.toDouble() }.toFloat()
                    keys.map { it.width / syllableSum }
                }
            // row.inset is a fraction of the view width taken off each side. For example, an inset
            // of 0.05 leaves 90% of the width for the keys, starting at 5%.
            var left = width * row.inset
            val usable = width * (1f - row.inset * 2f)
            keys.forEachIndexed { keyIndex, key ->
                val keyWidth = usable * syllableWidths[keyIndex]
                // The padding is taken off inside each key's slot while left still moves by the
                // full slot width, so the gaps between neighbours add up to keyPadding without
                // shifting later keys.
                val candidateLeft = left + keyPadding / 2f
                val candidateTop = top + hitSlop / 2f
                val candidateRight = left + keyWidth - keyPadding / 2f
                val candidateBottom = top + rowHeight - hitSlop / 2f
                // STRIP keys are not touch targets. Their rectangles are merged into one strip
                // area, so several STRIP keys, even across rows, form a single syllable strip.
                if (key.type == KeyType.STRIP) {
                    stripLeft = minOf(stripLeft, candidateLeft)
                    stripTop = minOf(stripTop, candidateTop)
                    stripRight = maxOf(stripRight, candidateRight)
                    stripBottom = maxOf(stripBottom, candidateBottom)
                } else {
                    touchHits += KeyLayout(
                        key,
                        RectF(candidateLeft, candidateTop, candidateRight, candidateBottom),
                    )
                }
                left += keyWidth
            }
            top += rowHeight
        }
        // The strip is kept only if at least one STRIP key gave a rectangle with a positive size.
        // Otherwise it keeps the zero bounds set at the start.
        if (stripRight > stripLeft && stripBottom > stripTop) {
            syllableLayout.left = stripLeft
            syllableLayout.top = stripTop
            syllableLayout.right = stripRight
            syllableLayout.bottom = stripBottom
            // The kept scroll offset is clamped to the new height. For example, 10 items of 30px
            // in a 120px strip allow offsets from 0 to 180, and a list shorter than the strip
            // allows only 0.
            syllableLayout.scrollOffset = syllableLayout.scrollOffset.coerceIn(
                0f,
                maxOf(
                    0f,
                    syllableLayout.itemHeight * syllableLayout.items.size -
                        (syllableLayout.bottom - syllableLayout.top),
                ),
            )
        }
    }

    /** Row heights for the current layer, shrunk to fit [maxHeight]; collapsible rows drop when space is short. */
    fun computeRowHeights(maxHeight: Float): List<Float> {
        // With a layer, the collapsible rows are dropped when the space cannot give every row
        // 48dp, as long as some non-collapsible rows remain. The chosen rows are stored in
        // visibleRows.
        val rowList = layer?.rows
        if (rowList != null) {
            // Available height is the limit minus the 6dp margin, or infinity when unspecified. It
            // is at least 1px, so a tiny limit still counts as a finite shortage.
            val available = (
                if (maxHeight.isFinite()) maxHeight - 6f * density else Float.POSITIVE_INFINITY
                ).coerceAtLeast(1f)
            var rows = rowList
            // Collapsible rows are dropped only when the space cannot give every row 48dp. At
            // density 2, four rows need 384px, so 300px available keeps only the rows not marked
            // compactOptional. If every row is marked, all rows are kept.
            if (rows.isNotEmpty() && !(available >= rows.size * (48f * density))) {
                // The order of the remaining rows is kept, and these rows become visibleRows.
                val required = rows.filter { !it.compactOptional }
                if (required.isNotEmpty()) rows = required
            }
            visibleRows = rows
            val preferred = rowBaseDp * density
            val weights = rows.map { it.height }
            val minimum = 48f * density
            // A layer with no rows gives no heights, and visibleRows has already been set to the
            // empty list.
            if (weights.isEmpty()) return emptyList()
            val preferredHeight = preferred.coerceAtLeast(1f)
            val minHeight = minimum.coerceAtLeast(1f)
            // Each row's height is its weight times rowBaseDp * density, and never less than
            // 48dp. Weights below 0.01 are raised to 0.01.
            val heights = weights.map {
                (it.coerceAtLeast(0.01f) * preferredHeight).coerceAtLeast(minHeight)
            }
            // With finite space, the heights are squeezed only if their total does not fit. When
            // available is infinite, the preferred heights are returned unchanged.
            if (available.isFinite() && !(available <= 0f)) {
                val total = heights.sum()
                // The negation also sends a NaN total into the shrink path.
                if (!(available >= total)) {
                    val floor = heights.size * minHeight
                    // When even 48dp per row does not fit, every row gets exactly 48dp, and the
                    // result is taller than the available space.
                    if (available < floor) return List(heights.size) { minHeight }
                    val extra = available - floor
                    val range = total - floor
                    // A zero range means every preferred height is already the 48dp minimum, so
                    // the dividing step below is skipped.
                    if (range <= 0f) return List(heights.size) { minHeight }
                    // Each row keeps 48dp and gets a share of the leftover space in proportion to
                    // how far it was above 48dp. Example at density 2 with four rows of weight 1
                    // and rowBaseDp 54: the heights are 108 each, total 432, and available 388.
                    // floor 384, extra 4, range 48, so each row gets (108-96)/48*4+96 = 97, which
                    // sums to 388.
                    return heights.map { (it - minHeight) / range * extra + minHeight }
                }
            }
            return heights
        }
        // Without a layer, four default rows are returned and visibleRows is left unchanged.
        return List(4) { (rowBaseDp * density).coerceAtLeast(48f * density) }
    }

    /**
     * Always returns true, so this view keeps every gesture it is given. When disabled, events are
     * swallowed without doing anything. The local copies below only alias fields.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled view still consumes events, so touches do not pass through to views behind
        // the keyboard.
        if (!isEnabled) return true
        val action = event.actionMasked
        val pointers = pointers
        val repeatDelay = this.repeatDelay
        val repeatTasks = this.repeatTasks
        val longPressTasks = this.longPressTasks
        val syllableLayout = this.syllableLayout
        when (action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_POINTER_DOWN -> {
                val pointerIndex = event.actionIndex
                val pointerId = event.getPointerId(pointerIndex)
                val x = event.getX(pointerIndex)
                val y = event.getY(pointerIndex)
                // A down in or near the strip never reaches key handling, even when a key
                // rectangle lies inside the strip's slop margin.
                if (isInScrollArea(x, y)) {
                    // Only the first strip touch is tracked. It picks the item under the finger
                    // right away and redraws it as selected until the finger moves or lifts.
                    if (primaryPointer < 0) {
                        primaryPointer = pointerId
                        downY = y
                        lastY = y
                        dragging = false
                        syllableLayout.selectedIndex = scrollIndexAt(x, y)
                        invalidate()
                    }
                    // Other strip pointers are consumed and nothing is recorded for them.
                    return true
                }
                // A down that finds no key, even with the near-miss search in findKeyAt, is
                // ignored, and later moves of that pointer are skipped.
                val hit = findKeyAt(x, y) ?: return true
                val spec = hit.key
                // The third argument is true only for space keys.
                val state = KeyAnimState(hit, x, spec.type == KeyType.SPACE)
                pointers[pointerId] = state
                // Backspace arms a task in repeatTasks after repeatDelay (350 ms). Every other key
                // arms one in longPressTasks after longPressDelay (420 ms by default). Each
                // pointer has its own task, so two fingers time out independently.
                when (spec.type) {
                    KeyType.BACKSPACE -> {
                        val task = KeyActionTask(this, pointerId, 1)
                        repeatTasks[pointerId] = task
                        postDelayed(task, repeatDelay)
                    }
                    else -> {
                        val task = KeyActionTask(this, pointerId, 0)
                        longPressTasks[pointerId] = task
                        postDelayed(task, longPressDelay)
                    }
                }
                invalidate()
            }
            // MOVE events carry every pointer, so each one is handled in turn by its own state.
            MotionEvent.ACTION_MOVE -> {
                val count = event.pointerCount
                for (index in 0 until count) {
                    val pointerId = event.getPointerId(index)
                    val x = event.getX(index)
                    val y = event.getY(index)
                    // The strip pointer takes its own path and skips key handling by continuing
                    // the loop.
                    if (pointerId == primaryPointer) {
                        // Vertical travel of more than 8dp from the down point turns the touch
                        // into a drag and clears the selection, so lifting after a drag picks
                        // nothing.
                        if (!dragging && kotlin.math.abs(y - downY) > 8f * density) {
                            dragging = true
                            syllableLayout.selectedIndex = -1
                        }
                        if (dragging) {
                            // The offset moves against the finger: moving up 10px adds 10 to the
                            // offset, so the list follows the finger. It is clamped to the same
                            // range as in layoutKeys.
                            val scroll = (syllableLayout.scrollOffset - (y - lastY)).coerceIn(
                                0f,
                                maxOf(
                                    0f,
                                    syllableLayout.itemHeight * syllableLayout.items.size -
                                        (syllableLayout.bottom - syllableLayout.top),
                                ),
                            )
                            if (scroll != syllableLayout.scrollOffset) {
                                syllableLayout.scrollOffset = scroll
                                hoverHelper.invalidateRoot()
                            }
                        } else if (!isInScrollArea(x, y)) {
                            syllableLayout.selectedIndex = -1
                        } else if (syllableLayout.selectedIndex >= 0) {
                            syllableLayout.selectedIndex = scrollIndexAt(x, y)
                        }
                        lastY = y
                        invalidate()
                        // The strip pointer never has an entry in pointers, so no other branch
                        // needs to look at it.
                        continue
                    }
                    // Pointers that went down on no key, or that were dropped by cancelAllTouches,
                    // have no state and are skipped.
                    val state = pointers[pointerId] ?: continue
                    state.currentValue = x
                    when {
                        // Branch for a pointer with an open candidate popup. It moves the
                        // highlighted candidate under the finger.
                        pointerId == activePointer && state.previewIndex >= 0 -> {
                            if (!state.moved) {
                                // The first 8dp of horizontal movement from the anchor are
                                // ignored, so a small wobble just after the popup opens does not
                                // change the default candidate.
                                if (kotlin.math.abs(x - state.previewAnchorX) > 8f * density) {
                                    state.moved = true
                                } else continue
                            }
                            // Columns are found again from the same layout that updatePopupOverlay
                            // draws, so hit testing and drawing agree on the column positions.
                            val layout = computePopupLayout(
                                state, candidatesFor(state.item.key),
                            )
                            var hitIndex = -1
                            // Only the x position is tested. The finger can be above or below the
                            // popup and still pick a column. In the padding outside all columns,
                            // the last choice stays.
                            for (column in 0 until layout.count) {
                                if (x >= layout.columnLeft(column) &&
                                    x <= layout.columnLeft(column) + layout.columnWidth
                                ) {
                                    hitIndex = column
                                    break
                                }
                            }
                            // The overlay is updated only when a different column is hit, which
                            // avoids repeated layout work while the finger stays in one column.
                            if (hitIndex >= 0 && hitIndex != state.previewIndex) {
                                state.previewIndex = hitIndex
                                updatePopupOverlay()
                                invalidate()
                            }
                        }
                        // Cursor-drag branch. Once the finger strays more than 20dp sideways from
                        // its base, the press is cancelled, its pending tasks are dropped, and
                        // every further 14dp moves the cursor.
                        state.animated && !state.handled -> {
                            // cancelled doubles as the cursor-drag flag. onDraw shows the drag
                            // overlay while any pointer has it set, and the release never sends
                            // the key.
                            if (!state.cancelled &&
                                kotlin.math.abs(x - state.baseValue) > 20f * density
                            ) {
                                state.cancelled = true
                                state.progress = x
                                cancelPendingTasks(pointerId)
                                invalidate()
                            }
                            // Whole 14dp steps are moved, and progress advances by exactly those
                            // steps so the remainder carries over. At density 1, x 30 past
                            // progress gives steps 2, moves the cursor by 2, and leaves 2px. toInt
                            // truncates toward zero, so -30 gives -2.
                            if (state.cancelled) {
                                val step = 14f * density
                                // A negative step count moves the cursor left, and
                                // listener.moveCursor receives it signed.
                                val steps = ((x - state.progress) / step).toInt()
                                if (steps != 0) {
                                    state.progress += steps * step
                                    listener?.moveCursor(steps)
                                }
                            }
                        }
                        // A held or handled press ignores movement, so it keeps its key and its
                        // tasks.
                        state.held || state.handled -> Unit
                        else -> {
                            // The finger may go 12dp above or below the view and still land on a
                            // key through findKeyAt. Beyond that it counts as off every key.
                            val slop = 12f * density
                            // findKeyAt is given the y value as it is. Inside this band, near
                            // misses are still assigned by horizontal distance.
                            val hit =
                                if (y >= -slop && y <= height + slop) findKeyAt(x, y) else null
                            // Going off all keys drops the pending task once, when offKey first
                            // becomes true. Repeated moves off the keys do no further work.
                            if (hit == null) {
                                if (!state.offKey) {
                                    state.offKey = true
                                    cancelPendingTasks(pointerId)
                                    invalidate()
                                }
                            } else if (hit !== state.item || state.offKey) {
                                val keyChanged = hit !== state.item
                                state.item = hit
                                state.offKey = false
                                // A new task is armed when the key changed, or when the press has
                                // no long-press task pending, for example after returning from
                                // off-key. Returning to the same key with its task still pending
                                // keeps the original timer.
                                if (keyChanged || longPressTasks[pointerId] == null) {
                                    cancelPendingTasks(pointerId)
                                    when (hit.key.type) {
                                        KeyType.BACKSPACE -> {
                                            val task = KeyActionTask(this, pointerId, 1)
                                            repeatTasks[pointerId] = task
                                            postDelayed(task, repeatDelay)
                                        }
                                        else -> {
                                            val task = KeyActionTask(this, pointerId, 0)
                                            longPressTasks[pointerId] = task
                                            postDelayed(task, longPressDelay)
                                        }
                                    }
                                }
                                invalidate()
                            }
                        }
                    }
                }
            }
            // UP events only look at the pointer that lifted. Other pointers keep their state.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = event.actionIndex
                val pointerId = event.getPointerId(pointerIndex)
                // A strip touch that was a tap and not a drag picks its selected item through
                // fireKey. Dragged touches, and touches whose selection was cleared, pick nothing.
                if (pointerId == primaryPointer) {
                    val selected = syllableLayout.selectedIndex
                    primaryPointer = -1
                    syllableLayout.selectedIndex = -1
                    // selected is read before the reset above clears it.
                    if (!dragging && selected >= 0) {
                        fireKey(selected)
                    }
                    dragging = false
                    invalidate()
                    return true
                }
                // A pointer with no state, because it went down on no key or was dropped by a
                // cancel, ends here.
                val state = pointers.remove(pointerId) ?: return true
                cancelPendingTasks(pointerId)
                // Off-key releases leave no release flash. Every other release stamps the key so
                // onDraw fades it out over 120 ms.
                if (!state.offKey) {
                    releaseTimes[state.item.key] = SystemClock.uptimeMillis()
                    postInvalidateOnAnimation()
                }
                // Releasing the popup pointer closes the popup and commits the candidate at
                // previewIndex, if that index is in range. Nothing else is sent for that release.
                if (pointerId == activePointer) {
                    activePointer = -1
                    updatePopupOverlay()
                    val candidates = candidatesFor(state.item.key)
                    val index = state.previewIndex
                    // An index from a list that has since changed, or -1, fails this check and
                    // sends nothing.
                    if (index in candidates.indices) {
                        val value = candidates[index]
                        val key = state.item.key
                        // Keys with letters, or a candidate that differs from the key's own label,
                        // go through handleKeyInput with that value. Choosing the key's own label
                        // sends it as a normal key press.
                        if (key.letters != null || value != keyLabel(key)) {
                            listener?.handleKeyInput(state.item.key, value)
                        } else {
                            listener?.sendKey(state.item.key)
                        }
                    }
                    invalidate()
                    return true
                }
                when {
                    // A press flagged animated and handled ends through onSpaceLongPressEnd and
                    // does not type anything.
                    state.animated && state.handled -> listener?.onSpaceLongPressEnd()
                    // A plain tap sends the key on release, never on down. Any long press, hold,
                    // cursor drag or slide off the keys stops it.
                    !state.handled && !state.held && !state.cancelled && !state.offKey ->
                        listener?.sendKey(state.item.key)
                }
                invalidate()
            }
            // A system cancel drops every press and clears all gesture state without sending
            // anything.
            MotionEvent.ACTION_CANCEL -> cancelAllTouches()
            else -> return true
        }
        // MOVE, DOWN and UP all end here. Other actions already returned true in the else branch.
        return true
    }

    /**
     * Reports a syllable pick from the strip to the listener, together with the strip's active
     * flag.
     */
    fun fireKey(syllable: Int) {
        val syllableSet = syllableLayout
        // Indexes that are out of range, including -1, are ignored.
        val item = syllableSet.items.getOrNull(syllable) ?: return
        // Choosing the item that isVisibleIndex already reports sends nothing.
        if (syllableSet.isVisibleIndex(syllable)) return
        listener?.onSyllableSelected(item, syllableSet.active)
    }

    /**
     * Keeps the overlay in step with currentPopup. It removes the popup when no popup is open, and
     * otherwise places it over the candidate columns in popupHost coordinates. Without a host,
     * nothing is shown.
     */
    fun updatePopupOverlay() {
        val host = popupHost ?: return
        val popup = currentPopup()
        // Removing the popup when it is not attached is harmless, so this runs on every update,
        // including from cancelAllTouches.
        if (popup == null) {
            host.overlay.remove(popupOverlay)
            return
        }
        val (state, candidates) = popup
        val layout = computePopupLayout(state, candidates)
        // One rectangle per candidate column. currentPopup returns only non-empty lists, so the
        // first rectangle below always exists.
        val rects = candidates.indices.map { index ->
            RectF(
                layout.columnLeft(index),
                layout.startYPosition,
                layout.columnLeft(index) + layout.columnWidth,
                layout.candidateHeight + layout.startYPosition,
            )
        }
        val userBounds = popupBounds
        // Starts from the first column and takes the union of the rest, which gives the popup's
        // bounds.
        userBounds.set(rects.first())
        for (rect in rects) userBounds.union(rect)
        // A negative inset grows the bounds, by 10dp left and right and 6dp top and bottom, so the
        // popup has room around its columns.
        userBounds.inset(-(10f * density), -(6f * density))
        // Both locations are taken in window coordinates. Their difference gives this view's
        // offset inside the host.
        getLocationInWindow(windowLocation)
        host.getLocationInWindow(parentLocation)
        // Popup rectangle in host coordinates. The left and top are truncated to whole pixels, and
        // the size below is rounded up.
        val left = windowLocation[0] - parentLocation[0] + userBounds.left.toInt()
        val top = windowLocation[1] - parentLocation[1] + userBounds.top.toInt()
        // Overlay views are not placed by a parent layout, so calling layout directly sets their
        // position and size.
        popupOverlay.layout(
            left,
            top,
            kotlin.math.ceil(userBounds.width()).toInt() + left,
            kotlin.math.ceil(userBounds.height()).toInt() + top,
        )
        // Adding the popup again when it is already there does nothing. Each update either moves
        // it or attaches it.
        host.overlay.add(popupOverlay)
        popupOverlay.invalidate()
    }

    /**
     * Returns the active pointer's state and its candidates, but only while a preview index is set
     * and the candidate list is not empty.
     */
    fun currentPopup(): Pair<KeyAnimState, List<String>>? {
        val state = pointers[activePointer] ?: return null
        val candidates = candidatesFor(state.item.key)
        // Otherwise null, which updatePopupOverlay treats as closing the popup.
        return if (state.previewIndex >= 0 && candidates.isNotEmpty()) state to candidates else null
    }

    /**
     * Works out the popup grid above a key: one row of equal columns, centred on the key where
     * possible and kept inside the view width.
     */
    fun computePopupLayout(state: KeyAnimState, candidates: List<String>): CandidateLayout {
        val rect = state.item.bounds
        val baseX = rect.centerX()
        val baseY = rect.top
        val count = candidates.size
        val screenW = width.toFloat()
        val host: View? = popupHost
        // Offset of this view from the host's top. It lets the popup rise above this view as long
        // as it stays inside the host.
        val hostOffsetY = if (host == null) {
            0f
        } else {
            getLocationInWindow(windowLocation)
            host.getLocationInWindow(parentLocation)
            (windowLocation[1] - parentLocation[1]).toFloat()
        }
        // The top of the host, expressed in this view's coordinates.
        val minY = -hostOffsetY
        // At least one slot, so an empty list still gets a valid width and the width division
        // never divides by zero.
        val slots = kotlin.math.max(1, count)
        val padding = 4f * density
        val margin = 8f * density
        // Column width shrinks so all candidates fit on one row at any count.
        val colW = kotlin.math.min(
            36f * density,
            kotlin.math.max(0f, screenW - 16f * density - margin) / slots,
        )
        // Example at density 2 with a view 720px wide and 5 candidates: (720-32-16)/5 is 134.4, so
        // colW is 72 (36dp). totalW is 8+8+360 = 376.
        val totalW = padding * 2f + slots * colW
        // The row is centred on the key and kept 8dp from both edges. With the numbers above and
        // the key centre at x 700, 700-188 = 512 is clamped to at most 720-376-16 = 328.
        val colStart = (baseX - totalW / 2f).coerceIn(
            margin,
            kotlin.math.max(margin, screenW - totalW - margin),
        )
        // The popup is placed a 40dp column height plus an 8dp gap above the key's top edge. In
        // the example that is top - 96px, but never above minY.
        val colH = 40f * density
        // Anchored a gap above the key, but not above the popup host's top.
        val startY = kotlin.math.max(minY, baseY - colH - margin)
        // The column count is slots, so an empty list still reports one column.
        return CandidateLayout(colStart, startY, colW, colH, slots, padding)
    }

    /**
     * Finds the key for a touch: an exact hit first, otherwise the horizontally nearest key among
     * those whose vertical band, grown by hitSlop, contains y. It returns null only when no key is
     * within that band.
     */
    fun findKeyAt(x: Float, y: Float): KeyLayout? {
        // Exact containment wins, and the first match in touchHits order is returned.
        touchHits.firstOrNull { it.bounds.contains(x, y) }?.let { return it }
        // Near misses are limited to keys within hitSlop above or below, so a touch in the gap
        // between rows still finds a row.
        val swipeCandidates = touchHits.filter {
            val bounds = it.bounds
            y >= bounds.top - hitSlop && y <= bounds.bottom + hitSlop
        }
        if (swipeCandidates.isEmpty()) return null
        // The score is the horizontal gap outside the rectangle, plus 0.001 times the distance to
        // the centre as a tie-breaker. For example, with key A's right edge at 100 and key B's
        // left edge at 106, x 102 scores 2 against 4 and picks A.
        return swipeCandidates.minByOrNull {
            val rect = it.bounds
            (when {
                x < rect.left -> rect.left - x
                x > rect.right -> x - rect.right
                else -> 0f
            }) + (kotlin.math.abs(rect.centerX() - x) * 0.001f)
        }
    }

    /**
     * Candidates for a key's long-press popup, in display order. previewIndex indexes into this
     * list.
     */
    fun candidatesFor(spec: KeySpec): List<String> {
        val lowercase = keyLabel(spec)
        // Keys other than CHAR use their longPress list as it is, which may be empty and then
        // opens no popup.
        if (spec.type != KeyType.CHAR) return spec.longPress
        val letters = spec.letters
        if (letters != null) {
            // Only a single character 0 to 9 counts as a digit. It is searched for first in
            // longPress, then in hint, then in text.
            val digit = (spec.longPress + listOfNotNull(spec.hint, spec.text))
                .firstOrNull { it.length == 1 && it[0].code in '0'.code..'9'.code }
            // Lowercase forms of the letters, then uppercase forms, then longPress, without
            // duplicates and with the digit taken out. For letters "abc" with longPress ["1"],
            // this gives [a, b, c, A, B, C].
            val alternates = (
                letters.map { it.lowercaseChar().toString() } +
                    letters.map { it.uppercaseChar().toString() } +
                    spec.longPress
                )
                .distinct()
                .filter { it != digit }
                .toMutableList()
            // The digit goes back in at the middle. In the example, index 6/2 = 3 gives [a, b, c,
            // 1, A, B, C].
            if (digit != null) alternates.add(alternates.size / 2, digit)
            return alternates
        }
        // Otherwise the key's own label is added at the end, unless the list is empty, the label
        // is empty, or the label is already in the list. Keys without long-press entries therefore
        // open no popup.
        return if (spec.longPress.isEmpty() || lowercase.isEmpty() || lowercase in spec.longPress) {
            spec.longPress
        } else {
            spec.longPress + lowercase
        }
    }

    /**
     * Label sent for a key. It is uppercased only while shift is on and the layer auto-shifts. The
     * popup release compares candidates against it.
     */
    fun keyLabel(spec: KeySpec): String {
        // A key without text has an empty label, which candidatesFor treats as having no label to
        // add.
        var label = spec.text ?: return ""
        if (uppercase && layer?.autoShift == true) label = label.uppercase()
        return label
    }

    /** Display label, uppercased for character keys on a shifted auto-shift layer. */
    fun displayLabel(spec: KeySpec): String {
        var label = spec.getDisplayLabel()
        if (uppercase && layer?.autoShift == true && spec.type == KeyType.CHAR) {
            label = label.uppercase()
        }
        return label
    }

    /** An apostrophe key on a "zh" auto-shift layer while no composition is active. */
    fun isApostropheKey(spec: KeySpec): Boolean =
        keyboard?.language == "zh" && layer?.autoShift == true &&
            spec.text == "'" && !highlighted

    /**
     * Base size is 22dp, or 19dp when the label has any character from U+0F00 to U+0FFF. The
     * result is capped at 42% of the key height, so a 40dp tall key gets at most 16.8dp.
     */
    fun textSizeFor(key: KeyLayout, label: String): Float {
        val base = if (label.any { it.code in 0x0F00..0x0FFF }) 19f else 22f
        val size = base * density
        return kotlin.math.min(key.bounds.height() * 0.42f, size)
    }

    /**
     * Drops every key press, its pending tasks, the popup and the strip touch, without sending any
     * key. It runs on ACTION_CANCEL, on detach and when input is disabled.
     */
    fun cancelAllTouches() {
        val pointers = pointers
        val longPressTasks = pointers.keys.toList()
        longPressTasks.forEach { cancelPendingTasks(it) }
        // This check must run before the map is cleared, so that a press flagged animated and
        // handled still gets its matching onSpaceLongPressEnd.
        val anyPressed = pointers.values.any { it.animated && it.handled }
        pointers.clear()
        if (anyPressed) {
            listener?.onSpaceLongPressEnd()
        }
        // activePointer is reset before updatePopupOverlay, so currentPopup finds no state and the
        // popup is removed.
        activePointer = -1
        updatePopupOverlay()
        primaryPointer = -1
        dragging = false
        syllableLayout.selectedIndex = -1
        invalidate()
    }

    /**
     * Maps a touch to a strip item index, or -1 when the touch is outside the strip area.
     */
    fun scrollIndexAt(x: Float, y: Float): Int {
        if (!isInScrollArea(x, y)) return -1
        val syllableSet = syllableLayout
        // Points in the slop margin are clamped just inside the strip edges, so a touch slightly
        // outside still maps to the first or last row and never to a point on the far edge.
        return syllableSet.indexAt(
            x.coerceIn(syllableSet.left, syllableSet.right - 0.01f),
            y.coerceIn(syllableSet.top, syllableSet.bottom - 0.01f),
        )
    }

    /**
     * The strip area is wider than the strip itself: a full keyPadding on the left, half of it on
     * the right, and hitSlop above and below. A strip with no size never matches.
     */
    fun isInScrollArea(x: Float, y: Float): Boolean {
        val syllableList = syllableLayout
        return syllableList.hasSize &&
            x >= syllableList.left - keyPadding &&
            x < syllableList.right + keyPadding / 2f &&
            y >= syllableList.top - hitSlop &&
            y < syllableList.bottom + hitSlop
    }

    /**
     * Removing an id that is not in a map gives null, so calling this again, or for a pointer with
     * no tasks, does nothing.
     */
    fun cancelPendingTasks(pointerId: Int) {
        longPressTasks.remove(pointerId)?.let(::removeCallbacks)
        repeatTasks.remove(pointerId)?.let(::removeCallbacks)
    }

    // SyllableLayout

    fun updateComposition(active: Boolean, syllables: List<String>, selected: Int) {
        // The layer's strip items are used as separators when it has any, otherwise the
        // SyllableLayout defaults.
        var separators = layer?.stripItems ?: emptyList()
        // Passed as true only for an active composition on a layer without its own strip items.
        val noisyGap = active && separators.isEmpty()
        if (separators.isEmpty()) {
            separators = SyllableLayout.SEPARATORS
        }
        // The Boolean result tells whether the strip changed, so redraws and accessibility updates
        // happen only when needed.
        val syllableState =
            syllableLayout.updateItems(
                selected,
                syllables,
                separators,
                noisyGap,
            )
        // highlighted follows the active flag. A change counts as a change, even if the strip
        // itself did not change.
        val voiceState = if (highlighted != active) {
            highlighted = active
            true
        } else false
        // Nothing is invalidated when neither part changed.
        if (syllableState || voiceState) {
            hoverHelper.invalidateRoot()
            invalidate()
        }
    }

    // Drawing

    override fun dispatchHoverEvent(event: MotionEvent): Boolean =
        hoverHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event)

    /**
     * Touches are cancelled on detach so that no long-press or repeat callback stays posted, and
     * the popup is removed from the host overlay.
     */
    override fun onDetachedFromWindow() {
        cancelAllTouches()
        super.onDetachedFromWindow()
    }

    /**
     * Draws the background, then each key in touchHits order (shadow, fill, border, release flash,
     * glyph, corner hint), then the syllable strip, and finally the cursor-drag overlay when any
     * pointer is dragging the cursor.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(theme.background)
        val now = SystemClock.uptimeMillis()
        // Keys are drawn from touchHits, so STRIP keys get no key body here. The strip is drawn
        // once after the loop.
        val keys = touchHits.iterator()
        var hasPendingAnimations = false
        val rect = keyRect
        val pointersByValue = pointers
        val releaseTimes = releaseTimes
        val path = keyPath
        val radius = keyRadius
        val yOffset = strokeInset
        val density = density
        val paints = paints
        while (keys.hasNext()) {
            val key = keys.next()
            // A key shows as pressed while any pointer is on it and not off the keys. Because this
            // compares KeyLayout identity, presses recorded before a relayout no longer match.
            val pressed = pointersByValue.values.any { it.item === key && !it.offKey }
            val spec = key.key
            // Removing the release stamp while the key is pressed means a flash starts only after
            // the last finger lifts.
            if (pressed) {
                releaseTimes.remove(spec)
            }
            // Function keys are every type except CHAR, SPACE, SUFFIXES and STACK. Accent takes
            // priority over function styling in the fill choice.
            val action = spec.type != KeyType.CHAR && spec.type != KeyType.SPACE &&
                spec.type != KeyType.SUFFIXES && spec.type != KeyType.STACK
            // ENTER is always accented. STACK is accented while stackActive, and SHIFT while
            // uppercase.
            val accent = spec.type == KeyType.ENTER ||
                (spec.type == KeyType.STACK && stackActive) ||
                (spec.type == KeyType.SHIFT && uppercase)

            // Drop shadow
            val bounds = key.bounds
            // The shadow is the key shape moved down by strokeInset, so only a thin band shows
            // below the fill drawn on top of it.
            rect.set(bounds)
            rect.offset(0f, yOffset)
            paints.shadow.color = theme.keyShadow
            canvas.drawRoundRect(rect, radius, radius, paints.shadow)

            // Body fill
            val fillColor = when {
                pressed && accent -> theme.keyFillAccentPressed
                pressed && action -> theme.keyFillFunctionPressed
                pressed -> theme.keyFillPressed
                accent -> theme.keyFillAccent
                action -> theme.keyFillFunction
                else -> theme.keyFill
            }
            paints.fill.color = fillColor
            canvas.drawRoundRect(bounds, radius, radius, paints.fill)

            // Border
            paints.stroke.color = if (accent) theme.keyFillAccentPressed else theme.keyStroke
            // The same paints object is shared by the key border and the strip border, so every
            // use sets colour, width and alpha before drawing.
            paints.stroke.strokeWidth = (if (accent) 0.8f else 0.65f) * density
            paints.stroke.alpha = if (pressed) 150 else 230
            // Insetting by half the stroke keeps the whole border line inside the key bounds.
            rect.set(bounds)
            rect.inset(paints.stroke.strokeWidth / 2f, paints.stroke.strokeWidth / 2f)
            canvas.drawRoundRect(rect, radius, radius, paints.stroke)

            // Release flash fades out over 120 ms
            val releaseAt = releaseTimes[spec]
            if (!pressed && releaseAt != null) {
                // At 60 ms after release, progress is 0.5 and the alpha is 127. At 120 ms or later
                // nothing is drawn, and the stamp is pruned after the loop.
                val progress = (now - releaseAt).toFloat() / 120L
                if (progress < 1f) {
                    paints.pressed.color = if (accent) theme.keyFillAccentPressed else if (action) theme.keyFillFunctionPressed else theme.keyFillPressed
                    paints.pressed.alpha = ((1f - progress) * 255).toInt().coerceIn(0, 255)
                    canvas.drawRoundRect(bounds, radius, radius, paints.pressed)
                }
            }
            // Glyph colour: the on-accent text colour for accent keys, the normal key text colour
            // otherwise.
            val accentText = if (accent) theme.keyTextOnAccent else theme.keyText
            when (spec.type) {
                KeyType.BACKSPACE -> {
                    // Tag outline with a cross inside
                    val cx = bounds.centerX()
                    val cy = bounds.centerY()
                    // The backspace glyph scales with the smaller side of the key, at 30% of it,
                    // so it fits both narrow and short keys.
                    val glyphWidth = kotlin.math.min(bounds.width(), bounds.height()) * 0.3f
                    val glyphHeight = glyphWidth * 0.62f
                    val lineTop = cy - glyphHeight
                    val lineRight = cx + glyphWidth
                    val linePaint = strokePaint(accentText)
                    path.reset()
                    path.moveTo(cx - glyphWidth, cy)
                    path.lineTo(cx - glyphWidth * 0.35f, lineTop)
                    path.lineTo(cx + glyphWidth * 0.78f, lineTop)
                    path.quadTo(lineRight, lineTop, lineRight, cy - glyphHeight * 0.72f)
                    path.lineTo(lineRight, cy + glyphHeight * 0.72f)
                    path.quadTo(lineRight, cy + glyphHeight, cx + glyphWidth * 0.78f, cy + glyphHeight)
                    path.lineTo(cx - glyphWidth * 0.35f, cy + glyphHeight)
                    path.close()
                    canvas.drawPath(path, linePaint)
                    val markX = cx + glyphWidth * 0.18f
                    val markSize = glyphWidth * 0.3f
                    val markTop = cy - markSize
                    val markBottom = cy + markSize
                    canvas.drawLine(markX - markSize, markTop, markX + markSize, markBottom, linePaint)
                    canvas.drawLine(markX - markSize, markBottom, markX + markSize, markTop, linePaint)
                }
                KeyType.SHIFT -> drawShiftIcon(canvas, key, accentText)
                KeyType.CHAR -> {
                    // On a key that isApostropheKey accepts, the shift glyph is drawn instead of
                    // the apostrophe.
                    val symbol = isApostropheKey(spec)
                    if (symbol) {
                        drawShiftIcon(canvas, key, accentText)
                    } else {
                        var label = displayLabel(spec)
                        // A combining mark on its own gets the dotted circle placed in front of
                        // it.
                        if (spec.combining) label = "◌$label" // bare combining mark -> dotted-circle base
                        // Mongolian labels are drawn turned 90 degrees, and only while
                        // useMongolianFont is on.
                        if (label.hasMongolianText()) {
                            drawRotatedText(canvas, key, label, accentText, textSizeFor(key, label), bold = true)
                        } else {
                            drawCenteredText(canvas, key, label, accentText, textSizeFor(key, label), typefaceFor(label))
                        }
                    }
                }
                KeyType.GLOBE -> {
                    // Uses spec.label when set, otherwise a string resource. highlighted picks the
                    // brighter colour.
                    val labelText = spec.label ?: context.getString(2131427661)
                    val color = if (highlighted) accentText else theme.keyTextSecondary
                    drawCenteredText(canvas, key, labelText, color, 15f * density, Typeface.DEFAULT)
                }
                KeyType.SYMBOLS -> {
                    // Symbol keys use the display label without the shift uppercasing that
                    // displayLabel applies.
                    if (spec.getDisplayLabel().hasMongolianText()) {
                        drawRotatedText(canvas, key, spec.getDisplayLabel(), accentText, 16f * density, bold = true)
                    } else {
                        drawCenteredText(canvas, key, spec.getDisplayLabel(), accentText, 15f * density, Typeface.DEFAULT)
                    }
                }
                KeyType.LAYER -> {
                    // Layer keys without a label draw a keyboard icon instead.
                    val label = spec.label
                    if (label != null) {
                        val slash = label.indexOf('/')
                        // Split into two parts only when the slash is neither first nor last, so
                        // "ABC/123" splits while "/" or "ABC/" is drawn whole.
                        if (slash > 0 && slash != label.lastIndex) {
                            // "primary/secondary": bold primary part, smaller secondary part
                            val primarySize = 17f * density
                            val secondarySize = 11f * density
                            val gap = 1.5f * density
                            paints.text.textAlign = Paint.Align.LEFT
                            // Each part is measured at its own size and weight, because the two
                            // parts are drawn at different sizes.
                            val primaryWidth = paints.text.apply {
                                typeface = Typeface.DEFAULT_BOLD
                                textSize = primarySize
                            }.measureText(label, 0, slash)
                            val secondaryWidth = paints.text.apply {
                                typeface = Typeface.DEFAULT
                                textSize = secondarySize
                            }.measureText(label, slash + 1, label.length)
                            val totalWidth = primaryWidth + gap + secondaryWidth
                            val maxWidth = bounds.width() * 0.9f
                            // Both parts shrink by one shared factor to fit 90% of the key width.
                            // For example, 60px of text on a 50px wide key, where 45px is allowed,
                            // gets a scale of 0.75.
                            val scale = if (totalWidth > maxWidth) maxWidth / totalWidth else 1f
                            val left = bounds.centerX() - totalWidth * scale / 2f
                            val metrics = paints.text.apply {
                                typeface = Typeface.DEFAULT_BOLD
                                textSize = primarySize * scale
                                color = accentText
                            }.fontMetrics
                            // The baseline comes from the primary font's metrics and is shared
                            // with the secondary part, so both parts stand on one line.
                            val baseline = bounds.centerY() - (metrics.ascent + metrics.descent) / 2f
                            canvas.drawText(label, 0, slash, left, baseline, paints.text)
                            paints.text.apply {
                                typeface = Typeface.DEFAULT
                                textSize = secondarySize * scale
                                color = theme.keyTextSecondary
                            }
                            canvas.drawText(
                                label,
                                slash + 1,
                                label.length,
                                (primaryWidth + gap) * scale + left,
                                baseline,
                                paints.text,
                            )
                            // The alignment is put back to CENTER, because the other text draws
                            // pass the key's centre x.
                            paints.text.textAlign = Paint.Align.CENTER
                        } else {
                            drawCenteredText(canvas, key, label, accentText, 15f * density, Typeface.DEFAULT)
                        }
                    } else {
                        // With no label, a keyboard icon 24dp in size is drawn through
                        // IconRenderer using the shared line paint and path.
                        IconRenderer.draw(
                            canvas, ActionKind.KEYBOARD,
                            bounds.centerX(), bounds.centerY(),
                            24f * density, strokePaint(accentText), paints.icon, path,
                        )
                    }
                }
                KeyType.STACK -> {
                    // The stack glyph is 58% of the key's shorter side and 1.19 times as wide as
                    // it is tall.
                    val glyphSize = kotlin.math.min(bounds.width(), bounds.height()) * 0.58f
                    val glyphWidth = 1.19f * glyphSize
                    val left = bounds.centerX() - glyphWidth / 2f
                    val top = bounds.centerY() - glyphSize / 2f
                    val joinY = top + glyphSize * 0.44f
                    val stackPaint = strokePaint(accentText)
                    // The stroke width is 5% of the glyph width, clamped to between 1.1dp and
                    // 1.8dp. It changes the shared line paint, and the next strokePaint call sets
                    // it back.
                    stackPaint.strokeWidth = (glyphWidth * 0.05f).coerceIn(
                        1.1f * density,
                        1.8f * density,
                    )
                    val inset = stackPaint.strokeWidth / 2f
                    path.reset()
                    path.moveTo(left + glyphWidth * 0.23f, top + inset)
                    path.lineTo(left + glyphWidth * 0.77f, top + inset)
                    path.lineTo(left + glyphWidth * 0.77f, joinY)
                    path.lineTo(left + glyphWidth - inset, joinY)
                    path.lineTo(bounds.centerX(), top + glyphSize - inset)
                    path.lineTo(left + inset, joinY)
                    path.lineTo(left + glyphWidth * 0.23f, joinY)
                    path.close()
                    canvas.drawPath(path, stackPaint)
                    paints.text.color = accentText
                    paints.text.textSize = glyphSize * 0.726f
                    paints.text.typeface = mainTypeface
                    paints.text.isFakeBoldText = false
                    val metrics = paints.text.fontMetrics
                    // The text is drawn inside the outline, with its vertical centre 48.8% of the
                    // way down the glyph.
                    canvas.drawText(
                        "◌\u0F84",
                        bounds.centerX(),
                        top + glyphSize * 0.488f - (metrics.ascent + metrics.descent) / 2f,
                        paints.text,
                    )
                }
                KeyType.VOICE -> {
                    val cx = bounds.centerX()
                    val cy = bounds.centerY()
                    // The face glyph scales with the key: the circle radius is 26% of the shorter
                    // side, and the mouth arc and eyes are fractions of that radius.
                    val radius = kotlin.math.min(bounds.width(), bounds.height()) * 0.26f
                    val voicePaint = strokePaint(accentText)
                    canvas.drawCircle(cx, cy, radius, voicePaint)
                    val brimHalf = radius * 0.52f
                    val brimY = cy + radius * 0.58f
                    rect.set(cx - brimHalf, cy - radius * 0.1f, cx + brimHalf, brimY)
                    canvas.drawArc(rect, 0f, 180f, false, voicePaint)
                    val eyeOffset = radius * 0.36f
                    val eyeY = cy - radius * 0.3f
                    val eyeR = radius * 0.1f
                    canvas.drawCircle(cx - eyeOffset, eyeY, eyeR, voicePaint)
                    canvas.drawCircle(cx + eyeOffset, eyeY, eyeR, voicePaint)
                }
                KeyType.SPACE -> {
                    // The voice icon is drawn only when a voice key is enabled and the space bar
                    // is wider than 96dp, so narrow space bars stay clear.
                    if (hasVoiceKey && bounds.width() > 96f * density) {
                        val w = 16f * density
                        IconRenderer.draw(
                            canvas, ActionKind.VOICE,
                            bounds.right - 8f * density - w / 2f, bounds.centerY(), w,
                            strokePaint(theme.keyTextSecondary), paints.icon, path,
                        )
                    }
                    // The hint text is rotated only when it has Mongolian text and
                    // useMongolianFont is on. Otherwise it is drawn level and shrunk to fit.
                    if (hintText.isNotEmpty()) {
                        if (hintText.hasMongolianText()) {
                            // Rotated 90° for vertical script
                            paints.text.color = theme.keyText
                            paints.text.textSize = 14f * density
                            paints.text.typeface = mainTypeface
                            val metrics = paints.text.fontMetrics
                            val baseline = bounds.centerY() - (metrics.ascent + metrics.descent) / 2f
                            canvas.save()
                            canvas.rotate(90f, bounds.centerX(), bounds.centerY())
                            canvas.drawText(hintText, bounds.centerX(), baseline, paints.text)
                            canvas.restore()
                        } else {
                            drawCenteredText(canvas, key, hintText, theme.keyText, 14f * density, mainTypeface)
                        }
                    }
                }
                KeyType.SUFFIXES -> drawRotatedText(canvas, key, spec.getDisplayLabel(), accentText, 14f * density, false)
                KeyType.ENTER -> {
                    // On keyboards whose language is "zh", the action is drawn as a Chinese word
                    // instead of an arrow.
                    if (keyboard?.language == "zh") {
                        // This when is an expression with no else branch, so every EditorAction
                        // value needs a label here.
                        val label = when (enterAction) {
                            EditorAction.ENTER -> "换行"
                            EditorAction.GO -> "前往"
                            EditorAction.SEARCH -> "搜索"
                            EditorAction.SEND -> "发送"
                            EditorAction.NEXT -> "下一项"
                            EditorAction.DONE -> "完成"
                            EditorAction.PREVIOUS -> "上一项"
                            EditorAction.TRANSLATE -> "翻译"
                        }
                        drawCenteredText(canvas, key, label, accentText, 16f * density, Typeface.DEFAULT)
                    } else {
                        val cx = bounds.centerX()
                        val cy = bounds.centerY()
                        // Arrow glyphs are 22% of the shorter key side. Each branch below adds
                        // strokes to one shared path, which is drawn once after it.
                        val glyphSize =
                            kotlin.math.min(bounds.width(), bounds.height()) * 0.22f
                        val arrowPaint = strokePaint(accentText)
                        path.reset()
                        when (enterAction) {
                        EditorAction.ENTER -> {
                            // ⏎
                            val right = cx + glyphSize * 0.9f
                            val top = cy - glyphSize * 0.82f
                            val nose = cy + glyphSize * 0.28f
                            val curve = glyphSize * 0.35f
                            val head = glyphSize * 0.55f
                            path.moveTo(right, top)
                            path.lineTo(right, nose - curve)
                            path.quadTo(right, nose, right - curve, nose)
                            path.lineTo(cx - glyphSize, nose)
                            path.moveTo(cx - glyphSize + head, nose - head)
                            path.lineTo(cx - glyphSize, nose)
                            path.lineTo(cx - glyphSize + head, nose + head)
                        }
                        EditorAction.SEND, EditorAction.TRANSLATE -> {
                            // ↑
                            path.moveTo(cx, cy + glyphSize)
                            path.lineTo(cx, cy - glyphSize)
                            val head = glyphSize * 0.62f
                            val barb = cy - glyphSize * 0.38f
                            path.moveTo(cx - head, barb)
                            path.lineTo(cx, cy - glyphSize)
                            path.lineTo(cx + head, barb)
                        }
                        EditorAction.GO, EditorAction.NEXT -> {
                            // →
                            path.moveTo(cx - glyphSize, cy)
                            path.lineTo(cx + glyphSize, cy)
                            val head = cx + glyphSize * 0.38f
                            val wing = glyphSize * 0.62f
                            path.moveTo(head, cy - wing)
                            path.lineTo(cx + glyphSize, cy)
                            path.lineTo(head, cy + wing)
                        }
                        EditorAction.PREVIOUS -> {
                            // ←
                            path.moveTo(cx + glyphSize, cy)
                            path.lineTo(cx - glyphSize, cy)
                            val head = -glyphSize * 0.38f
                            val wing = glyphSize * 0.62f
                            path.moveTo(cx + head, cy - wing)
                            path.lineTo(cx - glyphSize, cy)
                            path.lineTo(cx + head, cy + wing)
                        }
                        EditorAction.SEARCH -> {
                            val handleReach = glyphSize * 0.18f
                            path.addCircle(cx - handleReach, cy - handleReach, glyphSize * 0.62f, Path.Direction.CW)
                            val start = glyphSize * 0.26f
                            val end = glyphSize * 0.9f
                            path.moveTo(cx + start, cy + start)
                            path.lineTo(cx + end, cy + end)
                        }
                        EditorAction.DONE -> {
                            // ✓
                            path.moveTo(cx - glyphSize * 0.85f, cy + glyphSize * 0.05f)
                            path.lineTo(cx - glyphSize * 0.25f, cy + glyphSize * 0.65f)
                            path.lineTo(cx + glyphSize * 0.9f, cy - glyphSize * 0.6f)
                        }
                        }
                        // The path holds several separate strokes started with moveTo, so one draw
                        // call renders the whole glyph.
                        canvas.drawPath(path, arrowPaint)
                    }
                }
                KeyType.EMOJI -> IconRenderer.draw(
                    canvas, ActionKind.EMOJI,
                    bounds.centerX(), bounds.centerY(),
                    24f * density, strokePaint(accentText), paints.icon, path,
                )
                KeyType.RESET_COMPOSING -> drawCenteredText(canvas, key, spec.getDisplayLabel(), accentText, 15f * density, Typeface.DEFAULT)
                KeyType.STRIP -> Unit
            }

            // Corner hint
            val hint = if (showLabels) spec.hint else null
            // When corner labels are turned off, or a key has no hint, the first long-press entry
            // is shown instead. Only CHAR keys get this corner text.
            val fallbackHint = hint ?: spec.longPress.firstOrNull()
            // If there is no hint and no long-press entry, CHAR keys have no corner text.
            if (fallbackHint != null && spec.type == KeyType.CHAR) {
                paints.hint.color = theme.keyTextSecondary
                paints.hint.textSize = 10f * density
                paints.hint.typeface =
                    if (spec.hint != null) {
                        Typeface.DEFAULT
                    } else {
                        mainTypeface
                    }
                canvas.drawText(
                    fallbackHint,
                    bounds.right - 7f * density,
                    bounds.top + 13f * density,
                    paints.hint,
                )
            } else if (spec.type == KeyType.ENTER &&
                enterAction == EditorAction.SEND && showEnterHint
            ) {
                // Send hint on the enter key, shown only for the SEND action with showEnterHint
                // on.
                paints.hint.color = theme.keyTextOnAccent
                paints.hint.alpha = 175
                paints.hint.textSize = 10f * density
                paints.hint.typeface = Typeface.DEFAULT
                canvas.drawText(
                    "↵",
                    bounds.right - 7f * density,
                    bounds.top + 13f * density,
                    paints.hint,
                )
                // The hint alpha is put back to full, because the next key sets the colour but not
                // the alpha.
                paints.hint.alpha = 255
            }
            // Any stamp still present after drawing means a flash may still be fading, so another
            // frame is requested after the loop.
            if (releaseTimes.containsKey(spec)) hasPendingAnimations = true
        }
        // The strip is drawn as one function-coloured key with clipped, scrolled rows of text
        // inside it.
        if (syllableLayout.hasSize) {
            rect.set(
                syllableLayout.left,
                syllableLayout.top,
                syllableLayout.right,
                syllableLayout.bottom,
            )
            rect.offset(0f, yOffset)
            paints.shadow.color = theme.keyShadow
            canvas.drawRoundRect(rect, radius, radius, paints.shadow)
            rect.set(
                syllableLayout.left,
                syllableLayout.top,
                syllableLayout.right,
                syllableLayout.bottom,
            )
            paints.fill.color = theme.keyFillFunction
            canvas.drawRoundRect(rect, radius, radius, paints.fill)
            // Clipping keeps rows that are only partly scrolled into view inside the strip.
            canvas.save()
            canvas.clipRect(rect)
            val itemHeight = syllableLayout.itemHeight
            // Text is 17dp or 42% of the item height, whichever is smaller, but never below 16dp.
            // An item height of 30dp gives 12.6dp, which is raised to 16dp.
            val textSize =
                kotlin.math.min(
                    17f * density,
                    itemHeight * 0.42f,
                ).coerceAtLeast(16f * density)
            // Only the rows in the visible range are drawn.
            val range = syllableLayout.visibleRange()
            var index = range.first
            while (index <= range.last) {
                val top = syllableLayout.itemTop(index)
                val bottom = top + itemHeight
                // The item that isVisibleIndex reports gets an accent text colour, bold and an
                // outline. The item under the finger gets the pressed fill.
                val visible = syllableLayout.isVisibleIndex(index)
                val selected = index == syllableLayout.selectedIndex
                // An item that is both gets the pressed fill and also the outline.
                if (visible || selected) {
                    val indicator = highlightRect
                    indicator.set(
                        syllableLayout.left + 3f * density,
                        top + 3f * density,
                        syllableLayout.right - 3f * density,
                        bottom - 3f * density,
                    )
                    // The 3dp inset leaves a margin around the highlight inside the row.
                    paints.fill.color =
                        if (selected) {
                            theme.keyFillFunctionPressed
                        } else {
                            theme.candidateSelectedFill
                        }
                    canvas.drawRoundRect(
                        indicator,
                        6f * density,
                        6f * density,
                        paints.fill,
                    )
                    // Only the item that isVisibleIndex reports is outlined.
                    if (visible) {
                        paints.stroke.color = theme.candidateSelectedStroke
                        paints.stroke.strokeWidth = 1f * density
                        paints.stroke.alpha = 255
                        canvas.drawRoundRect(
                            indicator,
                            6f * density,
                            6f * density,
                            paints.stroke,
                        )
                    }
                }
                val item = syllableLayout.items[index]
                // In accent colour and bold for the item that isVisibleIndex reports.
                paints.text.color = if (visible) theme.keyFillAccent else theme.keyText
                paints.text.textSize = textSize
                // While active, the plain default typeface is used. Otherwise the typeface is
                // picked from the item text through typefaceFor.
                paints.text.typeface =
                    if (syllableLayout.active) {
                        Typeface.DEFAULT
                    } else {
                        typefaceFor(item)
                    }
                paints.text.isFakeBoldText = visible
                // Text wider than the strip minus 8dp is scaled down in proportion. For example,
                // 120px of text in 100px gives 5/6 of the size.
                val maxTextWidth =
                    syllableLayout.right -
                        syllableLayout.left - 8f * density
                // The width is measured after the typeface and bold are set, because both change
                // the width.
                if (paints.text.measureText(item) > maxTextWidth) {
                    paints.text.textSize =
                        textSize * maxTextWidth / paints.text.measureText(item)
                }
                val metrics = paints.text.fontMetrics
                // The text is centred vertically in the row using the font's ascent and descent,
                // the same way drawCenteredText does it.
                val baseline =
                    (top + bottom) / 2f -
                        (metrics.ascent + metrics.descent) / 2f
                canvas.drawText(
                    item,
                    (syllableLayout.left + syllableLayout.right) / 2f,
                    baseline,
                    paints.text,
                )
                paints.text.isFakeBoldText = false
                // A divider goes under every row except the last item.
                if (index < syllableLayout.items.lastIndex) {
                    paints.stroke.color = theme.candidateDivider
                    paints.stroke.strokeWidth = 0.65f * density
                    paints.stroke.alpha = 200
                    canvas.drawLine(
                        syllableLayout.left + 8f * density,
                        bottom,
                        syllableLayout.right - 8f * density,
                        bottom,
                        paints.stroke,
                    )
                }
                index++
            }
            // The clip is removed before the border is drawn, so the border is not cut off at the
            // strip edges.
            canvas.restore()
            // The border settings are reset, because the rows above changed the shared stroke
            // paint.
            paints.stroke.color = theme.keyStroke
            paints.stroke.strokeWidth = 0.65f * density
            paints.stroke.alpha = 230
            rect.inset(paints.stroke.strokeWidth / 2f, paints.stroke.strokeWidth / 2f)
            canvas.drawRoundRect(rect, radius, radius, paints.stroke)
        }
        // Stamps 120 ms or older are removed after drawing, so a flash gets its last frame and
        // then stops requesting new ones.
        if (releaseTimes.isNotEmpty()) {
            val toRemove = removeQueue
            toRemove.clear()
            releaseTimes.forEach { (key, press) ->
                if (now - press >= 120L) toRemove += key
            }
            toRemove.forEach { releaseTimes.remove(it) }
        }
        // While any pointer is dragging the cursor, the whole keyboard is dimmed and a left-right
        // arrow with a caret is drawn in the middle.
        if (pointersByValue.values.any { it.cancelled }) {
            // Cursor-drag overlay: dimmed surface with a left/right arrow and a caret
            paints.pressed.color = theme.background
            // Alpha 165 lets the keys show through faintly.
            paints.pressed.alpha = 165
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paints.pressed)
            val centerX = width / 2f
            val centerY = height / 2f
            paints.line.color = theme.keyText
            paints.line.strokeWidth = 2.2f * density
            val arm = 26f * density
            canvas.drawLine(centerX - arm, centerY, centerX + arm, centerY, paints.line)
            path.reset()
            val chev = 7f * density
            path.moveTo(centerX - arm + chev, centerY - chev)
            path.lineTo(centerX - arm, centerY)
            path.lineTo(centerX - arm + chev, centerY + chev)
            path.moveTo(centerX + arm - chev, centerY - chev)
            path.lineTo(centerX + arm, centerY)
            path.lineTo(centerX + arm - chev, centerY + chev)
            canvas.drawPath(path, paints.line)
            paints.icon.color = theme.keyFillAccent
            val barHalfWidth = 1.4f * density
            val barHalf = 13f * density
            canvas.drawRoundRect(
                centerX - barHalfWidth, centerY - barHalf,
                centerX + barHalfWidth, centerY + barHalf,
                barHalfWidth, barHalfWidth, paints.icon,
            )
        }
        // New frames are requested only while a release flash is still fading.
        if (hasPendingAnimations) postInvalidateOnAnimation()
    }

    /**
     * Returns the one shared line paint after setting its colour and a 1.8dp width. Anything that
     * changes the width afterwards lasts only until the next call.
     */
    fun strokePaint(color: Int) = paints.line.also {
        it.color = color
        it.strokeWidth = 1.8f * density
    }

    // Drawing helpers

    fun drawCenteredText(
        canvas: Canvas,
        key: KeyLayout,
        label: String,
        color: Int,
        textSize: Float,
        typeface: Typeface,
    ) {
        // Draws a single line of text centred in the key, shrunk when needed to fit 90% of the key
        // width.
        paints.text.color = color
        paints.text.textSize = textSize
        paints.text.typeface = typeface
        val rect = key.bounds
        // The limit is a width, 90% of the key width.
        val maxTextSize = rect.width() * 0.9f
        if (paints.text.measureText(label) > maxTextSize) {
            paints.text.textSize = textSize * maxTextSize / paints.text.measureText(label)
        }
        val metrics = paints.text.fontMetrics
        // Subtracting half of ascent plus descent centres the glyphs around the middle. With
        // ascent -20 and descent 5, the baseline is centerY + 7.5.
        val baseline = rect.centerY() - (metrics.ascent + metrics.descent) / 2f
        canvas.drawText(label, rect.centerX(), baseline, paints.text)
    }

    /**
     * Draws text turned 90 degrees clockwise around the key centre, for vertical script.
     */
    fun drawRotatedText(
        canvas: Canvas,
        key: KeyLayout,
        label: String,
        color: Int,
        textSize: Float,
        bold: Boolean,
    ) {
        paints.text.color = color
        paints.text.textSize = textSize
        paints.text.typeface = typefaceFor(label)
        paints.text.isFakeBoldText = bold
        val bounds = key.bounds
        // After rotation the text runs along the key height, so it is fitted to 86% of the height
        // instead of the width.
        val maxTextSize = bounds.height() * 0.86f
        if (paints.text.measureText(label) > maxTextSize) {
            paints.text.textSize = textSize * maxTextSize / paints.text.measureText(label)
        }
        val metrics = paints.text.fontMetrics
        canvas.save()
        // save and restore limit the rotation to this single draw.
        canvas.rotate(90f, bounds.centerX(), bounds.centerY())
        canvas.drawText(label, bounds.centerX(), bounds.centerY() - (metrics.ascent + metrics.descent) / 2f, paints.text)
        canvas.restore()
        // Fake bold is turned off again, so the next text draw is not bold by mistake.
        paints.text.isFakeBoldText = false
    }

    /**
     * Draws an up arrow: an outline when plain, filled when uppercase or raised, with a bar under
     * it while raised.
     */
    fun drawShiftIcon(canvas: Canvas, key: KeyLayout, color: Int) {
        val rect = key.bounds
        val centerX = rect.centerX()
        // Pull the glyph up when raised
        val centerY = rect.centerY() - if (raised) 2.5f * density else 0f
        // The arrow is 22% of the shorter key side, measured from its centre.
        val glyphSize = minOf(rect.width(), rect.height()) * 0.22f
        val path = keyPath
        path.reset()
        // Classic filled-outline up arrow
        path.moveTo(centerX, centerY - glyphSize)
        path.lineTo(centerX + glyphSize, centerY + glyphSize * 0.2f)
        path.lineTo(centerX + glyphSize * 0.45f, centerY + glyphSize * 0.2f)
        path.lineTo(centerX + glyphSize * 0.45f, centerY + glyphSize)
        path.lineTo(centerX - glyphSize * 0.45f, centerY + glyphSize)
        path.lineTo(centerX - glyphSize * 0.45f, centerY + glyphSize * 0.2f)
        path.lineTo(centerX - glyphSize, centerY + glyphSize * 0.2f)
        path.close()
        // Outline arrow when neither uppercase nor raised; filled otherwise
        if (!uppercase && !raised) {
            // strokePaint sets the line width back to 1.8dp, whatever earlier glyphs set it to.
            canvas.drawPath(path, strokePaint(color))
        } else {
            paints.icon.color = color
            canvas.drawPath(path, paints.icon)
        }
        // Bar under the arrow while raised
        if (raised) {
            // The bar sits 4dp below the arrow's base and is as wide as the arrow's stem.
            val barY = centerY + glyphSize + 4f * density
            canvas.drawLine(
                centerX - glyphSize * 0.45f, barY, centerX + glyphSize * 0.45f, barY,
                strokePaint(color),
            )
        }
    }

    /**
     * Uses the typeface of the first run that FontFallback.splitIntoFontRuns returns, falling back to
     * mainTypeface when there are no runs.
     */
    fun typefaceFor(text: String): Typeface =
        FontFallback.splitIntoFontRuns(mainTypeface, text).firstOrNull()?.second ?: mainTypeface

    /**
     * True only for characters in U+1800..U+18AF, the Unicode Mongolian block.
     */
    fun String.hasMongolianText(): Boolean {
        // Always false while useMongolianFont is off, whatever the text contains.
        if (!useMongolianFont) return false
        // One matching character is enough to switch the whole label to rotated drawing.
        return any { it.code in 0x1800..0x18AF }
    }

}
