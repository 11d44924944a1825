/*
 * A single-line field that draws an EditorBuffer's text, composing underline, selection and
 * blinking cursor inside a pill, and reports taps as text offsets. Callers run updateText after
 * the buffer changes. It rebuilds the StaticLayout that onDraw and the touch code read, refreshes
 * the accessibility description and scrolls so the cursor at selEnd stays in view. Horizontal
 * panning is held in scrollX, which clampScroll keeps within the text's overflow. The value is
 * positive for left-to-right text and negative for right-to-left text. When the text is empty, a
 * cached, ellipsized hint layout is drawn instead.
 */
package ime.bar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import ime.session2.EditorBuffer
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max

/** A single-line text field with drag-to-pan and a blinking cursor. */
class EditTextView(context: Context) : View(context) {

    /**
     * Read by updateText, onDraw and the accessibility code. Assigning it does not redraw by
     * itself, so callers follow it with updateText.
     */
    var editState: EditorBuffer? = null
    var colors: KeyboardTheme = KeyboardTheme.LIGHT
    var hint: String = ""
        set(value) {
            field = value
            // The cached hint layout holds the old text, so it is dropped and rebuilt on the next
            // draw.
            hintLayout = null
            invalidate()
        }
    var outlined = false
        set(value) {
            field = value
            invalidate()
        }
    /** Gets the text offset a tap landed on. */
    var onTapOffset: ((Int) -> Unit)? = null

    private val density = resources.displayMetrics.density
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val ellipsisPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val shapePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val selectionPath = Path()
    private val rect = RectF()

    /**
     * Null when the buffer text is empty. onDraw then shows the hint, and taps report offset 0.
     */
    private var textLayout: StaticLayout? = null
    private var hintLayout: StaticLayout? = null
    private var scrollX = 0f // pixels the text is panned left of the start position
    private var cursorVisible = true
    private var dragging = false // true once the finger moved past the touch slop
    private var downX = 0f
    private var lastX = 0f

    init {
        isClickable = true
        isFocusable = true
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    private companion object {
        /** Single-line layout exactly as wide as the text (at least 1px). */
        fun makeLayout(
            sequence: CharSequence,
            paint: TextPaint,
        ): StaticLayout {
            // Rounding up keeps the layout no narrower than the measured text, and the floor of 1
            // keeps the width positive when the text measures zero.
            val width = ceil(Layout.getDesiredWidth(sequence, paint)).toInt().coerceAtLeast(1)
            return StaticLayout
                .Builder
                .obtain(
                    /* source = */ sequence,
                    /* start = */ 0,
                    /* end = */ sequence.length,
                    /* paint = */ paint,
                    /* width = */ width,
                ).setIncludePad(false)
                .setMaxLines(1)
                .build()
        }
    }

    private val contentLeft get() = paddingLeft + 12f * density
    private val contentRight get() = width - paddingRight - 12f * density

    private fun StaticLayout.textStartX(): Float =
        // Pin RTL text to the right edge; LTR text starts at the padding edge
        if (getParagraphDirection(0) == Layout.DIR_RIGHT_TO_LEFT) contentRight - width else contentLeft

    /**
     * The text's overflow past the content area bounds the pan. A 300px layout in a 200px area
     * allows scrollX from 0 to 100 for LTR text, and from -100 to 0 for right-pinned RTL text,
     * whose start is revealed by negative values.
     */
    private fun StaticLayout.clampScroll() {
        val viewWidth = contentRight - contentLeft
        val maxScroll = (width - viewWidth).coerceAtLeast(0f)
        scrollX =
            if (getParagraphDirection(0) == Layout.DIR_RIGHT_TO_LEFT) scrollX.coerceIn(-maxScroll, 0f)
            else scrollX.coerceIn(0f, maxScroll)
    }

    /**
     * Shifts scrollX just enough to bring the cursor back inside the content area, then clamps it.
     * With content edges at 12 and 212 and the cursor at 250, scrollX grows by 38, so the cursor
     * lands on 212.
     */
    private fun ensureCursorVisible() {
        val layout = textLayout
        if (layout == null || width == 0) {
            scrollX = 0f
            return
        }
        val cursor =
            (editState?.selEnd ?: 0).coerceIn(0, layout.text.length)
        val cursorX = layout.textStartX() - scrollX + layout.getPrimaryHorizontal(cursor)
        if (cursorX < contentLeft) scrollX -= contentLeft - cursorX
        if (cursorX > contentRight) scrollX += cursorX - contentRight
        layout.clampScroll()
    }

    fun updateText() {
        val state = editState ?: return
        val text = state.text.toString()
        textLayout =
            if (text.isEmpty()) {
                null
            } else {
                val spanned =
                    SpannableStringBuilder(text).apply {
                        // The composing range gets an underline.
                        if (state.hasComposing()) {
                            setSpan(
                                UnderlineSpan(),
                                state.compStart,
                                state.compEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                            )
                        }
                    }
                makeLayout(spanned, textPaint)
            }
        // Expose the field's text, or the hint when empty, for screen readers
        contentDescription = if (text.isEmpty()) hint else text
        ensureCursorVisible()
        // The cursor is forced on and the blink timer restarted, so it shows solid right after an
        // edit.
        cursorVisible = true
        scheduleCursorBlink()
        invalidate()
    }

    // ---- cursor blink (blinks only while this view is attached and visible) ----

    private val blinkTask = Runnable {
        cursorVisible = !cursorVisible
        invalidate()
        scheduleCursorBlink()
    }

    private fun scheduleCursorBlink() {
        // Each run posts the next one, so removing first keeps at most one blink pending. Nothing
        // is posted while detached or hidden; attaching or becoming visible restarts the timer.
        removeCallbacks(blinkTask)
        if (isAttachedToWindow && isShown) postDelayed(blinkTask, 530)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scheduleCursorBlink()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(blinkTask)
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) scheduleCursorBlink() else removeCallbacks(blinkTask)
    }

