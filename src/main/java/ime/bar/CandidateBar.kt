/*
 * Renders the keyboard's candidate bar and turns touches on it into IME actions, picking one of
 * three layouts from layoutState: a non-composing surface with back and side buttons, a scrollable
 * candidate row, or a row of tools with a paste chip or hint. Assigning layoutState or textScale
 * runs relayout, which measures candidates into candidateHits that onDraw and hitTest map through
 * candidateRect. onTouchEvent records the target on ACTION_DOWN, then scrolls or steps the cursor
 * on moves, and on ACTION_UP it flings through computeScroll or calls performAction, which reaches
 * the IME through listener cast to ImeController. With a predictionPage, scrolling goes through
 * scrollModel and can request further pages.
 */
package ime.bar

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.accessibility.AccessibilityNodeInfo
import android.view.animation.AnimationUtils
import android.widget.OverScroller
import androidx.core.view.ViewCompat
import ai.panel.IndexComparator
import ai.panel.InputMode
import app.accessibility2.EmojiUtils
import app.engine.session.Candidate
import app.ime.Language
import app.ime.TextLayoutUtils
import cn.alsano.ime.R
import ime.session.AiMode
import ime.session.CandidatesState
import ime.session.DefaultSurface
import ime.session.EditAction
import ime.session.ImeController
import ime.session.ToolState
import ime.session.UnlearnConfirm
import ime.session.ViewRunnable
import ime.session2.CandidateQueryIdentity
import ime.session2.Identity
import ime.session2.CandidateSourceType
import kotlin.math.roundToInt

/**
 * reserveComposingRow only seeds the initial model; later changes go through
 * setComposingRowReservation, which rebuilds the model with the new flag.
 */
class CandidateBar(context: Context, reserveComposingRow: Boolean) : View(context) {

    /**
     * Every action casts this to ImeController?, so a non-null listener of another type throws
     * ClassCastException.
     */
    var listener: KeyboardListener? = null

    /**
     * The initial model has no candidates, no composing text and no pending text on the default
     * surface, so isCandidateMode is false and the bar measures and draws in tool mode until a
     * real model is assigned.
     */
    var layoutState = BarModel(
        candidates = emptyList(), source = CandidateSourceType.NONE, composingHint = "",
        tools = emptyList(), hint = "", hintTappable = false, pasteChip = null,
        surface = DefaultSurface, surfaceTitle = "", flow = CandidateFlow.HORIZONTAL_LTR,
        hasComposing = false, reserveComposingRow = reserveComposingRow, queryIdentity = null,
        predictionPage = null, preparationLabel = null, candidateActionsEnabled = true,
        pendingText = null,
    )
        /** A new model is laid out and drawn at once; the scroll position is kept where it fits. */
        set(value) {
            field = value
            // relayout has to run before the clamp, because maxScroll reads the contentWidth and
            // row width that relayout just recomputed; with a prediction page relayout has already
            // set scrollX through applyScrollResult, and the clamp then pulls it back inside the
            // content.
            relayout()
            scrollX = scrollX.coerceIn(0f, maxScroll())
            // The virtual accessibility nodes are invalidated after every model change so they are
            // queried again against the new candidates, tools and scroll position.
            touchHelper.invalidateRoot()
            requestLayout()
            invalidate()
        }

    /**
     * Read only inside relayout and onDraw, so assigning it without a later relayout leaves
     * candidate widths measured with the previous face; emoji candidates and the chrome labels use
     * Typeface.DEFAULT instead.
     */
    var typeface: Typeface = Typeface.DEFAULT
    var palette = KeyboardTheme.LIGHT

