package ai.panel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import kotlin.math.ceil

/**
 * Traditional Mongolian text in vertical columns read top to bottom, left to right: the text is
 * laid out as lines at most [maxHeight] px long and drawn turned a quarter clockwise.
 */
class VerticalTextView(context: Context, private val maxHeight: Int) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var lines: List<String> = emptyList()
    private var text = ""

    /** Shows [text] with [typeface] in [color] at [sizeSp]. */
    fun setText(text: String, typeface: Typeface?, color: Int, sizeSp: Float) {
        this.text = text
        paint.typeface = typeface
        paint.color = color
        paint.textSize = sizeSp * resources.displayMetrics.scaledDensity
        contentDescription = text
        lines = emptyList()
        requestLayout()
        invalidate()
    }

    /** Breaks the text into columns at spaces and newlines, a word longer than a column on its own. */
    private fun breakLines(limit: Float): List<String> {
        val result = ArrayList<String>()
        for (paragraph in text.split('\n')) {
            var line = ""
            for (word in paragraph.split(' ')) {
                val candidate = if (line.isEmpty()) word else "$line $word"
                if (line.isNotEmpty() && paint.measureText(candidate) > limit) {
                    result.add(line)
                    line = word
                } else {
                    line = candidate
                }
            }
            result.add(line)
        }
        return result
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val limit = maxHeight.coerceAtLeast(1).toFloat()
        lines = breakLines(limit)
        val longest = lines.maxOfOrNull { paint.measureText(it) } ?: 0f
        val columnWidth = paint.fontSpacing
        val width = ceil(columnWidth * lines.size).toInt() + paddingLeft + paddingRight
        val height = ceil(longest.coerceAtMost(limit)).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val columnWidth = paint.fontSpacing
        lines.forEachIndexed { index, line ->
            canvas.save()
            // Turned clockwise about the column's left edge, the baseline runs down the column.
            canvas.translate(paddingLeft + columnWidth * index, paddingTop.toFloat())
            canvas.rotate(90f)
            canvas.drawText(line, 0f, -paint.fontMetrics.descent, paint)
            canvas.restore()
        }
    }
}
