/*
 * Renders a selectable tile for one keyboard style. The style's dark or light palette is picked by
 * whether the theme is dark, and it fills a rounded board holding two rows of four keys. The
 * style's label is drawn below the board, and a check mark is added in the top right corner while
 * checked. The owner sets style, checked and theme, and none of them redraws the tile on its own.
 */
package app.accessibility2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import ime.bar.FontFallback
import ime.bar.KeyboardStyle
import ime.bar.KeyboardTheme

/** Draws a miniature keyboard preview of a style with its label. */
internal class ModeIconView(context: Context) : View(context) {
    private val density = resources.displayMetrics.density
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    internal var style: KeyboardStyle = KeyboardStyle.PAPER
    internal var checked = false
    internal var theme: KeyboardTheme = KeyboardTheme.LIGHT

    init { isClickable = true; isFocusable = true }

    override fun onDraw(canvas: Canvas) {
        val preview = if (theme.isDark) style.dark else style.light
        val keyboardWidth = width - 20 * density
        // The board spans 42% of the height, starting 9 dp from the top. The label is later
        // centred at 78% of the height.
        val keyboardHeight = height * 0.42f
        val left = 10 * density
        val top = 9 * density
        fillPaint.color = preview.background
        canvas.drawRoundRect(left, top, left + keyboardWidth, top + keyboardHeight, 5 * density, 5 * density, fillPaint)
        // Dividing by 5.4 leaves room for four keys plus the 4 dp inset and the 2.5 dp gaps. On a
        // 108 px wide board each key is 20 px.
        val keyWidth = keyboardWidth / 5.4f
        val keyHeight = keyboardHeight * 0.32f
        repeat(2) { row ->
            repeat(4) { column ->
                fillPaint.color = if (row == 1 && column == 3) preview.keyFillAccent else preview.keyFill
                canvas.drawRoundRect(
                    left + 4 * density + column * (keyWidth + 2.5f * density), top + 4 * density + row * (keyHeight + 3 * density),
                    left + 4 * density + column * (keyWidth + 2.5f * density) + keyWidth,
                    top + 4 * density + row * (keyHeight + 3 * density) + keyHeight,
                    2 * density, 2 * density, fillPaint,
                )
            }
        }
        textPaint.apply {
            color = if (checked) theme.keyFillAccent else theme.keyText
            textSize = 12 * density
            typeface = if (checked) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
        val label = context.getString(style.labelRes)
        FontFallback.drawFittedText(context, canvas, label, width / 2f, height * 0.78f, textPaint, height * 0.4f)
        if (checked) {
            strokePaint.apply {
                color = theme.keyFillAccent
                strokeWidth = 1.8f * density
                strokeCap = Paint.Cap.ROUND
            }
            // The check mark is two strokes that meet 1 dp left of and 3 dp below a point 14 dp in
            // from the top and right edges.
            val cx = width - 14 * density
            val cy = 14 * density
            canvas.drawLine(cx - 4 * density, cy, cx - density, cy + 3 * density, strokePaint)
            canvas.drawLine(cx - density, cy + 3 * density, cx + 4 * density, cy - 3 * density, strokePaint)
        }
    }
}
