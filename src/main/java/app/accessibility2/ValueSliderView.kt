/*
 * Draws a dimmed overlay with a drag strip on top and a panel below it. The panel holds minus and
 * plus buttons, a track showing the value within 44..62, and reset and done buttons. Touches go
 * through hitTest to a SliderTarget kept in pressed, and ACTION_UP acts on it; a drag on the strip
 * previews a fractional value and commits the rounded one on release. Steps go through stepBy,
 * which notifies the listener and refreshes both the drawing and the accessibility tree.
 * SliderAccessHelper exposes the four buttons as virtual views built from the same rectangles and
 * enable checks, and the layout mirrors whenever isRtl is true.
 */
package app.accessibility2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import app.ime.LocaleUtils
import app.ime.SettingsStore
import cn.alsano.ime.R
import ime.bar.FontFallback
import ime.bar.KeyboardTheme
import ime.session.ImeController
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

class ValueSliderView(context: Context) : View(context) {
  /**
   * Rounds the current value before stepping, so a dragged 53.4 becomes 53 and +2 gives 55, then
   * clamps to 44..62. If the clamp leaves the value unchanged (62 + 2 clamps back to 62), it
   * returns without notifying. From 61.6, +2 clamps to 62, which differs from 61.6, so it still
   * commits.
   */
  fun stepBy(step: Int) {
    val current = value.roundToInt()
    val next = (current + step).coerceIn(MIN_VALUE.toInt(), MAX_VALUE.toInt())
    val nextFloat = next.toFloat()
    if (nextFloat == value) return
    value = nextFloat
    listener?.setRowBaseDp(next)
    invalidate()
    // Makes the helper rebuild its nodes, so the enabled states of minus and plus follow the new
    // value.
    touchHelper.invalidateRoot()
  }

