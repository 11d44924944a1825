/*
 * Draws and drives an editing pad: arrow keys in a cross over the top three rows with a select
 * toggle at its centre, a bottom row split into select-all and copy, and a right-hand column of
 * backspace, cut, paste and enter keys. layoutKeys builds the EditKey list from the current size.
 * onDraw paints that list and onTouchEvent hit-tests it, so keys must be laid out before either
 * runs. Taps go through performAction, and held repeatable keys repeat through LongPressTask; both
 * call the listener as an ImeController. pressedKey, longPressTask and longPressFired form the
 * shared press state that cancelLongPress and the lifecycle callbacks reset.
 */
package app.accessibility2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat
import cn.alsano.ime.R
import ime.bar.FontFallback
import ime.bar.KeyboardTheme
import ime.session.ImeController
import kotlin.math.min

class EditPadView(context: Context) : View(context) {
    val density = resources.displayMetrics.density
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.textAlign = Paint.Align.CENTER }
    val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.style = Paint.Style.STROKE
        it.strokeCap = Paint.Cap.ROUND
        it.strokeJoin = Paint.Join.ROUND
    }
    /**
     * Reused for every icon and highlighted key so that onDraw allocates no Path or RectF per key.
     */
    val path = Path()
    val tmpRect = RectF()
    /**
     * Filled by layoutKeys. On touch, the first key whose bounds contain the point wins.
     */
    val keys = ArrayList<EditKey>()
    /**
     * Pad area to the left of the right-hand column. layoutKeys sets it before any cellRect call,
     * because cellRect reads its left and top; onDraw also reads it.
     */
    val bounds = RectF()
    val hoverHelper = KeyboardAccessHelper(this, 0)
    /**
     * Key under the finger, or null once the finger slides off or lifts. onDraw highlights it, and
     * LongPressTask stops when it changes.
     */
    var pressedKey: EditKey? = null
    var longPressTask: LongPressTask? = null
    /**
     * Set once a hold has fired, so that the release does not run the action a second time.
     */
    var longPressFired = false
    /**
     * Top of the pad's bottom row, where select-all and copy sit side by side.
     */
    var splitY = 0f

    var listener: MenuMarker? = null
    var selecting = false
    /**
     * Height used when the parent does not impose an exact one.
     */
    var defaultHeight: Int = 0
    var theme: KeyboardTheme = KeyboardTheme.LIGHT

    init {
        ViewCompat.setAccessibilityDelegate(this, hoverHelper)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        layoutKeys()
        hoverHelper.invalidateRoot()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only an EXACTLY spec is honoured; AT_MOST and UNSPECIFIED both take defaultHeight. The
        // width always takes the spec size.
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
            MeasureSpec.getSize(heightMeasureSpec) else defaultHeight
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }

    fun layoutKeys() {
        keys.clear()
        // With no size yet, the list stays empty and onDraw retries the layout when it finds no
        // keys.
        if (width == 0 || height == 0) return
        val margin = 10f * density
        val gap = 5f * density
        val rect = bounds
        // At 1080×800 px and density 2.5, margin is 25 and gap is 12.5. The pad then spans x 25 to
        // 907.5 (1080 − 25 − 135 − 12.5) and y 25 to 775, leaving 135 px plus a gap for the right
        // column.
        rect.set(margin, margin, width - margin - DPAD_SIZE * density - gap, height - margin)
        // Four equal rows: 750 / 4 = 187.5 px in the example, giving splitY = 587.5. The cross
        // uses rows 0 to 2, and the last row holds select-all and copy.
        val rowHeight = rect.height() / 4f
        with(rect) {
            splitY = bottom - rowHeight
            // 882.5 / 3 ≈ 294.2 px per grid column in the example.
            val dpadCellWidth = width() / 3f
            keys.add(EditKey(cellRect(dpadCellWidth, rowHeight, 1, 0), ApiException.UP, "",
                EditSession.UP, true))
            keys.add(EditKey(cellRect(dpadCellWidth, rowHeight, 1, 2), ApiException.DOWN, "",
                EditSession.DOWN, true))
            keys.add(EditKey(cellRect(dpadCellWidth, rowHeight, 0, 1), ApiException.LEFT, "",
                EditSession.LEFT, true))
            keys.add(EditKey(cellRect(dpadCellWidth, rowHeight, 2, 1), ApiException.RIGHT, "",
                EditSession.RIGHT, true))
            // The select toggle has no icon and is not repeatable, so it only fires on release.
            keys.add(EditKey(cellRect(dpadCellWidth, rowHeight, 1, 1), ApiException.SELECT_TOGGLE,
                context.getString(R.string.edit_select_toggle), null, false))
            // The bottom row is split at the pad's horizontal centre, the same x where onDraw
            // draws its divider.
            keys.add(EditKey(RectF(left, splitY, centerX(), bottom), ApiException.SELECT_ALL,
                context.getString(R.string.edit_select_all), null, false))
            keys.add(EditKey(RectF(centerX(), splitY, right, bottom), ApiException.COPY,
                context.getString(R.string.edit_copy), null, false))
            // Right column, top to bottom. Only backspace is repeatable here; enter has an icon
            // but fires once per tap.
            keys.add(EditKey(columnRect(gap, margin, rowHeight, 0), ApiException.BACKSPACE, "",
                EditSession.BACKSPACE, true))
            keys.add(EditKey(columnRect(gap, margin, rowHeight, 1), ApiException.CUT,
                context.getString(R.string.edit_cut), null, false))
            keys.add(EditKey(columnRect(gap, margin, rowHeight, 2), ApiException.PASTE,
                context.getString(R.string.edit_paste), null, false))
            keys.add(EditKey(columnRect(gap, margin, rowHeight, 3), ApiException.ENTER, "",
                EditSession.ENTER, false))
        }
    }

    // Cell of the 3-column grid inside the pad area.
    fun cellRect(colW: Float, rowH: Float, col: Int, row: Int): RectF {
        val left = bounds.left
        val top = bounds.top
        return RectF(col * colW + left, row * rowH + top, (col + 1) * colW + left, (row + 1) * rowH + top)
    }

    // Key of the column to the right of the pad; all but the last row keep a gap below.
    fun columnRect(gap: Float, pad: Float, rowH: Float, index: Int): RectF {
        // The left edge sits one gap right of the pad and the right edge at the outer margin, so
        // in the example x runs from 920 to 1055, the same 135 px the pad reserved.
        val right = bounds.right + gap
        val top = pad + index * rowH
        val left = width - pad
        // Rows 0 to 2 lose one gap at the bottom to separate the keys, while row 3 reaches the
        // margin. Index 0 in the example spans y 25 to 200.
        val bottom = pad + (index + 1) * rowH - if (index < 3) gap else 0f
        return RectF(right, top, left, bottom)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A touch outside every key still consumes the stream but sets no pressed key.
                val hit = keys.firstOrNull { it.bounds.contains(event.x, event.y) }
                pressedKey = hit
                // Only repeatable keys (the arrows and backspace) get a hold timer. Any earlier
                // timer is cancelled first, so at most one is pending.
                if (hit != null && hit.repeatable) {
                    cancelLongPress()
                    longPressTask = LongPressTask(hit)
                    postDelayed(longPressTask, HOLD_DELAY_MS)
                }
                invalidate()
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val key = pressedKey ?: return true
                // Sliding off drops the press for good. Moving back onto the key does not restore
                // it, so the release then does nothing.
                if (!key.bounds.contains(event.x, event.y)) {
                    cancelLongPress()
                    pressedKey = null
                    invalidate()
                }
                return true
            }

            MotionEvent.ACTION_UP -> {
                // Read before cancelLongPress, which clears the flag. Once the hold has fired,
                // lifting the finger does not add one more action.
                val fired = longPressFired
                cancelLongPress()
                val key = pressedKey
                // The release must land inside the pressed key's bounds to count.
                if (key != null && !fired && key.bounds.contains(event.x, event.y)) {
                    performAction(key)
                }
                pressedKey = null
                invalidate()
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                cancelLongPress()
                pressedKey = null
                invalidate()
                return true
            }
        }
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    fun performAction(key: EditKey) {
        val action = key.action
        // Flipped before dispatch, so the next draw and label already show the new state.
        if (action == ApiException.SELECT_TOGGLE) {
            selecting = !selecting
        }
        // A key without an action asks the controller for the Latin surface instead of an edit.
        if (action == null) {
            listener?.let { (it as ImeController).showLatinSurface() }
        } else {
            // false marks a single tap; LongPressTask passes true for repeats.
            listener?.let { (it as ImeController).performEditAction(action, false) }
        }
        // Labels can change, as the select toggle's does, so the accessibility helper is refreshed
        // too.
        hoverHelper.invalidateRoot()
        invalidate()
    }

    /**
     * Holding a repeatable key runs its action after the hold delay and then every REPEAT_MS
     * until the key is let go or left.
     */
    inner class LongPressTask(private val key: EditKey) : Runnable {
        override fun run() {
            // A task whose key is no longer pressed stops without reposting.
            if (pressedKey !== key) return
            // Set before the null check, so even a key without an action suppresses the release
            // action.
            longPressFired = true
            val action = key.action ?: return
            listener?.let { (it as ImeController).performEditAction(action, true) }
            // Reposts this same instance, which cancelLongPress removes. A one-second hold fires
            // at about 350, 400, … 1000 ms, fourteen times in all.
            postDelayed(this, REPEAT_MS)
        }
    }

    override fun cancelLongPress() {
        super.cancelLongPress()
        // Removes either the first delay or a pending repeat, whichever is queued.
        longPressTask?.let { removeCallbacks(it) }
        longPressTask = null
        longPressFired = false
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // A hidden pad drops the press so that no repeat keeps firing.
        if (visibility != VISIBLE) {
            cancelLongPress()
            pressedKey = null
            invalidate()
        }
    }

    override fun onDetachedFromWindow() {
        // Clears pending callbacks before the view leaves its window, so no task runs afterwards.
        cancelLongPress()
        pressedKey = null
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(theme.background)
        // Covers a draw that comes before layoutKeys has seen a non-zero size.
        if (keys.isEmpty()) layoutKeys()
        fillPaint.color = theme.keyFill
        val rect = bounds
        val cornerRadius = 10f * density
        // One rounded background covers the whole pad; individual pad keys are painted over it
        // only when they need their own fill.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint)
        strokePaint.color = theme.keyStroke
        strokePaint.strokeWidth = density * 0.5f
        // Separates the bottom row from the cross; the next line splits that row between
        // select-all and copy.
        canvas.drawLine(rect.left, splitY, rect.right, splitY, strokePaint)
        canvas.drawLine(rect.centerX(), splitY, rect.centerX(), rect.bottom, strokePaint)
        for (key in keys) {
            val selected = key.action == ApiException.SELECT_TOGGLE && selecting
            val pressed = key === pressedKey
            // Only right-column keys start beyond the pad's right edge.
            val outsidePanel = key.bounds.left > rect.right
            // Idle plain pad keys get no fill of their own and show the pad background. Column
            // keys, the select toggle and any pressed or selected key do get one.
            if (outsidePanel || selected || pressed || key.action == ApiException.SELECT_TOGGLE) {
                // Pressed beats selected, which beats the column colour. For example, a pressed
                // select toggle while selecting shows keyFillPressed.
                fillPaint.color = when {
                    pressed -> theme.keyFillPressed
                    selected -> theme.keyFillAccent
                    outsidePanel -> theme.keyFillFunction
                    else -> theme.keyFill
                }
                tmpRect.set(key.bounds)
                // Pad keys are inset 3 dp sideways and 5 dp vertically so their fills do not
                // touch; column keys already have gaps between them.
                if (!outsidePanel) tmpRect.inset(3f * density, 5f * density)
                canvas.drawRoundRect(tmpRect, 8f * density, 8f * density, fillPaint)
                // The idle select toggle gets an outline so it reads as a button.
                if (key.action == ApiException.SELECT_TOGGLE && !selected && !pressed) {
                    strokePaint.color = theme.keyStroke
                    strokePaint.strokeWidth = density * 0.5f
                    canvas.drawRoundRect(tmpRect, 8f * density, 8f * density, strokePaint)
                }
            }
            // Accent text is used only over the accent fill. A pressed key uses keyText even while
            // selecting.
            val color = if (selected && !pressed) theme.keyTextOnAccent else theme.keyText
            val icon = key.mode
            if (icon != null) {
                val cx = key.bounds.centerX()
                val cy = key.bounds.centerY()
                // The chevron half-width is 18% of the shorter side: 0.18 × 187.5 = 33.75 px for a
                // 294×187.5 px cell.
                val size = min(key.bounds.width(), key.bounds.height()) * 0.18f
                strokePaint.color = color
                strokePaint.strokeWidth = density * 1.8f
                when (icon) {
                    EditSession.UP -> {
                        path.reset()
                        // The apex sits above centre with the arms half a size below it. DOWN
                        // mirrors this vertically, and LEFT and RIGHT turn it sideways.
                        path.moveTo(cx - size, cy + size * 0.5f)
                        path.lineTo(cx, cy - size * 0.5f)
                        path.lineTo(cx + size, cy + size * 0.5f)
                        canvas.drawPath(path, strokePaint)
                    }

                    EditSession.DOWN -> {
                        path.reset()
                        path.moveTo(cx - size, cy - size * 0.5f)
                        path.lineTo(cx, cy + size * 0.5f)
                        path.lineTo(cx + size, cy - size * 0.5f)
                        canvas.drawPath(path, strokePaint)
                    }

                    EditSession.LEFT -> {
                        path.reset()
                        path.moveTo(cx + size * 0.5f, cy - size)
                        path.lineTo(cx - size * 0.5f, cy)
                        path.lineTo(cx + size * 0.5f, cy + size)
                        canvas.drawPath(path, strokePaint)
                    }

                    EditSession.RIGHT -> {
                        path.reset()
                        path.moveTo(cx - size * 0.5f, cy - size)
                        path.lineTo(cx + size * 0.5f, cy)
                        path.lineTo(cx - size * 0.5f, cy + size)
                        canvas.drawPath(path, strokePaint)
                    }

                    EditSession.BACKSPACE -> {
                        // Outline with a pointed left tip, whose half-width is 26% of the shorter
                        // side, plus a cross drawn inside it.
                        val arrow = min(key.bounds.width(), key.bounds.height()) * 0.26f
                        val height = arrow * 0.62f
                        path.reset()
                        path.moveTo(cx - arrow, cy)
                        path.lineTo(cx - arrow * 0.35f, cy - height)
                        path.lineTo(cx + arrow, cy - height)
                        path.lineTo(cx + arrow, cy + height)
                        path.lineTo(cx - arrow * 0.35f, cy + height)
                        path.close()
                        canvas.drawPath(path, strokePaint)
                        val markLength = arrow * 0.3f
                        // The cross arms reach 30% of arrow each way from a centre 18% right of
                        // cx, which keeps them inside the wider right part of the outline.
                        val markCenterX = cx + arrow * 0.18f
                        canvas.drawLine(
                            markCenterX - markLength,
                            cy - markLength,
                            markCenterX + markLength,
                            cy + markLength,
                            strokePaint
                        )
                        canvas.drawLine(
                            markCenterX - markLength,
                            cy + markLength,
                            markCenterX + markLength,
                            cy - markLength,
                            strokePaint
                        )
                    }

                    EditSession.ENTER -> {
                        // Return arrow: a vertical stroke down the right side turns through a
                        // rounded corner into a line running left, which ends in an open
                        // arrowhead.
                        val arrow = min(key.bounds.width(), key.bounds.height()) * 0.22f
                        val headSize = arrow * 0.35f
                        val bend = arrow * 0.55f
                        val topY = cy + arrow * 0.28f
                        val rightX = cx + arrow * 0.9f
                        val leftX = cx - arrow
                        path.reset()
                        path.moveTo(rightX, cy - arrow * 0.82f)
                        path.lineTo(rightX, topY - headSize)
                        path.quadTo(rightX, topY, rightX - headSize, topY)
                        path.lineTo(leftX, topY)
                        path.moveTo(leftX + bend, topY - bend)
                        path.lineTo(leftX, topY)
                        path.lineTo(leftX + bend, topY + bend)
                        canvas.drawPath(path, strokePaint)
                    }
                }
            } else {
                // Capped at 15 dp or 40% of the key height: at density 2.5, a 187.5 px key gets
                // min(37.5, 75) = 37.5 px.
                textPaint.textSize = min(15f * density, key.bounds.height() * 0.4f)
                textPaint.color = color
                FontFallback.drawFittedText(
                    context,
                    canvas,
                    labelFor(key),
                    key.bounds.centerX(),
                    key.bounds.centerY(),
                    textPaint,
                    key.bounds.height() - 8f * density
                )
            }
        }
    }

    fun labelFor(key: EditKey): String {
        // The select toggle's label follows the selecting state, not its stored label.
        if (key.action == ApiException.SELECT_TOGGLE) {
            return context.getString(
                if (selecting) R.string.edit_select_selecting
                else R.string.edit_select_start
            )
        }
        var label = key.label
        // Icon keys carry no label text; fall back to a name for the action.
        if (label.isBlank()) {
            // Any other blank-labelled action falls back to the edit_discard string.
            label = context.getString(
                when (key.action) {
                    ApiException.UP -> R.string.edit_up
                    ApiException.DOWN -> R.string.edit_down
                    ApiException.LEFT -> R.string.edit_left
                    ApiException.RIGHT -> R.string.edit_right
                    ApiException.BACKSPACE -> R.string.edit_backspace
                    ApiException.ENTER -> R.string.edit_enter
                    else -> R.string.edit_discard
                }
            )
        }
        return label
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean =
        hoverHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event)

    private companion object {
        // Width in dp reserved for the right-hand column.
        const val DPAD_SIZE = 54f
        // Delay before a held repeatable key first fires; REPEAT_MS is the interval between later
        // repeats.
        const val HOLD_DELAY_MS = 350L
        const val REPEAT_MS = 50L
    }
}