    // ---- drawing ----

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is the larger of 36dp and the text height plus 12dp. Width takes the spec's size
        // whatever its mode.
        val textHeight = textPaint.fontMetrics.let { it.descent - it.ascent }
        val desired = max(36f * density, textHeight + 12f * density).toInt()
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            resolveSize(desired, heightMeasureSpec),
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The hint is ellipsized to the content width, so a size change invalidates it, and the
        // new width can leave the cursor out of view.
        hintLayout = null
        ensureCursorVisible()
    }

    override fun onDraw(canvas: Canvas) {
        // Pill background
        shapePaint.color = colors.keyFill
        val pad = if (outlined) 6f * density else 0f
        rect.set(0f, pad, width.toFloat(), height - pad)
        canvas.drawRoundRect(rect, height / 2f, height / 2f, shapePaint)
        if (outlined) {
            shapePaint.style = Paint.Style.STROKE
            shapePaint.strokeWidth = 1f * density
            shapePaint.color = colors.candidateDivider
            // The stroke is inset by half its 1dp width so the whole line stays inside the view.
            // The style is set back to FILL afterwards because the same paint fills later shapes.
            rect.set(
                0.5f * density,
                pad + 0.5f * density,
                width - 0.5f * density,
                height - pad - 0.5f * density,
            )
            canvas.drawRoundRect(rect, (height - 2 * pad) / 2f, (height - 2 * pad) / 2f, shapePaint)
            shapePaint.style = Paint.Style.FILL
        }

        canvas.save()
        // Clipping 2dp past the content edges leaves room for the 2dp-wide cursor when it sits at
        // an edge.
        canvas.clipRect(contentLeft - 2f * density, 0f, contentRight + 2f * density, height.toFloat())
        val state = editState
        val layout = textLayout
        val textHeight: Float
        val cursorX: Float
        if (layout != null && state != null) {
            val startX = layout.textStartX() - scrollX
            val textTop = (height - layout.height) / 2f
            canvas.save()
            canvas.translate(startX, textTop)
            // The selection may run backward, so its ends are ordered before the highlight path is
            // built; the cursor is still drawn at selEnd.
            val selStart = minOf(state.selStart, state.selEnd)
            val selEnd = maxOf(state.selStart, state.selEnd)
            if (selStart != selEnd) {
                selectionPath.reset()
                layout.getSelectionPath(selStart, selEnd, selectionPath)
                shapePaint.color = colors.candidateSelectedFill
                canvas.drawPath(selectionPath, shapePaint)
            }
            layout.draw(canvas)
            canvas.restore()
            textHeight = layout.height.toFloat()
            cursorX =
                startX + layout.getPrimaryHorizontal(state.selEnd.coerceIn(0, layout.text.length))
        } else {
            // Hint, start-aligned and ellipsized to the field width
            val hintLayout =
                this.hintLayout
                    ?: makeLayout(TextUtils.ellipsize(hint, ellipsisPaint, contentRight - contentLeft, TextUtils.TruncateAt.END), ellipsisPaint)
                        .also { this.hintLayout = it }
            val textWidth = hintLayout.width.toFloat()
            textHeight = hintLayout.height.toFloat()
            // The hint follows the view's layout direction, while typed text follows its own
            // paragraph direction.
            val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
            val startX = if (rtl) contentRight - textWidth else contentLeft
            val textTop = (height - textHeight) / 2f
            canvas.save()
            canvas.translate(startX, textTop)
            hintLayout.draw(canvas)
            canvas.restore()
            // With no text, the cursor sits at the start edge.
            cursorX = if (rtl) contentRight else contentLeft
        }
        if (cursorVisible) {
            shapePaint.color = colors.keyFillAccent
            val cursorTop = (height - textHeight) / 2f
            canvas.drawRect(
                cursorX - 1f * density,
                cursorTop,
                cursorX + 1f * density,
                cursorTop + textHeight,
                shapePaint,
            )
        }
        canvas.restore()
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        // The field is reported as an EditText, with the hint flagged as showing when there is no
        // buffer or its text is empty. The hint fields are set only on API 26 and later.
        info.className = "android.widget.EditText"
        info.text = editState?.text?.toString() ?: ""
        if (Build.VERSION.SDK_INT >= 26) {
            info.hintText = hint
            val state = editState
            info.isShowingHintText = !(state != null && state.text.length != 0)
        }
    }

    // ---- interaction: drag pans; a tap reports the tapped text offset ----

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                lastX = event.x
                dragging = false
                parent?.requestDisallowInterceptTouchEvent(true) // keep the parent from intercepting drags
            }
            MotionEvent.ACTION_MOVE -> {
                val layout = textLayout
                // Panning starts only after the finger travels 8dp from the down point. Dragging
                // right lowers scrollX and moves the text right, before clamping.
                if (!dragging && abs(event.x - downX) > 8f * density) dragging = true
                if (dragging && layout != null) {
                    scrollX -= event.x - lastX
                    layout.clampScroll()
                    invalidate()
                }
                lastX = event.x
            }
            MotionEvent.ACTION_UP -> {
                if (!dragging) {
                    super.performClick()
                    val layout = textLayout
                    val offset =
                        if (layout == null) 0
                        else layout.getOffsetForHorizontal(0, event.x - (layout.textStartX() - scrollX))
                    onTapOffset?.invoke(offset)
                }
                dragging = false
            }
            MotionEvent.ACTION_CANCEL -> dragging = false
        }
        // Every event is consumed so the view keeps receiving the rest of the gesture.
        return true
    }
}
