/*
 * Draws text through FontFallback when FontFallback.hasMongolianText matches, centred in the view
 * and sized to its content height, and otherwise draws as a normal TextView; each setText with
 * other non-empty text swaps in a typeface FontFallback resolves from the current one.
 */
package app.accessibility2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.widget.TextView
import ime.bar.FontFallback

class GlyphTextView(context: Context) : TextView(context) {

    override fun onDraw(canvas: Canvas) {
        val text = text?.toString().orEmpty()
        if (!FontFallback.hasMongolianText(text)) {
            super.onDraw(canvas)
            return
        }
        paint.color = currentTextColor
        // Height 100 with 10 px padding top and bottom gives 80; a collapsed or over-padded view
        // still gets at least 1.
        val sizePx = (height - paddingTop - paddingBottom).toFloat().coerceAtLeast(1f)
        FontFallback.drawFittedText(
            context = context,
            canvas = canvas,
            text = text,
            centerX = width / 2f,
            centerY = height / 2f,
            paint = paint,
            maxWidth = sizePx
        )
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        val value = text?.toString().orEmpty()
        if (value.isNotEmpty() && !FontFallback.hasMongolianText(value)) {
            val base = typeface ?: Typeface.DEFAULT
            typeface = FontFallback.resolveFallbackTypeface(context, value, base)
        }
        super.setText(text, type)
    }
}