  val density = resources.displayMetrics.density
  /**
   * Starting value; it matches the 54 that reset saves.
   */
  var value = 54f
  var listener: ValueListener? = null
  var colors = KeyboardTheme.LIGHT
  /**
   * The drag in screen pixels is divided by density and then by this number, so with 4 a 4dp drag
   * moves the value by 1.
   */
  var dragSensitivity = 4
  val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
  val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
  val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
    strokeCap = Paint.Cap.ROUND
    strokeJoin = Paint.Join.ROUND
  }
  val knobRect = RectF()
  /**
   * The target hit at ACTION_DOWN; drawing highlights it and ACTION_UP acts on it.
   */
  var pressed = SliderTarget.NONE
  /**
   * Set at ACTION_DOWN on the handle; each move measures its change from these values, not from
   * the previous move.
   */
  var touchStartY = 0f
  var startValue = 0f
  val touchHelper = SliderAccessHelper()

  init {
    // Lets accessibility services query the helper's virtual buttons instead of treating the view
    // as one node.
    ViewCompat.setAccessibilityDelegate(this, touchHelper)
  }

  override fun dispatchHoverEvent(event: MotionEvent): Boolean {
    // The helper sees hover events first; when it consumes one for explore-by-touch, the view's
    // own hover handling is skipped.
    return touchHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event)
  }

  companion object {
    private const val MIN_VALUE = 44f
    private const val MAX_VALUE = 62f
  }

  /**
   * Compares the rounded value, so 44.4 already counts as the minimum.
   */
  fun canDecrement() = value.roundToInt() > MIN_VALUE.toInt()

  fun canIncrement() = value.roundToInt() < MAX_VALUE.toInt()

  /**
   * True when either the chosen UI language or the view's layout direction is right-to-left; every
   * rect getter and onDraw mirror on this one result.
   */
  fun isRtl() = LocaleUtils.isRtlLanguage(
    LocaleUtils.resolveLanguage(
      SettingsStore(context).getUiLanguage(),
    ),
  ) || layoutDirection == View.LAYOUT_DIRECTION_RTL

  fun getPanelRect(): RectF {
    // The panel is the view width less 48dp, capped at 300dp, and centered horizontally. For
    // example, 1080 px wide at density 3 gives min(936, 900) = 900 px with its left edge at 90.
    // Its center sits at 56% of the view height.
    val panelWidth = min(width - 48f * density, 300f * density)
    val panelHeight = 118f * density
    val centerY = height * 0.56f
    return RectF(
      (width - panelWidth) / 2f,
      centerY - panelHeight / 2f,
      (width + panelWidth) / 2f,
      centerY + panelHeight / 2f,
    )
  }

  fun getMinusRect(): RectF {
    val panel = getPanelRect()
    // Step buttons are 48dp squares set 12dp below the panel top and 14dp in from a side; minus
    // takes the start side, which is the right in RTL.
    return if (isRtl()) {
      RectF(panel.right - 62f * density, panel.top + 12f * density, panel.right - 14f * density, panel.top + 60f * density)
    } else {
      RectF(panel.left + 14f * density, panel.top + 12f * density, panel.left + 62f * density, panel.top + 60f * density)
    }
  }

  fun getPlusRect(): RectF {
    val panel = getPanelRect()
    return if (isRtl()) {
      RectF(panel.left + 14f * density, panel.top + 12f * density, panel.left + 62f * density, panel.top + 60f * density)
    } else {
      RectF(panel.right - 62f * density, panel.top + 12f * density, panel.right - 14f * density, panel.top + 60f * density)
    }
  }

  fun getResetRect(): RectF {
    val panel = getPanelRect()
    // Reset and done split a 44dp bottom strip at the panel center, leaving a 10dp gap; reset
    // takes the start half.
    return if (isRtl()) {
      RectF(panel.centerX() + 5f * density, panel.bottom - 54f * density, panel.right - 14f * density, panel.bottom - 10f * density)
    } else {
      RectF(panel.left + 14f * density, panel.bottom - 54f * density, panel.centerX() - 5f * density, panel.bottom - 10f * density)
    }
  }

  fun getDoneButtonRect(): RectF {
    val panel = getPanelRect()
    return if (isRtl()) {
      RectF(panel.left + 14f * density, panel.bottom - 54f * density, panel.centerX() - 5f * density, panel.bottom - 10f * density)
    } else {
      RectF(panel.centerX() + 5f * density, panel.bottom - 54f * density, panel.right - 14f * density, panel.bottom - 10f * density)
    }
  }

  /**
   * Buttons are tested before the top 40dp strip, so a button overlapping that strip wins; any
   * other point gives NONE.
   */
  fun hitTest(x: Float, y: Float): SliderTarget {
    return when {
      getMinusRect().contains(x, y) -> SliderTarget.MINUS
      getPlusRect().contains(x, y) -> SliderTarget.PLUS
      getResetRect().contains(x, y) -> SliderTarget.RESET
      getDoneButtonRect().contains(x, y) -> SliderTarget.DONE
      y < 40f * density -> SliderTarget.HANDLE
      else -> SliderTarget.NONE
    }
  }

  /**
   * Always consumes the event so the view keeps receiving the rest of the gesture.
   */
  override fun onTouchEvent(event: MotionEvent) = true.also {
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        pressed = hitTest(event.x, event.y)
        if (pressed == SliderTarget.HANDLE) {
          // rawY is screen-relative, so the delta stays valid even if the view moves during the
          // drag.
          touchStartY = event.rawY
          startValue = value
        }
        invalidate()
      }
      MotionEvent.ACTION_MOVE -> {
        if (pressed == SliderTarget.HANDLE) {
          // Dragging the handle upwards raises the value.
          val delta = (touchStartY - event.rawY) / density / dragSensitivity
          // Example: at density 2 and sensitivity 4, a finger 80 px above its start gives 80 / 2 /
          // 4 = 10, so 54 becomes 64 and is clamped to 62.
          val next = (startValue + delta).coerceIn(MIN_VALUE, MAX_VALUE)
          // Changes of 0.02 or less are ignored, which skips redundant previews and redraws.
          if (abs(next - value) > 0.02f) {
            value = next
            listener?.let {
              // A drag only sets the preview size and refreshes the layout; nothing is saved until
              // UP or CANCEL.
              val session = it as ImeController
              session.previewRowDp = next
              session.refreshLayout()
            }
            invalidate()
          }
        } else if (pressed != SliderTarget.NONE && hitTest(event.x, event.y) != pressed) {
          pressed = SliderTarget.NONE
          invalidate()
        }
      }
      MotionEvent.ACTION_CANCEL -> {
        // A cancelled drag commits the dragged value rounded, as ACTION_UP does.
        if (pressed == SliderTarget.HANDLE) listener?.setRowBaseDp(value.roundToInt())
        pressed = SliderTarget.NONE
        invalidate()
      }
      MotionEvent.ACTION_UP -> {
        // pressed is cleared first so the redraw shows no highlight, while target keeps the action
        // to run.
        val target = pressed
        pressed = SliderTarget.NONE
        invalidate()
        when (target) {
          SliderTarget.MINUS -> stepBy(-2)
          SliderTarget.PLUS -> stepBy(2)
          SliderTarget.HANDLE -> listener?.setRowBaseDp(value.roundToInt())
          // Done drops the preview size and brings the keyboard back without saving anything.
          SliderTarget.DONE -> listener?.let {
            val session = it as ImeController
            session.hideOverlay()
            session.previewRowDp = null
            session.showKeyboard()
          }
          // Reset hides the overlay, clears the preview, saves 54 and refreshes the layout.
          SliderTarget.RESET -> listener?.let {
            val session = it as ImeController
            session.hideOverlay()
            session.previewRowDp = null
            session.graph.settings.saveKeyboardRowBaseDp(54)
            session.refreshLayout()
          }
          SliderTarget.NONE -> {}
        }
        // Runs only when a target hit at ACTION_DOWN was still held at release.
        if (target != SliderTarget.NONE) performClick()
      }
    }
  }

  override fun performClick(): Boolean {
    super.performClick()
    return true
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Height comes only from an EXACTLY spec and is 0 otherwise, while width uses the spec size in
    // any mode.
    val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
      MeasureSpec.getSize(heightMeasureSpec)
    } else {
      0
    }
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
  }

  override fun onDraw(canvas: Canvas) {
    fillPaint.color = colors.background
    // 0.59 × 255 = 150.45, which rounds to alpha 150 for the dimming layer. Alpha is then restored
    // because the later fills share fillPaint.
    fillPaint.alpha = (0.59f * 255).roundToInt()
    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), fillPaint)
    fillPaint.alpha = 255

    // The handle is 148dp wide and spans 2dp to 34dp from the top, inside the 40dp strip that
    // hitTest treats as HANDLE.
    val collapsedWidth = 148f * density
    knobRect.set(
      (width - collapsedWidth) / 2f,
      2f * density,
      (width + collapsedWidth) / 2f,
      34f * density,
    )
    fillPaint.color = if (pressed == SliderTarget.HANDLE) colors.keyFillPressed else colors.keyFill
    canvas.drawRoundRect(knobRect, 16f * density, 16f * density, fillPaint)
    strokePaint.color = colors.candidateSelectedStroke
    strokePaint.strokeWidth = 1.2f * density
    canvas.drawRoundRect(knobRect, 16f * density, 16f * density, strokePaint)
    linePaint.color = colors.keyFillAccent
    linePaint.strokeWidth = 1.8f * density
    val centerX = knobRect.centerX()
    val centerY = knobRect.centerY()
    // A horizontal bar with a chevron above and one below marks the handle as draggable up and
    // down.
    canvas.drawLine(centerX - 16f * density, centerY, centerX + 16f * density, centerY, linePaint)
    canvas.drawLine(centerX, centerY - 9f * density, centerX - 4.5f * density, centerY - 4.5f * density, linePaint)
    canvas.drawLine(centerX, centerY - 9f * density, centerX + 4.5f * density, centerY - 4.5f * density, linePaint)
    canvas.drawLine(centerX, centerY + 9f * density, centerX - 4.5f * density, centerY + 4.5f * density, linePaint)
    canvas.drawLine(centerX, centerY + 9f * density, centerX + 4.5f * density, centerY + 4.5f * density, linePaint)

    val panel = getPanelRect()
    fillPaint.color = colors.keyFill
    canvas.drawRoundRect(panel, 16f * density, 16f * density, fillPaint)
    strokePaint.color = colors.keyStroke
    strokePaint.strokeWidth = 1f * density
    canvas.drawRoundRect(panel, 16f * density, 16f * density, strokePaint)
    drawStepButton(canvas, getMinusRect(), true)
    drawStepButton(canvas, getPlusRect(), false)
    val rtl = isRtl()
    val sliderStart: Float
    val sliderEnd: Float
    val startRect = if (rtl) getPlusRect() else getMinusRect()
    val endRect = if (rtl) getMinusRect() else getPlusRect()
    // The track runs between the step buttons with a 10dp gap at each end; in RTL, startRect is
    // the plus button.
    sliderStart = startRect.right + 10f * density
    sliderEnd = endRect.left - 10f * density
    val sliderY = getMinusRect().centerY()
    strokePaint.color = colors.candidateDivider
    strokePaint.strokeWidth = 3f * density
    strokePaint.strokeCap = Paint.Cap.ROUND
    canvas.drawLine(sliderStart, sliderY, sliderEnd, sliderY, strokePaint)
    // Maps the value onto 0..1, so 54 gives 10 / 18 ≈ 0.56 of the track. The filled part grows
    // from the start side, which is the right end in RTL.
    val fraction = ((value - MIN_VALUE) / (MAX_VALUE - MIN_VALUE)).coerceIn(0f, 1f)
    val knobX = if (rtl) sliderEnd - (sliderEnd - sliderStart) * fraction else sliderStart + (sliderEnd - sliderStart) * fraction
    strokePaint.color = colors.keyFillAccent
    if (rtl) {
      canvas.drawLine(knobX, sliderY, sliderEnd, sliderY, strokePaint)
    } else {
      canvas.drawLine(sliderStart, sliderY, knobX, sliderY, strokePaint)
    }
    // Restores the butt cap because the button outlines drawn next share strokePaint.
    strokePaint.strokeCap = Paint.Cap.BUTT
    fillPaint.color = colors.keyFillAccent
    canvas.drawCircle(knobX, sliderY, 7f * density, fillPaint)

    drawButton(canvas, getResetRect(), context.getString(2131427613), false, pressed == SliderTarget.RESET)
    drawButton(canvas, getDoneButtonRect(), context.getString(2131427611), true, pressed == SliderTarget.DONE)
  }

  /**
   * primary picks accent colors for the fill, outline and text; pressed picks the pressed fill.
   */
  fun drawButton(canvas: Canvas, key: RectF, text: String, primary: Boolean, pressed: Boolean) {
    fillPaint.color = if (primary) {
      if (pressed) colors.keyFillAccentPressed else colors.keyFillAccent
    } else {
      if (pressed) colors.keyFillPressed else colors.keyFill
    }
    canvas.drawRoundRect(key, 11f * density, 11f * density, fillPaint)
    strokePaint.color = if (primary) colors.keyFillAccent else colors.keyStroke
    strokePaint.strokeWidth = 1f * density
    canvas.drawRoundRect(key, 11f * density, 11f * density, strokePaint)
    textPaint.color = if (primary) colors.keyTextOnAccent else colors.keyText
    textPaint.textSize = 14f * density
    var drawn = text
    // Unless the text contains Mongolian, characters are dropped from the end while it is wider
    // than the key less 12dp. At least one character is kept, and an ellipsis is added only if
    // something was dropped.
    if (!FontFallback.hasMongolianText(drawn)) {
      val maxWidth = key.width() - 12f * density
      while (drawn.length > 1 && textPaint.measureText(drawn) > maxWidth) drawn = drawn.dropLast(1)
      if (drawn != text) drawn = "$drawn…"
    }
    FontFallback.drawFittedText(context, canvas, drawn, key.centerX(), key.centerY(), textPaint, key.height() - 8f * density)
  }

  /** Draws the minus or plus button; the sign is dimmed once the value can't move that way. */
  fun drawStepButton(canvas: Canvas, key: RectF, minus: Boolean) {
    val enabled = if (minus) canDecrement() else canIncrement()
    // A disabled button never shows the pressed fill, even while held.
    val highlighted = enabled && pressed == (if (minus) SliderTarget.MINUS else SliderTarget.PLUS)
    fillPaint.color = if (highlighted) colors.keyFillFunctionPressed else colors.keyFillFunction
    canvas.drawRoundRect(key, 12f * density, 12f * density, fillPaint)
    linePaint.color = colors.keyText
    // 102 gives a 40% opacity sign when disabled; alpha is reset afterwards because the handle
    // drawing shares linePaint.
    linePaint.alpha = if (enabled) 255 else 102
    linePaint.strokeWidth = 2f * density
    // Each arm is 6dp, so the bar is 12dp long; plus adds a vertical bar of the same size.
    val arm = density * 6f
    canvas.drawLine(key.centerX() - arm, key.centerY(), key.centerX() + arm, key.centerY(), linePaint)
    if (!minus) {
      canvas.drawLine(key.centerX(), key.centerY() - arm, key.centerX(), key.centerY() + arm, linePaint)
    }
    linePaint.alpha = 255
  }

  /**
   * Truncates each edge toward zero for the accessibility bounds.
   */
  fun RectF.toRect() = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())

  /** Explore-by-touch nodes: 0 minus, 1 plus, 2 reset, 3 done. */
  inner class SliderAccessHelper : ExploreByTouchHelper(this) {
    // The numbers follow SliderTarget's declaration order, so reordering that enum shifts this
    // mapping.
    override fun getVirtualViewAt(x: Float, y: Float): Int =
      // Hit-test regions are matched by their position in SliderTarget: MINUS..DONE become ids
      // 0..3.
      when (hitTest(x, y).ordinal) {
        2 -> 0
        3 -> 1
        4 -> 2
        5 -> 3
        else -> INVALID_ID
      }

    override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>) {
      // All four ids are always listed, even when a step button is disabled.
      for (i in 0 until 4) virtualViewIds.add(i)
    }

    override fun onPopulateNodeForVirtualView(virtualViewId: Int, node: AccessibilityNodeInfoCompat) {
      // Only the step buttons can be disabled, when the value sits at its bound; ids 2 and 3 are
      // always enabled.
      val enabled = when (virtualViewId) {
        0 -> canDecrement()
        1 -> canIncrement()
        else -> true
      }
      node.className = "android.widget.Button"
      node.isEnabled = enabled
      node.isFocusable = enabled
      // Disabled nodes get neither focus nor a click action.
      if (enabled) node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK)
      @Suppress("DEPRECATION")
      when (virtualViewId) {
        0 -> {
          node.contentDescription = context.getString(R.string.slider_decrease)
          node.setBoundsInParent(getMinusRect().toRect())
        }
        1 -> {
          node.contentDescription = context.getString(R.string.slider_increase)
          node.setBoundsInParent(getPlusRect().toRect())
        }
        2 -> {
          node.contentDescription = context.getString(R.string.slider_reset)
          node.setBoundsInParent(getResetRect().toRect())
        }
        else -> {
          // Any id other than 0 to 2 is described as the done button.
          node.contentDescription = context.getString(R.string.val_ok)
          node.setBoundsInParent(getDoneButtonRect().toRect())
        }
      }
    }

    override fun onPerformActionForVirtualView(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
      // Only clicks are handled; any other action returns false.
      if (action != AccessibilityNodeInfoCompat.ACTION_CLICK) return false
      return when (virtualViewId) {
        // Each click moves the slider by 2, as the buttons do.
        0 -> if (canDecrement()) { stepBy(-2); true } else false
        1 -> if (canIncrement()) { stepBy(2); true } else false
        2 -> {
          // Reset clears the preview, saves the default row size and refreshes the keyboard. It
          // returns true even with no listener.
          (listener as ImeController?)?.let { service ->
            service.playKeySound()
            // Unlike the touch reset, this path plays a key sound, calls refreshKeyboard instead
            // of refreshLayout and does not call hideOverlay.
            service.previewRowDp = null
            service.graph.settings.saveKeyboardRowBaseDp(54)
            service.refreshKeyboard()
          }
          true
        }
        else -> {
          // Done clears the preview and shows the keyboard. It returns true even with no
          // listener.
          (listener as ImeController?)?.let { service ->
            service.playKeySound()
            // Unlike the touch path, this plays a key sound and does not call hideOverlay.
            service.previewRowDp = null
            service.showKeyboard()
          }
          true
        }
      }
    }
  }
}