    internal val density = resources.displayMetrics.density
    /**
     * All paints, drawPath and drawRect are shared scratch objects: each drawing step sets its own
     * color, size, typeface and alignment before use, and hitTest also borrows drawRect for the
     * paste chip.
     */
    internal val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    internal val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    internal val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    internal val accentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND
    }
    internal val drawPath = Path()
    internal val drawRect = RectF()
    internal val measurePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * One entry per candidate, in candidate order, built by relayout: rects are in unscrolled
     * layout space starting at x = 4dp with the full candidateRowHeight, and index points back
     * into layoutState.candidates.
     */
    internal val candidateHits = ArrayList<CandidateHit>()

    // Largest run length of a candidate when drawn vertically.
    internal var expandedPanelOffset = 0f

    /**
     * Its arrivalTimes are read in onDraw to fade candidates in; an entry of Long.MIN_VALUE, or no
     * entry at all, draws the candidate fully opaque.
     */
    internal val scrollState = AnimationState()
    /**
     * Correction added to scroller.currX in computeScroll; zeroed when a fling starts and shifted
     * by relayout when a prediction page moves its content during a fling, so the fling continues
     * from the shifted position.
     */
    internal var scrollOffset = 0f
    /**
     * Total laid-out candidate width including 4dp of padding at both ends; zero outside candidate
     * mode, which makes maxScroll zero.
     */
    internal var contentWidth = 0f
    /**
     * The scroll offset actually drawn and hit-tested; without a prediction page scrollTo keeps it
     * within 0 to maxScroll().
     */
    internal var scrollX = 0f
    internal val scroller = OverScroller(context).apply {
        // Doubling the platform friction makes flings decelerate faster and travel a shorter
        // distance.
        setFriction(ViewConfiguration.getScrollFriction() * 2f)
    }
    /**
     * Used only while layoutState.predictionPage is set; it holds the item spans, the anchor
     * offset and the scroll offset that relayout and scrollTo feed through resolveScroll or
     * scrollTo.
     */
    internal val scrollModel = ListLayoutState()
    /**
     * Upper bound for fling positions in computeScroll; reset to infinity on every ACTION_DOWN and
     * set from the fling's maximum on ACTION_UP.
     */
    internal var maxScrollOffset = Float.POSITIVE_INFINITY
    /**
     * Together with lastReportedIndex this makes each prediction page index be requested at most
     * once per page identity: a new identity restarts the count at zero.
     */
    internal var activeIdentity: Identity? = null
    internal var lastReportedIndex = 0

    var pendingText: String? = null
    /**
     * While true and the view is shown, the pending-text spinner rotates and keeps requesting
     * animation frames.
     */
    var animating = false
    /**
     * Last page size sent to the session, or null when none is wanted; updateReservedWidth
     * compares against it so the session is only told about changes.
     */
    internal var pendingWidth: Int? = null

    var textScale = 1f
        set(value) {
            // Values are clamped to 0.5 through 2, so 3f is stored as 2f; setting the value
            // already stored skips the relayout.
            val clamped = value.coerceIn(0.5f, 2f)
            if (field == clamped) return
            field = clamped
            relayout()
            scrollX = scrollX.coerceIn(0f, maxScroll())
            touchHelper.invalidateRoot()
            requestLayout()
            invalidate()
        }

    /**
     * Controls the bold highlight and correction color on the first candidate when the source is
     * CORRECT; only a redraw is needed since widths do not depend on it.
     */
    var correctionMark = true
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    /**
     * pressedMode and pressedIndex hold the target captured on ACTION_DOWN and decide what
     * ACTION_UP does, while pressedKind and highlightIndex only control the pressed highlight and
     * are cleared as soon as the finger drags or leaves the target.
     */
    internal var pressedMode = PressedKind.NONE

    internal var pressedKind = PressedKind.NONE

    internal var pressedIndex = -1

    internal var highlightIndex = -1

    /**
     * Captured on ACTION_DOWN together with pressedIdentity, so a tap commits the candidate and
     * query that were under the finger even if the model is replaced before ACTION_UP.
     */
    internal var pressedCandidate: Candidate? = null

    internal var pressedIdentity: CandidateQueryIdentity? = null
    internal var touchDownX = 0f
    internal var lastTouchX = 0f
    internal var touchDownY = 0f
    internal var isDragging = false

    /**
     * editGesture marks a press that started on the EDIT tool; draggingTool is set once that press
     * slides far enough sideways, and toolDragAnchor is the x position from which the next cursor
     * step is measured.
     */
    internal var editGesture = false
    internal var draggingTool = false
    internal var toolDragAnchor = 0f
    /**
     * Either flag stops ACTION_UP from running a tap; consumed is set by the long-press and
     * backspace-repeat runnables, and both are reset on ACTION_DOWN.
     */
    var suppressClick = false
    var consumed = false

    internal var velocityTracker: VelocityTracker? = null
    internal var longPressRunnable: Runnable? = null
    internal var backspaceRunnable: Runnable? = null

    /**
     * List order is the lane order in left-to-right layout; the null entry is the translate lane,
     * as createTool maps it to the translate action.
     */
    internal val aiModes = listOf<InputMode?>(null, InputMode.ASSISTANT, InputMode.PHOTO)

    internal val touchHelper = BarAccessibilityHelper(this, context)

    init {
        // The helper is installed once as the accessibility delegate; dispatchHoverEvent routes
        // hover events to it first.
        ViewCompat.setAccessibilityDelegate(this, touchHelper)
    }

    internal val isComposingSurface get() = layoutState.surface is DefaultSurface
    internal val isAiSurface get() = layoutState.surface is AiMode
    /**
     * ToolState is compared by value, so any ToolState carrying CLIPBOARD counts, not just one
     * particular instance.
     */
    internal val isClipboardSurface get() = layoutState.surface == ToolState(EditAction.CLIPBOARD)
    internal val isPhraseSurface get() = layoutState.surface == ToolState(EditAction.PHRASE)
    /**
     * True for prediction candidates, or whenever a prediction page is attached, as long as
     * nothing is being composed; in this state the expand button draws an X and closes
     * predictions.
     */
    internal val isPredictState
        get() = (layoutState.source == CandidateSourceType.PREDICT ||
            layoutState.predictionPage != null) &&
            !layoutState.hasComposing
    internal val isRtl get() = layoutDirection == View.LAYOUT_DIRECTION_RTL

    /**
     * Candidate mode needs the default surface plus candidates, composing text or pending text;
     * when it is false on the default surface the bar falls back to the tool layout.
     */
    internal val isCandidateMode
        get() = isComposingSurface &&
            (layoutState.candidates.isNotEmpty() || layoutState.hasComposing || layoutState.pendingText != null)

    /**
     * Places a rect of the given size at the trailing edge: the left edge in RTL layouts, the
     * right edge otherwise.
     */
    internal fun rectForSide(height: Float, width: Float): RectF =
        if (isRtl) RectF(0f, 0f, width, height)
        else RectF(this.width.toFloat() - width, 0f, this.width.toFloat(), height)

    /**
     * The back button sits at the leading edge and is 48dp wide on the AI surface, 56dp elsewhere,
     * matching the backspace slot on the trailing edge.
     */
    internal fun backRect(): RectF {
        val h = rowHeight()
        val w = (if (isAiSurface) 48f else 56f) * density
        return if (isRtl) RectF(width.toFloat() - w, 0f, width.toFloat(), h) else RectF(0f, 0f, w, h)
    }

    internal fun backspaceRect(): RectF {
        return rectForSide(rowHeight(), (if (isAiSurface) 48f else 56f) * density)
    }

    internal fun rowHeight() = 48f * density

    /**
     * Leaves 64dp on both sides for the back and backspace slots; on a view narrower than 128dp
     * the right edge is held at the left, giving an empty rect that onDraw skips.
     */
    internal fun hintRect(): RectF {
        val d = density
        val left = 64f * d
        return RectF(left, 0f, (width - 64f * d).coerceAtLeast(left), rowHeight())
    }

    /**
     * The trailing 48dp of the candidate row, shifted down below the composing strip;
     * candidateRowRect leaves exactly this space free when candidates exist.
     */
    internal fun expandButtonRect(): RectF = rectForSide(candidateRowHeight(), 48f * density).also {
        it.offset(0f, topInset())
    }

    /**
     * The composing row here means the paste chip or a non-blank hint drawn between the tool
     * icons; a paste chip takes priority when drawing.
     */
    internal val isComposingRowVisible get() = layoutState.pasteChip != null || layoutState.hint.isNotBlank()

    /**
     * A paste chip spans the full width; otherwise the row lies between the leading tools and the
     * single trailing tool. For example, with three visible tools it starts at 2 × 48dp = 96dp and
     * ends 48dp before the trailing edge, mirrored in RTL.
     */
    internal fun toolRowRect(): RectF {
        val top = topInset()
        val h = 48f * density
        if (layoutState.pasteChip != null) return RectF(0f, top, width.toFloat(), top + h)
        val lane = 48f * density
        val start = (visibleTools().size - 1) * lane
        return if (isRtl) RectF(lane, top, width - start, top + h)
        else RectF(start, top, width - lane, top + h)
    }

    /**
     * Returns indexes into layoutState.tools in original order. With a composing row only tools
     * whose dropOrder is 0 remain; otherwise as many 48dp lanes as fit, at least two, are kept and
     * the surplus with dropOrder above 0 is removed in IndexComparator order. On a 360dp width, 7
     * lanes fit, so nine tools drop two. Before the first layout, width 0 keeps every tool.
     */
    internal fun visibleTools(): List<Int> {
        if (layoutState.pasteChip != null) return emptyList()
        val orders = layoutState.tools.map { it.dropOrder }
        // Both sides are in pixels, so the lane count does not depend on density.
        val compact = if (width == 0) layoutState.tools.size else (width / (48f * density)).toInt()
        val forced = isComposingRowVisible
        if (orders.isEmpty()) return emptyList()
        if (forced) return orders.indices.filter { orders[it] == 0 }
        val target = compact.coerceAtLeast(2)
        if (orders.size <= target) return orders.indices.toList()
        val dropCount = orders.size - target
        val droppable = orders.indices.filter { orders[it] > 0 }.sortedWith(IndexComparator(1, orders)).take(dropCount).toSet()
        return orders.indices.filter { it !in droppable }
    }

    /**
     * The strip above the candidate row for composing text; it has zero height when topInset is 0.
     */
    internal fun composingRect(): RectF = RectF(0f, 0f, width.toFloat(), topInset())

    /**
     * The 48dp close target sits at the chip's trailing end, the left end in RTL.
     */
    internal fun closeButtonRect(chip: RectF) = if (isRtl) RectF(chip.left, chip.top, chip.left + 48f * density, chip.bottom) else RectF(chip.right - 48f * density, chip.top, chip.right, chip.bottom)

    /**
     * The width minus 48dp on each side is split evenly between the modes: on a 360dp view each
     * lane is 88dp, and mode 0 starts at 48dp in LTR but at 224dp in RTL, where lane order is
     * reversed.
     */
    internal fun aiModeRect(index: Int): RectF {
        val total = (width.toFloat() - 96f * density).coerceAtLeast(0f)
        val lane = total / aiModes.size
        val sourceIndex = if (isRtl) aiModes.lastIndex - index else index
        val left = sourceIndex * lane + 48f * density
        return RectF(left, 0f, left + lane, rowHeight())
    }

    /**
     * With a composing row every tool is 48dp wide, placed from the leading edge except the last,
     * which is pinned to the trailing edge so the chip or hint can sit in between; otherwise the
     * width is split evenly among the tools, for example 90dp each for four tools on 360dp.
     */
    internal fun toolSlotRect(index: Int, count: Int): RectF {
        val d = density
        val h = 48f * d
        if (isComposingRowVisible) {
            val w = 48f * d
            var left = if (index == count - 1) width.toFloat() - w else index.toFloat() * w
            if (isRtl) left = width.toFloat() - left - w
            return RectF(left, topInset(), left + w, topInset() + h)
        }
        val lane = width.toFloat() / maxOf(1, count)
        val slot = if (isRtl) count - 1 - index else index
        return RectF(slot * lane, topInset(), (slot + 1) * lane, topInset() + h)
    }

    /**
     * A 24dp composing strip is reserved whenever the model asks for it or text is being composed,
     * and every row below is pushed down by it.
     */
    internal fun topInset() = if (layoutState.reserveComposingRow || layoutState.hasComposing) 24f * density else 0f

    /**
     * Vertical flow grows the row to fit the widest rotated word plus 14dp of padding, with a
     * floor of 60dp in landscape and 82dp in portrait; a 90dp word gives 104dp in portrait.
     * Horizontal flow is always 48dp.
     */
    internal fun candidateRowHeight(): Float {
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val d = density
        return when {
            isLandscape && layoutState.flow.vertical -> maxOf(60f * d, 14f * d + expandedPanelOffset)
            isLandscape || !layoutState.flow.vertical -> 48f * d
            else -> maxOf(82f * d, 14f * d + expandedPanelOffset)
        }
    }

    /**
     * Converts a hit from layout space to view coordinates: subtract the scroll, mirror inside the
     * row for right-to-left flow, then move to the row origin. With a 300px row, a 60px hit at
     * 40px and scrollX 10, the LTR left is 30px and the mirrored left is 300 − 30 − 60 = 210px.
     */
    internal fun candidateRect(hit: CandidateHit): RectF {
        val row = candidateRowRect()
        val local = RectF(hit.rect)
        local.offset(-scrollX, 0f)
        val l = if (layoutState.flow.rightToLeft) row.width() - local.left - local.width() else local.left
        local.right = local.width() + l
        local.left = l
        local.offset(row.left, row.top)
        return local
    }

    /**
     * Spans the full width except the 48dp expand button on the trailing side, which is only
     * reserved when candidates exist.
     */
    internal fun candidateRowRect(): RectF {
        val h = candidateRowHeight()
        val expandWidth = if (layoutState.candidates.isEmpty()) 0f else 48f * density
        val top = topInset()
        val left = if (isRtl) expandWidth else 0f
        val right = if (isRtl) width.toFloat() else width - expandWidth
        return RectF(left, top, right, top + h)
    }

    /**
     * The backspace slot is empty on the keyboard, edit and emoji surfaces and while confirming an
     * unlearn; on the clipboard and phrase surfaces the same slot holds a settings or add button.
     */
    internal fun canBackspace(): Boolean {
        val surface = layoutState.surface
        return surface != ToolState(EditAction.KEYBOARD) &&
        surface != ToolState(EditAction.EDIT) &&
        surface != ToolState(EditAction.EMOJI) &&
        surface !is UnlearnConfirm
    }

    /**
     * The page size is recomputed first because it depends on the current width and model flags.
     * Each candidate is measured with the current textScale and typeface, laid out end to end,
     * and, when a prediction page exists, copied into scrollModel while keeping the visible anchor
     * candidate in place.
     */
    internal fun relayout() {
        updateReservedWidth()
        // On a non-default surface with a prediction page the previous hits and contentWidth are
        // kept unchanged.
        if (!isComposingSurface && layoutState.predictionPage != null) return
        candidateHits.clear()
        expandedPanelOffset = 0f
        textPaint.typeface = typeface
        measurePaint.typeface = typeface
        measurePaint.textSize = textScale * 22f * density
        if (layoutState.flow.vertical) {
            // The widest single word across all candidates sets expandedPanelOffset, which
            // candidateRowHeight reads, so it has to be known before wrapWidth and the hit heights
            // below.
            expandedPanelOffset = layoutState.candidates.maxOfOrNull { candidate ->
                TextLayoutUtils.maxWordWidth(candidate.resolveDisplayName()) { measurePaint.measureText(it) }
            } ?: 0f
        }
        if (!isCandidateMode) {
            contentWidth = 0f
            return
        }
        // In vertical flow text is drawn rotated, so lines wrap against the row height less its
        // 14dp padding rather than against a width.
        val wrapWidth = candidateRowHeight() - 14f * density
        val textHeight = maxTextHeight(measurePaint, layoutState.candidates.map { it.resolveDisplayName() })
        val lineGap = 4f * density
        val lineHeight = lineGap + textHeight
        var x = lineGap
        layoutState.candidates.forEachIndexed { i, candidate ->
            val lines = if (layoutState.flow.vertical) TextLayoutUtils.wrapText(candidate.resolveDisplayName(), wrapWidth, measurePaint::measureText) else emptyList()
            // Vertical hits are as wide as their stacked wrapped lines plus 6dp, at least 32dp;
            // horizontal hits are the text advance plus 24dp, at least 48dp, so a 40dp word takes
            // 64dp.
            val w = if (layoutState.flow.vertical) maxOf(32f * density, 6f * density + lines.size * lineHeight) else {
                textPaint.textSize = textScale * 18f * density
                // Measured with the same typeface onDraw uses, since emoji sequences are drawn
                // with Typeface.DEFAULT.
                textPaint.typeface = if (EmojiUtils.isEmojiSequence(candidate.resolveDisplayName())) Typeface.DEFAULT else typeface
                maxOf(48f * density, 24f * density + textPaint.measureText(candidate.resolveDisplayName()))
            }
            val left = x
            x = left + w
            candidateHits.add(CandidateHit(RectF(left, 0f, x, candidateRowHeight()), i, lines))
        }
        // Content ends 4dp after the last hit, mirroring the 4dp start offset, so maxScroll leaves
        // the same margin on both sides.
        contentWidth = x + lineGap
        val page = layoutState.predictionPage
        if (page != null) {
            val model = scrollModel
            val previousOffset = model.scrollOffset
            val lefts = FloatArray(candidateHits.size) { candidateHits[it].rect.left }
            val rights = FloatArray(candidateHits.size) { candidateHits[it].rect.right }
            val viewport = candidateRowRect().width()
            val itemWidth = 48f * density
            val candidates = layoutState.candidates
            // These checks throw if the hits and candidates disagree in count or any geometry is
            // not finite.
            require(candidates.size == lefts.size && lefts.size == rights.size)
            require(viewport.isFinite() && itemWidth.isFinite() && itemWidth > 0f)
            require(lineGap.isFinite() && lineGap >= 0f)
            // Remember which candidate the previous anchor fell on, so it survives the relayout.
            val previousAnchor = model.clampedOffset
            var anchor: ScrollAnchor? = null
            // The anchor is only kept when the list has been scrolled; at offset 0 the list simply
            // stays at its start.
            if (previousAnchor > 0f) {
                val first = model.items.firstOrNull()
                if (first != null && model.clampedOffset >= first.start) {
                    val span = model.items.firstOrNull { it.end > model.clampedOffset }
                    if (span != null) {
                        // For example, an anchor at 150 inside a span from 100 to 200 gives a
                        // fraction of 0.5, coerced into 0 to 1.
                        val fraction = ((model.clampedOffset - span.start) / (span.end - span.start)).coerceIn(0f, 1f)
                        anchor = ScrollAnchor(span.candidate, fraction)
                    }
                }
            }
            // Each span must be non-empty and must not overlap the one before; consecutive hits
            // satisfy this because every left equals the previous right.
            model.items = candidates.indices.map { index ->
                val left = lefts[index]
                val right = rights[index]
                require(left.isFinite() && right.isFinite() && right > left)
                require(index == 0 || left >= rights[index - 1])
                CandidateSpan(candidates[index], left, right)
            }
            model.viewportSize = maxOf(0f, viewport)
            model.averageItemSize = itemWidth
            model.scrollRange = lineGap
            // The anchor candidate is matched by reference. If its new span is 120 to 240 with
            // fraction 0.5, the anchor moves from 150 to 180 and scrollOffset grows by 30, not
            // below 0; if the candidate is gone, both offsets restart at 0.
            if (anchor != null) {
                val span = model.items.firstOrNull { it.candidate === anchor.candidate }
                if (span == null) {
                    model.scrollOffset = 0f
                    model.clampedOffset = 0f
                } else {
                    val position = (span.end - span.start) * anchor.fraction + span.start
                    model.scrollOffset = maxOf(0f, model.scrollOffset + position - previousAnchor)
                    model.clampedOffset = position
                }
            }
            // During a running fling the scroller keeps its own position, so the shift relayout
            // applied to the model is added to scrollOffset for computeScroll to follow.
            if (!scroller.isFinished) {
                scrollOffset = model.scrollOffset - previousOffset + scrollOffset
            }
            // Sets scrollX from the model and may request the next prediction page.
            applyScrollResult(model.resolveScroll(page.hasMore))
        }
    }

    /**
     * Without a prediction page the offset is clamped to the content; with one, the model decides
     * the offset and may request another page.
     */
    internal fun scrollTo(x: Float) {
        val page = layoutState.predictionPage
        if (page == null) {
            scrollX = x.coerceIn(0f, maxScroll())
        } else {
            applyScrollResult(scrollModel.scrollTo(x, page.hasMore))
        }
    }

    internal fun currentScroll() = if (layoutState.predictionPage == null) scrollX else scrollModel.scrollOffset
    internal fun maxScroll() = maxOf(0f, contentWidth - candidateRowRect().width())
    /**
     * Used by the accessibility scroll actions: returns false outside candidate mode or when the
     * position did not change, and otherwise stops any fling and refreshes both drawing and
     * accessibility nodes.
     */
    internal fun scrollToOffset(target: Float): Boolean {
        if (!isCandidateMode) return false
        val before = currentScroll()
        scrollTo(target)
        if (currentScroll() == before) return false
        scroller.forceFinished(true)
        touchHelper.invalidateRoot()
        invalidate()
        return true
    }

    /**
     * scrollX always takes the result's offset; a page is only requested when the result carries
     * an index above the last one reported for the same page identity.
     */
    internal fun applyScrollResult(result: ScrollResult) {
        scrollX = result.offset
        val page = layoutState.predictionPage ?: return
        val identity = page.identity
        if (activeIdentity != identity) {
            activeIdentity = identity
            lastReportedIndex = 0
        }
        val requestedIndex = result.index ?: return
        // Indexes that are equal or lower are ignored, so re-scrolling over pages already loaded
        // does not request them again.
        if (requestedIndex <= lastReportedIndex) return
        lastReportedIndex = requestedIndex
        val handler = (listener as ImeController?) ?: return
        val session = handler.session
        // Cannot fail here, since the index is above lastReportedIndex, which is never negative.
        require(requestedIndex > 0)
        session.loadPredictionPage(identity, requestedIndex)
    }

    /**
     * Returns the kind of target under a point and an index: a candidate index, a tools index, an
     * AI mode lane, or 0 for single buttons; (NONE, -1) when nothing is hit. Which targets are
     * tested follows the same three layouts onDraw uses.
     */
    internal fun hitTest(x: Float, y: Float): Pair<PressedKind, Int> {
        if (!isComposingSurface) {
            if (backRect().contains(x, y)) return Pair(PressedKind.BACK, 0)
            if (canBackspace() && backspaceRect().contains(x, y)) return Pair(PressedKind.BACKSPACE, 0)
            if (isAiSurface) {
                val index = aiModes.indices.firstOrNull { aiModeRect(it).contains(x, y) }
                return if (index != null) Pair(PressedKind.AI_MODE, index) else Pair(PressedKind.NONE, -1)
            }
            return Pair(PressedKind.NONE, -1)
        }
        if (isCandidateMode) {
            // The expand button lies outside candidateRowRect, so it is tested first; the
            // candidate search below only runs for points inside the row.
            if (layoutState.candidates.isNotEmpty() && expandButtonRect().contains(x, y)) return Pair(PressedKind.EXPAND, 0)
            if (!candidateRowRect().contains(x, y)) return Pair(PressedKind.NONE, -1)
            // Hits are tested in scrolled view coordinates, so the same point maps to different
            // candidates as scrollX changes.
            val index = candidateHits.firstOrNull { candidateRect(it).contains(x, y) }?.index ?: -1
            return if (index >= 0) Pair(PressedKind.CANDIDATE, index) else Pair(PressedKind.NONE, -1)
        }
        // Tool slots are tested before the composing row; with a composing row they sit at the
        // row's ends, outside it.
        val tools = visibleTools()
        tools.forEachIndexed { slot, index ->
            val rect = toolSlotRect(slot, tools.size)
            if (rect.contains(x, y)) return Pair(PressedKind.TOOL, index)
        }
        if (isComposingRowVisible) {
            val row = toolRowRect()
            if (row.contains(x, y)) {
                if (layoutState.pasteChip != null) {
                    // drawRect is borrowed as scratch space here, as onDraw does, so hitTest must
                    // not run in the middle of a draw.
                    val chip = drawRect.also { it.set(row) }
                    if (closeButtonRect(chip).contains(x, y)) return Pair(PressedKind.CHIP_CLOSE, 0)
                    return Pair(PressedKind.CHIP, 0)
                }
                if (layoutState.hintTappable) return Pair(PressedKind.HINT, 0)
            }
        }
        return Pair(PressedKind.NONE, -1)
    }

    /**
     * Only the highlight changes; the gesture's target stays in pressedMode and pressedIndex.
     */
    internal fun setPressed(value: Pair<PressedKind, Int>) {
        pressedKind = value.first
        highlightIndex = value.second
        invalidate()
    }

    /**
     * Each edge is truncated toward zero rather than rounded.
     */
    internal fun toRect(rect: RectF) = Rect(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())

    /**
     * Runs the action for a tapped target; the candidate tap in onTouchEvent commits
     * pressedCandidate directly and does not come through here. Every branch does nothing when
     * listener is null.
     */
    internal fun performAction(kind: PressedKind, index: Int) {
        when (kind) {
            PressedKind.NONE -> Unit
            PressedKind.CANDIDATE -> {
                // Taps on candidates are ignored while candidate actions are disabled, as is the
                // long press started on ACTION_DOWN.
                if (layoutState.candidateActionsEnabled) {
                    val candidate = layoutState.candidates.getOrNull(index)
                    if (candidate != null) {
                        (listener as ImeController?)?.commitCandidate(candidate, layoutState.queryIdentity)
                    }
                }
            }
            PressedKind.EXPAND -> {
                // In prediction state the button acts as a close button, matching the X drawn in
                // onDraw.
                if (isPredictState) {
                    val service = listener as ImeController?
                    if (service != null) {
                        service.terminateComposing()
                        service.session.closePredictions()
                    }
                } else {
                    val service = listener as ImeController?
                    if (service != null && service.expandedPanel != null) {
                        service.expansionSuppressed = false
                        // Reuse the last query only while it still matches the current input exactly.
                        val request = service.session.reusableQuery()
                        // Without a reusable query the surface stays as it is and
                        // requestPanelUpdate is told to start a fresh query instead.
                        if (request != null) {
                            service.expandedQuery = request
                            service.switchSurface(CandidatesState(request.source, false), false)
                        }
                        service.requestPanelUpdate(30, request == null, null)
                    }
                }
            }
            PressedKind.TOOL -> {
                val tool = layoutState.tools.getOrNull(index)
                if (tool != null) (listener as ImeController?)?.handleAction(tool.action)
            }
            // Each lane becomes the same action as the corresponding tool from createTool.
            PressedKind.AI_MODE -> (listener as ImeController?)?.handleAction(createTool(index).action)
            PressedKind.BACK -> (listener as ImeController?)?.handleAction(SurfaceAction.CLOSE_SURFACE)
            // The slot's action follows the icon onDraw draws there: settings on the clipboard
            // surface, add on the phrase surface, otherwise a backspace through flushSession.
            PressedKind.BACKSPACE -> when {
                isClipboardSurface -> (listener as ImeController?)?.handleAction(SurfaceAction.CLIPBOARD_SETTINGS)
                isPhraseSurface -> (listener as ImeController?)?.handleAction(SurfaceAction.PHRASE_ADD)
                else -> (listener as ImeController?)?.flushSession(false)
            }
            PressedKind.CHIP -> {
                val text = layoutState.pasteChip
                if (text != null) {
                    val service = listener as ImeController?
                    if (service != null) {
                        // Composing is ended and the commit time stamped before the paste is
                        // committed as a single text commit.
                        service.resetTransientState()
                        service.terminateComposing()
                        service.lastCommitTime = SystemClock.uptimeMillis()
                        val tracker = service.session
                        tracker.lastCommit = null
                        val wasComposing = tracker.isActive()
                        // A selection snapshot is only taken when the session is tracking, and
                        // recordCommit only runs when the selection moved, so a commit that had no
                        // visible effect is not recorded.
                        val before = if (tracker.isTracking()) service.selectionSnapshot() else null
                        // The depth counter is raised around the commit and the selection sync;
                        // the nested finally blocks lower it again even if commitText or
                        // syncSelection throws.
                        service.batchEditDepth++
                        try {
                            service.activeInputConnection()?.commitText(text, 1)
                            if (before != null) {
                                val after = service.selectionSnapshot()
                                if (after != null && after != before) {
                                    tracker.recordCommit(text)
                                }
                            }
                        } finally {
                            try {
                                val composingAfterCommit = tracker.isActive()
                                service.syncSelection()
                                // The input state is refreshed only when composing changed
                                // relative to before the paste but not during syncSelection
                                // itself.
                                if (composingAfterCommit == tracker.isActive() && wasComposing != tracker.isActive()) {
                                    service.updateInputState()
                                }
                            } finally {
                                service.batchEditDepth--
                            }
                        }
                        // The chip is dismissed after pasting: its pending job is cancelled and
                        // the bar is refreshed without it.
                        service.pasteChipJob?.cancel(null)
                        service.pasteChipJob = null
                        if (service.pasteChipText != null) {
                            service.pasteChipText = null
                            service.refreshCandidateBar(service.candidates, service.candidateSource)
                        }
                    }
                }
            }
            // Dismisses the chip without pasting, using the same cleanup as the paste branch.
            PressedKind.CHIP_CLOSE -> {
                val service = listener as ImeController?
                if (service != null) {
                    service.terminateComposing()
                    service.pasteChipJob?.cancel(null)
                    service.pasteChipJob = null
                    if (service.pasteChipText != null) {
                        service.pasteChipText = null
                        service.refreshCandidateBar(service.candidates, service.candidateSource)
                    }
                }
            }
            PressedKind.HINT -> (listener as ImeController?)?.terminateComposing()
        }
    }

    /**
     * Builds the tool shown in an AI mode lane; the label is looked up from resources each time.
     */
    internal fun createTool(index: Int) = when (aiModes[index]) {
        null -> ToolItem(SurfaceAction.TRANSLATE, ToolIcon.TRANSLATE, context.getString(R.string.dict_translate_online), 0)
        InputMode.ASSISTANT -> ToolItem(SurfaceAction.AI, ToolIcon.AI, context.getString(R.string.ai_title), 0)
        InputMode.PHOTO -> ToolItem(SurfaceAction.PHOTO, ToolIcon.PHOTO, context.getString(R.string.ai_action_photo), 0)
    }

    /**
     * Clears the pressed highlight, the velocity tracker and the captured target; consumed,
     * suppressClick and isDragging are left as they are and reset by the next ACTION_DOWN.
     */
    internal fun resetGesture() {
        pressedKind = PressedKind.NONE
        highlightIndex = -1
        invalidate()
        velocityTracker?.recycle()
        velocityTracker = null
        pressedMode = PressedKind.NONE
        pressedIndex = -1
        editGesture = false
        pressedCandidate = null
        pressedIdentity = null
    }

    /**
     * Always returns true so every event of the gesture reaches this view, including events after
     * the finger leaves it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val d = density
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Touching down stops any fling and lifts the fling bound, so a new drag can start
                // from wherever the list stopped.
                scroller.forceFinished(true)
                maxScrollOffset = Float.POSITIVE_INFINITY
                touchDownX = event.x; touchDownY = event.y; lastTouchX = event.x
                isDragging = false; consumed = false; draggingTool = false; suppressClick = false
                val pressed = hitTest(event.x, event.y)
                pressedMode = pressed.first; pressedIndex = pressed.second
                // Only a press on the EDIT tool can turn into a sideways cursor drag.
                editGesture = pressedMode == PressedKind.TOOL && layoutState.tools.getOrNull(pressedIndex)?.action == SurfaceAction.EDIT
                pressedCandidate = if (pressedMode == PressedKind.CANDIDATE) layoutState.candidates.getOrNull(pressedIndex) else null
                pressedIdentity = layoutState.queryIdentity
                setPressed(pressed)
                velocityTracker = VelocityTracker.obtain().apply { addMovement(event) }
                // Any pending long press from an earlier gesture is cancelled before a new one is
                // posted for candidates and tools.
                if (pressedMode == PressedKind.CANDIDATE || pressedMode == PressedKind.TOOL) {
                    cancelPendingLongPress()
                    if (pressedMode == PressedKind.TOOL) {
                        val action = layoutState.tools.getOrNull(pressedIndex)?.action
                        if (action == SurfaceAction.KEYBOARD) {
                            // The keyboard tool's long press opens the system IME picker, and the
                            // tap it started no longer fires.
                            val runnable = Runnable {
                                consumed = true
                                listener?.playKeySound()
                                listener?.showImePicker()
                            }
                            longPressRunnable = runnable
                            postDelayed(runnable, ViewConfiguration.getLongPressTimeout().toLong())
                        }
                    } else if (
                        layoutState.source != CandidateSourceType.CALCULATE &&
                        layoutState.candidateActionsEnabled
                    ) {
                        val index = pressedIndex
                        val candidate = pressedCandidate
                        val identity = pressedIdentity
                        val runnable = ViewRunnable(this, index, candidate, identity)
                        longPressRunnable = runnable
                        postDelayed(runnable, 480L)
                    }
                }
                // On the clipboard and phrase surfaces the slot is a settings or add button, so it
                // does not repeat. Elsewhere the first repeat fires after 350 ms and sets
                // consumed, so releasing afterwards does not add one more backspace.
                if (pressedMode == PressedKind.BACKSPACE && !isClipboardSurface && !isPhraseSurface) {
                    cancelBackspaceRepeat()
                    // Repeats the backspace action every 50 ms while held.
                    val runnable = object : Runnable {
                        override fun run() {
                            consumed = true
                            (listener as ImeController?)?.flushSession(false)
                            postDelayed(this, 50L)
                        }
                    }
                    backspaceRunnable = runnable
                    postDelayed(runnable, 350L)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.addMovement(event)
                val dx = event.x - lastTouchX
                // Only presses that began on a candidate can start scrolling, once the finger has
                // moved more than 8dp horizontally from where it went down.
                if (pressedMode == PressedKind.CANDIDATE && !isDragging && Math.abs(event.x - touchDownX) > 8f * d) {
                    isDragging = true
                    // The prediction model is synced to the drawn offset before the drag, so
                    // scrolling continues from what is on screen.
                    layoutState.predictionPage?.let { if (scrollX != scrollModel.scrollOffset) scrollModel.scrollTo(scrollX, it.hasMore) }
                    // Starting a drag cancels the long press, any backspace repeat and the
                    // highlight, so releasing afterwards flings instead of tapping.
                    cancelPendingLongPress(); cancelBackspaceRepeat(); pressedKind = PressedKind.NONE; highlightIndex = -1; invalidate()
                }
                // Once dragging the edit tool, vertical movement is ignored; before that, a press
                // more than 12dp off the start line falls through to the cancel branch.
                if (editGesture && (draggingTool || Math.abs(event.y - touchDownY) <= 12f * d)) {
                    val x = event.x
                    if (!draggingTool && pressedKind == PressedKind.TOOL && Math.abs(x - touchDownX) > 20f * d) {
                        draggingTool = true; toolDragAnchor = x; cancelPendingLongPress(); invalidate()
                    }
                    // Sliding along the edit tool moves the cursor one step per lane.
                    if (draggingTool) {
                        val lane = 14f * d
                        // Each 14dp of travel is one cursor step, truncated toward zero, and the
                        // anchor moves only by whole steps so the remainder carries over: from an
                        // anchor of 100px with 14px lanes, x = 130 moves 2 and sets the anchor to
                        // 128.
                        val moved = ((x - toolDragAnchor) / lane).toInt()
                        if (moved != 0) {
                            toolDragAnchor = moved * lane + toolDragAnchor
                            (listener as ImeController?)?.moveCursor(moved)
                        }
                    }
                } else if (isDragging) {
                    // The offset grows when the finger moves against the reading direction of the
                    // candidate flow.
                    scrollTo(currentScroll() + if (layoutState.flow.rightToLeft) dx else -dx)
                    touchHelper.invalidateRoot(); invalidate()
                } else if (Math.abs(event.y - touchDownY) > 12f * d || hitTest(event.x, event.y) != Pair(pressedMode, pressedIndex)) {
                    cancelPendingLongPress(); pressedKind = PressedKind.NONE; highlightIndex = -1; invalidate()
                }
                lastTouchX = event.x
            }
            MotionEvent.ACTION_UP -> {
                velocityTracker?.addMovement(event)
                // Releasing always stops the long press and the backspace repeat before deciding
                // between a fling and a tap.
                cancelPendingLongPress(); cancelBackspaceRepeat()
                when {
                    draggingTool -> draggingTool = false
                    isDragging -> {
                        velocityTracker?.computeCurrentVelocity(1000)
                        val xVelocity = velocityTracker?.xVelocity ?: 0f
                        val limit = (1400f * d).toInt()
                        // Velocity is in pixels per second, negated for left-to-right flow and
                        // clamped to ±1400dp per second.
                        val velocity = (if (layoutState.flow.rightToLeft) xVelocity else -xVelocity).toInt().coerceIn(-limit, limit)
                        scrollOffset = 0f
                        val page = layoutState.predictionPage
                        // When more prediction pages exist the fling may travel one viewport past
                        // the loaded content, which lets scrolling reach the point where the next
                        // page is requested.
                        val maxOffset = if (page != null && page.hasMore) (maxScroll() + candidateRowRect().width()).toInt() else maxScroll().toInt()
                        maxScrollOffset = maxOffset.toFloat()
                        scroller.fling(scrollX.toInt(), 0, velocity, 0, 0, maxOffset, 0, 0)
                        postInvalidateOnAnimation()
                    }
                    !consumed && !suppressClick -> {
                        // A candidate press also counts as a tap while the finger stays within 8dp
                        // horizontally and 12dp vertically, even if the candidate under it
                        // changed.
                        if (hitTest(event.x, event.y) == Pair(pressedMode, pressedIndex) ||
                            pressedMode == PressedKind.CANDIDATE &&
                            pressedCandidate != null &&
                            Math.abs(event.x - touchDownX) <= 8f * d &&
                            Math.abs(event.y - touchDownY) <= 12f * d
                        ) {
                            val mode = pressedMode
                            if (mode == PressedKind.CANDIDATE) {
                                if (layoutState.candidateActionsEnabled) {
                                    val candidate = pressedCandidate
                                    if (candidate != null) {
                                        (listener as ImeController?)?.commitCandidate(candidate, pressedIdentity)
                                    }
                                }
                            }
                            else performAction(mode, pressedIndex)
                            // The base View performClick is called directly so click accessibility
                            // events are sent for every tap handled here.
                            super.performClick()
                        }
                    }
                }
                // Every ACTION_UP ends by clearing the gesture, whether it scrolled, stepped the
                // cursor or tapped.
                resetGesture()
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture runs no action and stops any cursor drag.
                cancelPendingLongPress(); cancelBackspaceRepeat(); draggingTool = false; resetGesture()
            }
        }
        return true
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            // The scroller's position plus the relayout correction gives the target offset,
            // clamped to 0 and to the bound set when the fling started.
            val raw = scroller.currX + scrollOffset
            val next = raw.coerceIn(0f, maxScrollOffset)
            scrollTo(next)
            // The fling is stopped early once it reaches that bound, or the end of the content
            // when no further prediction pages exist.
            val stoppedAtBoundary = raw >= maxScrollOffset || (
                layoutState.predictionPage?.let { !it.hasMore && next >= maxScroll() } ?: false
            )
            if (stoppedAtBoundary) scroller.forceFinished(true)
            touchHelper.invalidateRoot(); postInvalidateOnAnimation()
        }
    }

    internal fun cancelBackspaceRepeat() {
        backspaceRunnable?.let { removeCallbacks(it) }
        backspaceRunnable = null
    }

    internal fun cancelPendingLongPress() {
        longPressRunnable?.let { removeCallbacks(it) }
        longPressRunnable = null
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * Accessibility scroll actions move by 80% of the visible row in either direction and report
     * whether the position actually changed.
     */
    override fun performAccessibilityAction(action: Int, arguments: Bundle?) = when (action) {
        AccessibilityNodeInfo.ACTION_SCROLL_FORWARD -> scrollToOffset(currentScroll() + candidateRowRect().width() * 0.8f)
        AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD -> scrollToOffset(currentScroll() - candidateRowRect().width() * 0.8f)
        else -> super.performAccessibilityAction(action, arguments)
    }

    override fun dispatchHoverEvent(event: MotionEvent) = touchHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event)
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateReservedWidth()
    }

    /**
     * Pending runnables are removed and the session's page size is cleared, so pendingWidth is
     * reset to match.
     */
    override fun onDetachedFromWindow() {
        cancelPendingLongPress(); cancelBackspaceRepeat(); pendingWidth = null
        (listener as ImeController?)?.session?.setPageSize(null); super.onDetachedFromWindow()
    }

    /**
     * The update is posted so isShown and windowVisibility reflect the new visibility when it
     * runs.
     */
    override fun onWindowVisibilityChanged(visibility: Int) { super.onWindowVisibilityChanged(visibility); post { updateReservedWidth() } }
    override fun onVisibilityChanged(changedView: View, visibility: Int) { super.onVisibilityChanged(changedView, visibility); post { updateReservedWidth() } }
    /**
     * A page size is only requested for a horizontal default-surface bar that reserves the
     * composing row and is attached, shown and window-visible; the width left after the 48dp
     * expand button is divided by 48dp, for example 312 ÷ 48 = 6.5 on a 360dp view, and passed to
     * visibleCount.
     */
    internal fun updateReservedWidth() {
        val desired = if (layoutState.reserveComposingRow && !layoutState.flow.vertical && isComposingSurface && isAttachedToWindow && isShown && windowVisibility == View.VISIBLE) {
            val available = width.toFloat() - 48f * density
            val itemWidth = 48f * density
            require(available.isFinite() && itemWidth.isFinite() && itemWidth > 0f)
            if (available > 0f) ListLayoutState.visibleCount(available.toDouble() / itemWidth) else null
        } else null
        // The session is called only when the size differs from the last value sent, including
        // changes to or from null.
        if (desired == pendingWidth) return
        pendingWidth = desired
        (listener as ImeController?)?.session?.setPageSize(desired)
    }

    /**
     * Candidate widths do not depend on the view width, but the row rect, the prediction viewport
     * and the page size do.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = relayout()

    /**
     * Uses textPaint's current size and typeface, so callers set them first. Walks back one code
     * point at a time, so surrogate pairs stay whole, trims trailing whitespace and returns the
     * longest prefix that fits with "…"; if nothing fits, only "…" is returned.
     */
    internal fun ellipsize(input: String, width: Float): String {
        if (textPaint.measureText(input) <= width) return input
        var end = input.length
        while (end > 0) {
            end = input.offsetByCodePoints(end, -1)
            val candidate = input.substring(0, end).trimEnd()
            if (textPaint.measureText(candidate + "…") <= width) return candidate + "…"
        }
        return "…"
    }

    /**
     * The width is taken from the spec as given; the height follows the layout: one 48dp row off
     * the default surface, the composing strip plus candidate row in candidate mode, or 48dp
     * tools, with the 24dp strip above them when reserved.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = when {
            !isComposingSurface -> rowHeight()
            isCandidateMode -> topInset() + candidateRowHeight()
            layoutState.reserveComposingRow -> topInset() + 48f * density
            else -> 48f * density
        }
        setMeasuredDimension(width, height.toInt())
    }

    internal fun setComposingRowReservation(reserve: Boolean) {
        if (layoutState.reserveComposingRow == reserve) return
        // Assigning the model runs the layoutState setter and so relayout; every field is copied
        // except the new reservation and preparationLabel, which is cleared.
        layoutState = BarModel(
            candidates = layoutState.candidates, source = layoutState.source,
            composingHint = layoutState.composingHint, tools = layoutState.tools,
            hint = layoutState.hint, hintTappable = layoutState.hintTappable,
            pasteChip = layoutState.pasteChip, surface = layoutState.surface,
            surfaceTitle = layoutState.surfaceTitle, flow = layoutState.flow,
            hasComposing = layoutState.hasComposing, reserveComposingRow = reserve,
            queryIdentity = layoutState.queryIdentity, predictionPage = layoutState.predictionPage,
            preparationLabel = null,
            candidateActionsEnabled = layoutState.candidateActionsEnabled,
            pendingText = layoutState.pendingText,
        )
        updateReservedWidth(); requestLayout(); invalidate()
    }
    /**
     * The 24dp composing strip plus a 48dp row.
     */
    internal val chineseReservedHeight: Int
        get() = (24f * density + 48f * density).toInt()

    internal val typingReservedHeight: Int
        get() = if (layoutState.reserveComposingRow) chineseReservedHeight else
            (if (layoutState.candidates.isEmpty() && !layoutState.hasComposing && layoutState.pendingText == null) 48f * density else candidateRowHeight() + topInset()).toInt()

    internal val typingToolbarTopInset: Int
        get() = if (layoutState.reserveComposingRow) topInset().toInt() else 0

    /**
     * Includes the 24dp strip only while text is being composed, unlike topInset, which also
     * counts a reserved row.
     */
    internal val expandedPanelHeight: Int
        get() = (candidateRowHeight() + if (layoutState.hasComposing) 24f * density else 0f).toInt()

    /**
     * Draws the same three layouts hitTest uses; pressedKind and highlightIndex decide which
     * target gets the pressed fill.
     */
    override fun onDraw(canvas: Canvas) {
        val d = density
        val r = drawRect
        canvas.drawColor(palette.candidateBackground)

        if (!isComposingSurface) {
            val back = backRect()
            val delete = backspaceRect()
            if (pressedKind == PressedKind.BACK) {
                fillPaint.color = palette.keyFillFunctionPressed
                r.set(back); r.inset(5f * d, 6f * d); canvas.drawRoundRect(r, 8f * d, 8f * d, fillPaint)
            }
            // On the keyboard surface the back slot draws a chevron pointing toward the leading
            // edge; on other surfaces it shows a return icon.
            if (layoutState.surface == ToolState(EditAction.KEYBOARD)) {
                val dir = if (isRtl) -1 else 1
                val x = back.centerX()
                val y = back.centerY()
                accentPaint.color = palette.keyText; accentPaint.strokeWidth = 1.8f * d
                drawPath.reset(); drawPath.moveTo(x + dir * 3f * d, y - 7f * d); drawPath.lineTo(x - dir * 4f * d, y); drawPath.lineTo(x + dir * 3f * d, y + 7f * d)
                canvas.drawPath(drawPath, accentPaint)
            } else {
                val centerX = back.centerX()
                val centerY = back.centerY()
                accentPaint.color = palette.keyFillAccent
                IconRenderer.draw(canvas, ActionKind.KEYBOARD_RETURN, centerX, centerY, 24f * d, accentPaint, fillPaint, drawPath)
            }
            if (canBackspace() && pressedKind == PressedKind.BACKSPACE) {
                fillPaint.color = palette.keyFillFunctionPressed
                r.set(delete); r.inset(5f * d, 6f * d); canvas.drawRoundRect(r, 8f * d, 8f * d, fillPaint)
            }
            // The trailing slot's icon follows the same rules as the BACKSPACE branch in
            // performAction.
            if (isClipboardSurface) {
                drawToolIcon(canvas, ToolIcon.SETTINGS, delete.centerX(), delete.centerY())
            } else if (isPhraseSurface) {
                drawToolIcon(canvas, ToolIcon.ADD, delete.centerX(), delete.centerY())
            } else if (canBackspace()) {
                val centerX = delete.centerX()
                val centerY = delete.centerY()
                accentPaint.color = palette.keyTextSecondary
                IconRenderer.draw(canvas, ActionKind.BACKSPACE, centerX, centerY, 24f * d, accentPaint, fillPaint, drawPath)
            }
            textPaint.typeface = Typeface.DEFAULT
            textPaint.textSize = 14f * d
            textPaint.color = palette.candidateText
            textPaint.isFakeBoldText = true
            if (isAiSurface) {
                val active = (layoutState.surface as AiMode).mode
                aiModes.forEachIndexed { slot, mode ->
                    val rect = aiModeRect(slot)
                    val tool = createTool(slot)
                    // The active mode is drawn in the accent color with a small underline at the
                    // bottom of its lane; the others are dimmed.
                    val color = if (mode == active) palette.keyFillAccent else palette.candidateTextDim
                    if (pressedKind == PressedKind.AI_MODE && highlightIndex == slot) {
                        fillPaint.color = palette.keyFillFunctionPressed; canvas.drawRoundRect(rect, 6f * d, 6f * d, fillPaint)
                    }
                    accentPaint.color = color
                    IconRenderer.draw(canvas, toIcon(tool.icon), rect.centerX(), 15f * d, 20f * d, accentPaint, fillPaint, drawPath)
                    textPaint.typeface = Typeface.DEFAULT; textPaint.textSize = 10f * d; textPaint.isFakeBoldText = false
                    textPaint.color = color; textPaint.textAlign = Paint.Align.CENTER
                    FontFallback.drawFittedText(context, canvas, ellipsize(tool.label, rect.width() - 4f * d), rect.centerX(), 35f * d, textPaint, 20f * d)
                    if (mode == active) {
                        fillPaint.color = color
                        canvas.drawRoundRect(rect.centerX() - 13f * d, rowHeight() - 3f * d, rect.centerX() + 13f * d, rowHeight() - 0.5f * d, 1.5f * d, 1.5f * d, fillPaint)
                    }
                }
            } else {
                val hintRect = this.hintRect()
                // The title is skipped when the view is too narrow for the hint rect or the title
                // is blank.
                if (!(hintRect.width() <= 0f) && layoutState.surfaceTitle.isNotBlank()) {
                    // Mongolian titles are drawn as vertical columns rotated 90 degrees, each line
                    // one column about 1.45 text sizes wide, centred as a group in the hint rect.
                    if (FontFallback.hasMongolianText(layoutState.surfaceTitle)) {
                        val previousTypeface = textPaint.typeface
                        val previousAlign = textPaint.textAlign
                        textPaint.typeface = FontRegistry.typefaceFor(context, Language.MVF)
                        textPaint.textAlign = Paint.Align.LEFT
                        val lineLimit = hintRect.height() - 8f * d
                        val columnWidth = textPaint.textSize * 1.45f
                        // At least one column is drawn even when the rect is narrower than a
                        // single column.
                        val visible = maxOf(1, (hintRect.width() / columnWidth).toInt())
                        val title = layoutState.surfaceTitle
                        // Wrap the title into vertical columns, breaking on words and then on characters.
                        val lines: List<String> = if (lineLimit <= 0f) {
                            listOf(title)
                        } else {
                            val result = ArrayList<String>()
                            for (line in title.split('\n')) {
                                if (line.isEmpty()) continue
                                var current = StringBuilder()
                                // Tokens are runs of non-space characters with their trailing
                                // whitespace, including U+202F; a line with no such run is kept as
                                // a single token.
                                var tokens = Regex("[^\\s\\u202F]+[\\s\\u202F]*").findAll(line).map { it.value }.toList()
                                if (tokens.isEmpty()) tokens = listOf(line)
                                for (token in tokens) {
                                    if (current.isNotEmpty() && textPaint.measureText(current.toString() + token) > lineLimit) {
                                        result.add(current.toString())
                                        current = StringBuilder()
                                    }
                                    // A token longer than a whole column is split character by
                                    // character, after flushing whatever was already collected.
                                    if (textPaint.measureText(token) > lineLimit) {
                                        if (current.isNotEmpty()) {
                                            result.add(current.toString())
                                            current = StringBuilder()
                                        }
                                        for (character in token) {
                                            if (current.isNotEmpty() && textPaint.measureText(current.toString() + character) > lineLimit) {
                                                result.add(current.toString())
                                                current = StringBuilder()
                                            }
                                            current.append(character)
                                        }
                                        continue
                                    }
                                    current.append(token)
                                }
                                if (current.isNotEmpty()) result.add(current.toString())
                            }
                            if (result.isEmpty()) listOf(title) else result
                        }
                        val columns = lines.take(visible).toMutableList()
                        // When lines do not all fit, the last visible column is ellipsized to the
                        // column length.
                        if (lines.size > columns.size && columns.isNotEmpty()) {
                            columns[columns.lastIndex] = ellipsize(columns.last(), lineLimit)
                        }
                        val left = hintRect.centerX() - columns.size * columnWidth / 2f
                        val top = 4f * d + hintRect.top
                        val metrics = textPaint.fontMetrics
                        canvas.save()
                        canvas.clipRect(hintRect)
                        columns.forEachIndexed { index, column ->
                            val cellLeft = TextLayoutUtils.columnCenter(left, index, columnWidth)
                            canvas.save()
                            // Each column is moved to its cell and rotated 90 degrees so the text
                            // runs from top to bottom.
                            canvas.translate(TextLayoutUtils.centerOf(cellLeft, metrics.ascent, metrics.descent), top)
                            canvas.rotate(90f)
                            canvas.drawText(column, 0f, 0f, textPaint)
                            canvas.restore()
                        }
                        canvas.restore()
                        textPaint.typeface = previousTypeface
                        textPaint.textAlign = previousAlign
                    } else {
                        val label = ellipsize(layoutState.surfaceTitle, hintRect.width())
                        FontFallback.drawFittedText(context, canvas, label, hintRect.centerX(), hintRect.centerY(), textPaint, hintRect.height() - 8f * d)
                    }
                }
            }
            textPaint.isFakeBoldText = false
        } else if (isCandidateMode) {
            val row = candidateRowRect()
            var composing = layoutState.composingHint
            if (composing.isNotEmpty()) {
                val composingRect = composingRect()
                r.set(composingRect); r.inset(12f * d, 0f)
                textPaint.typeface = Typeface.DEFAULT; textPaint.textSize = 13f * d; textPaint.color = palette.candidateText
                val maxComposingWidth = r.width()
                // Keeps the end of the composing text, the most recent input: each pass replaces
                // the first two characters with "…", so "abcdef" becomes "…cdef", then "…def",
                // until it fits or one character is left.
                while (composing.length > 1 && textPaint.measureText(composing) > maxComposingWidth) composing = "…" + composing.substring(2)
                val metrics = textPaint.fontMetrics
                // Subtracting half of ascent plus descent centres the glyphs vertically on the
                // strip.
                val baseline = composingRect.centerY() - (metrics.ascent + metrics.descent) / 2f
                if (isRtl) { textPaint.textAlign = Paint.Align.RIGHT; canvas.drawText(composing, r.right, baseline, textPaint) }
                else { textPaint.textAlign = Paint.Align.LEFT; canvas.drawText(composing, r.left, baseline, textPaint) }
                textPaint.textAlign = Paint.Align.CENTER
            }
            canvas.save()
            // Candidates are clipped to the row so partly scrolled ones do not draw over the
            // expand button or composing strip.
            canvas.clipRect(row)
            when (val label = layoutState.pendingText) {
                null -> {
                    val now = AnimationUtils.currentAnimationTimeMillis()
                    candidateHits.forEach { hit ->
                        val rect = candidateRect(hit)
                        // Hits entirely outside the row are skipped.
                        if (rect.right < candidateRowRect().left || rect.left > candidateRowRect().right) return@forEach
                        // Only the first candidate of a correction is marked, and only while
                        // correctionMark is on.
                        val base = correctionMark && layoutState.source == CandidateSourceType.CORRECT && hit.index == 0
                        val pressed = pressedKind == PressedKind.CANDIDATE && highlightIndex == hit.index
                        // Newly arrived candidates fade in over 150 ms.
                        val arrival = scrollState.arrivalTimes.getOrNull(hit.index)
                            ?.takeIf { it != Long.MIN_VALUE }
                            ?.let {
                                // An ease-out cubic over 150 ms: halfway, at 75 ms, remaining is
                                // 0.5 and the opacity factor is 1 − 0.125 = 0.875.
                                val remaining = 1f - ((now - it).toFloat() / 150L).coerceIn(0f, 1f)
                                1f - remaining * remaining * remaining
                            } ?: 1f
                        if (base || pressed) {
                            r.set(rect); r.inset(3f * d, 6f * d)
                            fillPaint.color = if (pressed) palette.keyFillPressed else palette.candidateSelectedFill
                            // The pressed fill stays opaque; only the correction fill fades in.
                            if (!pressed) fillPaint.alpha = (fillPaint.alpha * arrival).roundToInt()
                            canvas.drawRoundRect(r, 8f * d, 8f * d, fillPaint)
                        }
                        val text = layoutState.candidates[hit.index].resolveDisplayName()
                        textPaint.typeface = if (EmojiUtils.isEmojiSequence(text)) {
                            Typeface.DEFAULT
                        } else {
                            typeface
                        }
                        textPaint.color = when {
                            base -> palette.correction
                            hit.index == 0 -> palette.candidateSelectedStroke
                            else -> palette.candidateText
                        }
                        // Setting the color resets the alpha, so the fade is applied after it.
                        textPaint.alpha = (textPaint.alpha * arrival).roundToInt()
                        textPaint.isFakeBoldText = base
                        if (layoutState.flow.vertical && EmojiUtils.isEmojiSequence(text)) {
                            textPaint.textSize = textScale * 22f * d
                            textPaint.textAlign = Paint.Align.CENTER
                            canvas.drawText(text, rect.centerX(), 7f * d + rect.top - textPaint.fontMetrics.ascent, textPaint)
                        } else if (layoutState.flow.vertical) {
                            textPaint.textSize = textScale * 22f * d
                            textPaint.textAlign = Paint.Align.LEFT
                            val metrics = textPaint.fontMetrics
                            val innerPadding = 7f * d
                            val padding = 3f * d
                            val lineLimit = rect.width() - 6f * d
                            // Each wrapped line gets an equal share of the hit's width as its
                            // column.
                            val txtWidth = lineLimit / hit.words.size.coerceAtLeast(1)
                            hit.words.forEachIndexed { index, word ->
                                canvas.save()
                                val cellLeft = TextLayoutUtils.columnCenter(padding + rect.left, index, txtWidth)
                                val bounds = Rect()
                                textPaint.getTextBounds(word, 0, word.length, bounds)
                                // Moving by half the text bounds' top plus bottom centres each
                                // rotated line in its column.
                                canvas.translate((bounds.top + bounds.bottom) / 2f + cellLeft, innerPadding + rect.top)
                                canvas.rotate(90f)
                                canvas.drawText(word, 0f, 0f, textPaint)
                                canvas.restore()
                            }
                        } else {
                            textPaint.textSize = textScale * 18f * d
                            textPaint.textAlign = Paint.Align.CENTER
                            val metrics = textPaint.fontMetrics
                            canvas.drawText(text, rect.centerX(), rect.centerY() - (metrics.ascent + metrics.descent) / 2f, textPaint)
                        }
                        textPaint.isFakeBoldText = false
                    }
                    // Frames keep being requested only while some candidate is still inside its
                    // 150 ms fade.
                    if (scrollState.arrivalTimes.any { it != Long.MIN_VALUE && now - it < 150L }) postInvalidateOnAnimation()
                }
                else -> {
                    textPaint.typeface = Typeface.DEFAULT
                    textPaint.textSize = 14f * d
                    textPaint.color = palette.candidateTextDim
                    // Mongolian labels reserve one text size of width rather than their horizontal
                    // advance.
                    val labelWidth = if (FontFallback.hasMongolianText(label)) textPaint.textSize else textPaint.measureText(label)
                    val direction = if (isRtl) -1f else 1f
                    val radius = 7f * d
                    val y = row.centerY()
                    val gap = 8f * d
                    // The spinner, centred at start, and the label are positioned as a pair around
                    // the row centre, mirrored in RTL.
                    val start = row.centerX() - (gap + labelWidth) * direction / 2f
                    // The arc turns 0.3 degrees per millisecond, a full turn every 1200 ms, and
                    // stays still when not animating.
                    val sweep = if (animating) (AnimationUtils.currentAnimationTimeMillis() % 1_200L) * 0.3f else 0f
                    accentPaint.color = palette.keyFillAccent
                    accentPaint.strokeWidth = 2f * d
                    canvas.drawArc(start - radius, y - radius, start + radius, y + radius, sweep - 90f, 245f, false, accentPaint)
                    FontFallback.drawFittedText(context, canvas, label, 11f * d * direction + row.centerX(), y, textPaint, row.height() - gap)
                    if (animating && isShown) postInvalidateOnAnimation()
                }
            }
            canvas.restore()
            if (layoutState.candidates.isNotEmpty()) {
                val expandSlot = expandButtonRect()
                if (pressedKind == PressedKind.EXPAND) { fillPaint.color = palette.keyFillFunctionPressed; r.set(expandSlot); r.inset(5f * d, 7f * d); canvas.drawRoundRect(r, 8f * d, 8f * d, fillPaint) }
                accentPaint.color = palette.candidateTextDim; accentPaint.strokeWidth = 1.9f * d
                val x = expandSlot.centerX()
                val y = expandSlot.centerY()
                drawPath.reset()
                // An X in prediction state, where the button closes predictions, and a downward
                // chevron otherwise.
                if (isPredictState) {
                    drawPath.moveTo(x - 4f * d, y - 4f * d); drawPath.lineTo(x + 4f * d, y + 4f * d)
                    drawPath.moveTo(x + 4f * d, y - 4f * d); drawPath.lineTo(x - 4f * d, y + 4f * d)
                } else {
                    drawPath.moveTo(x - 5f * d, y - 2f * d); drawPath.lineTo(x, y + 3f * d); drawPath.lineTo(x + 5f * d, y - 2f * d)
                }
                canvas.drawPath(drawPath, accentPaint)
            }
        } else {
            val tools = visibleTools()
            tools.forEachIndexed { slot, index ->
                val rect = toolSlotRect(slot, tools.size)
                val tool = layoutState.tools[index]
                if (pressedKind == PressedKind.TOOL && highlightIndex == index) {
                    r.set(rect); r.inset(5f * d, 4f * d); fillPaint.color = palette.keyFillFunctionPressed; canvas.drawRoundRect(r, 8f * d, 8f * d, fillPaint)
                }
                drawToolIcon(canvas, tool.icon, rect.centerX(), rect.centerY())
            }
            if (isComposingRowVisible) {
                val row = toolRowRect()
                val pasteChip = layoutState.pasteChip
                when {
                    pasteChip != null -> {
                        val chip = drawRect.also { it.set(row) }
                        if (pressedKind == PressedKind.CHIP) { fillPaint.color = palette.keyFillPressed; canvas.drawRect(chip, fillPaint) }
                        val closeRect = closeButtonRect(chip)
                        accentPaint.color = palette.candidateTextDim; accentPaint.strokeWidth = 1.7f * d
                        val x = closeRect.centerX()
                        val y = closeRect.centerY()
                        canvas.drawLine(x - 4.5f * d, y - 4.5f * d, x + 4.5f * d, y + 4.5f * d, accentPaint); canvas.drawLine(x - 4.5f * d, y + 4.5f * d, x + 4.5f * d, y - 4.5f * d, accentPaint)
                        // A small clipboard outline drawn at the chip's leading end, 24dp in from
                        // the edge.
                        val iconX = if (isRtl) chip.right - 24f * d else chip.left + 24f * d
                        accentPaint.color = palette.keyFillAccent; accentPaint.strokeWidth = 1.6f * d
                        val iconY = chip.centerY()
                        canvas.drawRoundRect(iconX - 6f * d, iconY - 6f * d, iconX + 6f * d, iconY + 7f * d, 2f * d, 2f * d, accentPaint)
                        canvas.drawRoundRect(iconX - 2.6f * d, iconY - 8f * d, iconX + 2.6f * d, iconY - 4.5f * d, 1.4f * d, 1.4f * d, accentPaint)
                        val textLeft = if (isRtl) closeRect.right + 2f * d else iconX + 14f * d
                        val textRight = if (isRtl) iconX - 14f * d else closeRect.left - 2f * d
                        // Text is drawn only if space remains between the icon and the close
                        // button.
                        if (textRight > textLeft) {
                            textPaint.typeface = typeface; textPaint.textSize = 16f * d; textPaint.color = palette.candidateText
                            val text = pasteChip.replace('\n', ' ').trim()
                            if (FontFallback.hasMongolianText(text)) { textPaint.textAlign = Paint.Align.CENTER; FontFallback.drawFittedText(context, canvas, text, (textLeft + textRight) / 2f, chip.centerY(), textPaint, chip.height() - 6f * d) }
                            else {
                                textPaint.textAlign = Paint.Align.LEFT
                                val availableWidth = textRight - textLeft
                                var clipped = text
                                // Characters are dropped until the text fits, then one more is
                                // dropped to make room for "…".
                                while (clipped.isNotEmpty() && textPaint.measureText(clipped) > availableWidth) clipped = clipped.dropLast(1)
                                val displayText = if (clipped != text) clipped.dropLast(1) + "…" else clipped
                                val metrics = textPaint.fontMetrics
                                canvas.drawText(displayText, textLeft, chip.centerY() - (metrics.ascent + metrics.descent) / 2f, textPaint)
                            }
                        }
                    }
                    layoutState.hint.isNotBlank() -> {
                        if (layoutState.hintTappable) {
                            r.set(row); r.inset(4f * d, 8f * d)
                            fillPaint.color = if (pressedKind == PressedKind.HINT) palette.keyFillPressed else palette.candidateSelectedFill
                            canvas.drawRoundRect(r, 10f * d, 10f * d, fillPaint)
                            strokePaint.color = palette.candidateSelectedStroke; strokePaint.strokeWidth = 1f * d
                            canvas.drawRoundRect(r, 10f * d, 10f * d, strokePaint)
                        }
                        textPaint.typeface = Typeface.DEFAULT; textPaint.textSize = 12f * d
                        textPaint.color = if (layoutState.hintTappable) palette.keyFillAccent else palette.candidateTextDim
                        textPaint.textAlign = Paint.Align.CENTER
                        var hint = layoutState.hint; val maxHintWidth = row.width() - 20f * d
                        // Non-Mongolian hints are shortened one character at a time, down to one,
                        // and "…" is then appended without dropping a further character.
                        if (!FontFallback.hasMongolianText(hint)) { while (hint.length > 1 && textPaint.measureText(hint) > maxHintWidth) hint = hint.dropLast(1); if (hint != layoutState.hint) hint = hint + "…" }
                        FontFallback.drawFittedText(context, canvas, hint, row.centerX(), row.centerY(), textPaint, row.height() - 8f * d)
                    }
                }
            }
        }
    }

    internal fun drawToolIcon(canvas: Canvas, icon: ToolIcon, cx: Float, cy: Float) {
        // The collapse icon uses the secondary text color; every other tool icon uses the accent
        // color.
        accentPaint.color = if (icon == ToolIcon.COLLAPSE) palette.keyTextSecondary else palette.keyFillAccent
        IconRenderer.draw(canvas, toIcon(icon), cx, cy, 24f * density, accentPaint, fillPaint, drawPath)
    }

    /**
     * Maps each tool icon one to one onto the renderer's action kind of the same meaning.
     */
    internal fun toIcon(icon: ToolIcon) = when (icon) {
        ToolIcon.COLLAPSE -> ActionKind.COLLAPSE
        ToolIcon.CLIPBOARD -> ActionKind.CLIPBOARD
        ToolIcon.EMOJI -> ActionKind.EMOJI
        ToolIcon.VOICE -> ActionKind.VOICE
        ToolIcon.TRANSLATE -> ActionKind.TRANSLATE
        ToolIcon.EDIT -> ActionKind.EDIT
        ToolIcon.SETTINGS -> ActionKind.SETTINGS
        ToolIcon.MORE -> ActionKind.MORE
        ToolIcon.AI -> ActionKind.ASSISTANT
        ToolIcon.PHOTO -> ActionKind.PHOTO
        ToolIcon.PHRASE -> ActionKind.PHRASE
        ToolIcon.THEME -> ActionKind.THEME
        ToolIcon.HEIGHT -> ActionKind.HEIGHT
        ToolIcon.ONE_HAND -> ActionKind.ONE_HAND
        ToolIcon.ENCODING -> ActionKind.ENCODING
        ToolIcon.KEYBOARD -> ActionKind.KEYBOARD
        ToolIcon.ADD -> ActionKind.ADD
    }
}

/**
 * Returns the tallest ink bounds among the texts, reusing one Rect; with no texts it falls back to
 * the paint's text size.
 */
private fun maxTextHeight(paint: Paint, texts: List<String>): Float {
    val bounds = Rect()
    return texts.maxOfOrNull { text ->
        paint.getTextBounds(text, 0, text.length, bounds)
        bounds.height().toFloat()
    } ?: paint.textSize
}
