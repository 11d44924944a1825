/*
 * Draws one string either as a single centered horizontal line or, when
 * FontFallback.hasMongolianText reports Mongolian text, as rotated vertical columns in the MVF
 * typeface. setText stores the style, picks the mode and clears the fit cache. onMeasure then
 * sizes the view to the text, and in vertical mode fitTextSize shrinks and wraps the text to the
 * column height. onDraw repeats that fit, which the cached height turns into a no-op when nothing
 * changed. Every path resets the shared paint's typeface and size before using it.
 */
package ai.panel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import app.ime.Language
import app.ime.TextLayoutUtils
import ime.bar.FontFallback
import ime.bar.FontRegistry
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/** A content-sized text view with Mongolian vertical rendering and font fallback. */
class AutoSizeTextView(context: Context) : View(context) {
    private val density = resources.displayMetrics.density
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private var text = ""
    /**
     * Base size in pixels; setText replaces it with sizeSp times density.
     */
    private var textSize = 14f * density
    private var typeface: Typeface = Typeface.DEFAULT
    private var bold = false
    /**
     * Typeface used for horizontal drawing, derived from typeface and bold in setText.
     */
    private var displayTypeface: Typeface = Typeface.DEFAULT
    private var vertical = false
    /**
     * Results of the last vertical fit: the possibly reduced size, the longest wrapped column
     * capped at the available height, and the wrapped lines, one per column.
     */
    private var verticalTextSize = 0f
    private var columnWidth = 0f
    private var lines: List<String> = emptyList()
    /**
     * Column height of the last fit; -1 never equals a real height, so resetting to it forces the
     * next fitTextSize to recompute.
     */
    private var lastMeasuredSize = -1f

    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /** Fits the vertical text size and the wrapped columns to the given column height. */
    private fun fitTextSize(maximumColumnSize: Float) {
        // An unchanged height skips the work, so onMeasure and onDraw can both call this cheaply.
        if (maximumColumnSize == lastMeasuredSize) return
        lastMeasuredSize = maximumColumnSize
        // Clamped to 1 px so a zero or negative padded height still gives a positive wrap length.
        val maximum = max(1f, maximumColumnSize)
        paint.typeface = FontRegistry.typefaceFor(context, Language.MVF)
        paint.textSize = textSize
        val inherentWidth = TextLayoutUtils.maxWordWidth(text, ::textWidth)
        if (inherentWidth > maximum) {
            // Shrinks in proportion to the overflow but never below 70% of the base size. For
            // example, base 42 px, height 100 px and width 200 px give max(29.4, 21) = 29.4 px,
            // and the wrap below breaks whatever still does not fit.
            paint.textSize = max(textSize * 0.7f, textSize * maximum / inherentWidth)
        }
        verticalTextSize = paint.textSize
        // textWidth reads the paint, so wrapping measures at the size just chosen.
        lines = TextLayoutUtils.wrapText(text, maximum, ::textWidth)
        // An empty lines list gives a column width of 0.
        columnWidth = min(maximum, lines.maxOfOrNull(::textWidth) ?: 0f)
    }

