/*
 * Draws a preview card for a keyboard layout: a rounded panel with a grid of keys built from rows,
 * a caption below it, and an accent badge with a tick when showClose is set. Each size is a dp
 * value times the screen density. onDraw reads the current property values, so setting
 * colorScheme, inputLayout, caption, showClose or rows does not redraw the view by itself.
 * Mongolian key labels are rotated only in the MVF_NATIVE layout.
 */
package app.accessibility2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import app.ime.BackupItem
import cn.alsano.ime.keyboard.model.KeyboardLayoutLoader
import ime.bar.FontFallback
import ime.bar.FontRegistry
import ime.bar.KeyboardTheme

/**
 * Карточка раскладки: панель с рядами клавиш и подпись под ней.
 */
internal class KeyboardView(
    context: Context,
    val layouts: KeyboardLayoutLoader,
) : View(context) {
    private val density = resources.displayMetrics.density
    /**
     * The three paints are shared by every step of onDraw, so each step sets its own colour,
     * width, size or typeface before drawing.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    var colorScheme: KeyboardTheme = KeyboardTheme.LIGHT

    /** Активный layout — по нему выбирается шрифт клавиш. */
    var inputLayout: BackupItem = BackupItem.ZH_NINE

    var caption: String = ""

    var showClose: Boolean = false

    var rows: List<List<String>> = emptyList()

    init {
        isClickable = true
        isFocusable = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pad = 8f * density
        val headerH = 77f * density
        // The panel is inset 8 dp from the left, top and right edges and ends at 77 dp, so it is
        // always 69 dp tall whatever the view height.
        val panelRect = RectF(pad, pad, width - pad, headerH)
        fillPaint.color = colorScheme.background
        canvas.drawRoundRect(panelRect, 6f * density, 6f * density, fillPaint)
        strokePaint.color = colorScheme.keyStroke
        strokePaint.strokeWidth = 0.6f * density
        canvas.drawRoundRect(panelRect, 6f * density, 6f * density, strokePaint)

        if (rows.isNotEmpty()) {
            val rhythm = 1.5f * density
            val inset = 4f * density
            // Rows split the panel height minus an 8 dp inset and the 1.5 dp gaps. With 4 rows
            // that is (69 - 8 - 4.5) / 4 = 14.125 dp per row.
            val rowH = (panelRect.height() - pad - rhythm * (rows.size - 1)) / rows.size
            // Шрифт клавиш для активной раскладки.
            val fallback = FontRegistry.typefaceFor(context, inputLayout.language)
            rows.forEachIndexed { rowIndex: Int, row: List<String> ->
                if (row.isEmpty()) return@forEachIndexed
                // Each row divides the width on its own, so shorter rows get wider keys. A 4 dp
                // left inset, n keys and n-1 gaps leave 4 dp on the right. Skipping empty rows
                // keeps row.size from being zero here.
                val keyW = (panelRect.width() - pad - rhythm * (row.size - 1)) / row.size
                row.forEachIndexed { col: Int, key: String ->
                    val kx = panelRect.left + inset + col * (keyW + rhythm)
                    val ky = panelRect.top + inset + rowIndex * (rowH + rhythm)
                    val keyRect = RectF(kx, ky, kx + keyW, ky + rowH)
                    fillPaint.color = colorScheme.keyFill
                    canvas.drawRoundRect(keyRect, 2f * density, 2f * density, fillPaint)
                    strokePaint.color = colorScheme.keyStroke
                    strokePaint.strokeWidth = 0.45f * density
                    canvas.drawRoundRect(keyRect, 2f * density, 2f * density, strokePaint)
                    textPaint.color = colorScheme.keyText
                    textPaint.textAlign = Paint.Align.CENTER
                    // Длинные подписи клавиш — мельче.
                    textPaint.textSize = if (key.length > 2) 5.5f * density else 7f * density
                    textPaint.typeface = fallback
                    // В раскладке MVF_NATIVE монгольский текст рисуем
                    // повёрнутым на 90°, чтобы он читался сверху вниз.
                    val rotateForMongolian = inputLayout == BackupItem.MVF_NATIVE &&
                        FontFallback.hasMongolianText(key)
                    if (rotateForMongolian) {
                        canvas.save()
                        canvas.translate(keyRect.centerX(), keyRect.centerY())
                        canvas.rotate(90f)
                        // After the translate and rotate, the origin is the key centre, so this
                        // baseline centres the glyphs in the rotated frame.
                        val baseline = -(textPaint.descent() + textPaint.ascent()) / 2f
                        canvas.drawText(key, 0f, baseline, textPaint)
                        canvas.restore()
                    } else {
                        // ascent is negative, so subtracting half of descent + ascent moves the
                        // baseline down far enough to centre the text on the key.
                        val baseline = keyRect.centerY() -
                            (textPaint.descent() + textPaint.ascent()) / 2f
                        canvas.drawText(key, keyRect.centerX(), baseline, textPaint)
                    }
                }
            }
        }

        // Подпись; при showClose — акцентный цвет и жирный шрифт.
        textPaint.color = if (showClose) colorScheme.keyFillAccent else colorScheme.keyText
        val titleSize = 12f * density
        textPaint.textSize = titleSize
        textPaint.typeface = if (showClose) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        textPaint.textAlign = Paint.Align.CENTER
        // Монгольский текст рисуется через drawFittedText, остальной — с обрезкой по ширине.
        val titleY = 103f * density
        val titleRTL = FontFallback.hasMongolianText(caption)
        if (titleRTL) {
            FontFallback.drawFittedText(
                context, canvas, caption,
                width / 2f, titleY,
                textPaint, maxWidth = 42f * density,
            )
        } else {
            // The typeface is set before ellipsizing because the width is measured with a
            // TextPaint copied from textPaint. The limit is the view width minus 16 dp, clamped at
            // zero for very narrow views.
            textPaint.typeface = FontFallback.resolveFallbackTypeface(context, caption, textPaint.typeface)
            canvas.drawText(
                TextUtils.ellipsize(
                    caption,
                    TextPaint(textPaint),
                    (width - 16f * density).coerceAtLeast(0f),
                    TextUtils.TruncateAt.END,
                ).toString(),
                width / 2f,
                titleY,
                textPaint,
            )
        }

        if (showClose) {
            fillPaint.color = colorScheme.keyFillAccent
            // Значок в правом верхнем углу.
            canvas.drawCircle(width - titleSize, titleSize, 7f * density, fillPaint)
            strokePaint.color = colorScheme.keyTextOnAccent
            strokePaint.strokeWidth = 1.2f * density
            // Two strokes in dp, from (w-15, 12) to (w-13, 14) and then up to (w-9, 9), draw a
            // tick over the circle.
            canvas.drawLine(
                width - 15f * density,
                titleSize,
                width - 13f * density,
                14f * density,
                strokePaint,
            )
            canvas.drawLine(
                width - 13f * density,
                14f * density,
                width - 9f * density,
                9f * density,
                strokePaint,
            )
        }
    }

}