    fun setText(text: String, color: Int, sizeSp: Float, bold: Boolean, typeface: Typeface) {
        val size = sizeSp * density
        // The color is applied even when nothing else changed; a color-only change redraws without
        // remeasuring.
        val colorChanged = paint.color != color
        paint.color = color
        if (text == this.text && size == textSize && typeface == this.typeface && bold == this.bold) {
            if (colorChanged) invalidate()
            return
        }
        this.text = text
        textSize = size
        this.typeface = typeface
        this.bold = bold
        // DEFAULT maps to DEFAULT_BOLD; any other typeface gets a bold style through
        // Typeface.create.
        displayTypeface = if (bold) {
            if (typeface == Typeface.DEFAULT) Typeface.DEFAULT_BOLD else Typeface.create(typeface, Typeface.BOLD)
        } else {
            typeface
        }
        vertical = FontFallback.hasMongolianText(text)
        lastMeasuredSize = -1f
        requestLayout()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (text.isEmpty()) return
        val availableWidth = (width - paddingLeft - paddingRight).toFloat()
        val availableHeight = (height - paddingTop - paddingBottom).toFloat()
        if (!vertical) {
            paint.typeface = displayTypeface
            paint.textSize = textSize
            // Text wider than the padded width is cut with an end ellipsis; otherwise it is drawn
            // whole.
            val visibleText = if (FontFallback.measureTextWidth(text, paint) <= availableWidth) {
                text
            } else {
                TextUtils.ellipsize(text, paint, availableWidth, TextUtils.TruncateAt.END).toString()
            }
            val metrics = paint.fontMetrics
            val textWidth = FontFallback.measureTextWidth(visibleText, paint)
            val x = paddingLeft + (availableWidth - textWidth) / 2f
            // Puts the middle of ascent and descent on the vertical center; ascent is negative, so
            // this lowers the baseline.
            val y = paddingTop + availableHeight / 2f - (metrics.ascent + metrics.descent) / 2f
            FontFallback.drawRunsWithFallback(canvas, visibleText, x, y, paint)
            return
        }
        // Shares the cache with onMeasure, so it only refits if the padded height differs from the
        // measured one.
        fitTextSize(availableHeight)
        paint.typeface = FontRegistry.typefaceFor(context, Language.MVF)
        paint.textSize = verticalTextSize
        // Columns sit 1.45 text sizes apart, and the whole block is centered horizontally.
        val lineGap = verticalTextSize * 1.45f
        val startX = paddingLeft + (availableWidth - lines.size * lineGap) / 2f
        // Center the widest column vertically in the available height.
        val startY = paddingTop + max(0f, (availableHeight - columnWidth) / 2f)
        val metrics = paint.fontMetrics
        lines.forEachIndexed { index, line ->
            val inlineX = TextLayoutUtils.columnCenter(startX, index, lineGap)
            canvas.save()
            // Each column is moved to its center and start, then rotated 90° clockwise so the line
            // runs top to bottom.
            canvas.translate(TextLayoutUtils.centerOf(inlineX, metrics.ascent, metrics.descent), startY)
            canvas.rotate(90f)
            FontFallback.drawRunsWithFallback(canvas, line, 0f, 0f, paint)
            canvas.restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!vertical) {
            paint.typeface = displayTypeface
            paint.textSize = textSize
            val metrics = paint.fontMetrics
            // Asks for the full width of the text without the ellipsis, and for the font's
            // ascent-to-descent height, plus padding.
            val desiredWidth = paddingLeft + ceil(FontFallback.measureTextWidth(text, paint)).toInt() + paddingRight
            val desiredHeight = paddingTop + ceil(metrics.descent - metrics.ascent).toInt() + paddingBottom
            setMeasuredDimension(
                max(suggestedMinimumWidth, resolveSize(desiredWidth, widthMeasureSpec)),
                resolveSize(max(desiredHeight, suggestedMinimumHeight), heightMeasureSpec),
            )
            return
        }
        // Defaults to 40 dp plus padding. Exact heights are taken as given, at-most heights are
        // capped at this default, and unspecified heights use it.
        val desiredHeight = (40f * density).toInt() + paddingTop + paddingBottom
        val measuredHeight = when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
            MeasureSpec.AT_MOST -> min(MeasureSpec.getSize(heightMeasureSpec), desiredHeight)
            else -> desiredHeight
        }
        fitTextSize(measuredHeight - paddingTop - paddingBottom.toFloat())
        // Width fits every wrapped column at the same 1.45 spacing that onDraw uses.
        val desiredWidth = paddingLeft +
            ceil(lines.size * verticalTextSize * 1.45f).toInt() +
            paddingRight
        setMeasuredDimension(
            max(suggestedMinimumWidth, resolveSize(desiredWidth, widthMeasureSpec)),
            measuredHeight,
        )
    }

    private companion object

    /**
     * Measures with the paint's current typeface and size, so callers must set those first.
     */
    private fun textWidth(line: String): Float = FontFallback.measureTextWidth(line, paint)
}
