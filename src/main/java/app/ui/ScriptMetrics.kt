package app.ui

import android.content.Context
import android.graphics.Paint
import app.ime.Language
import ime.bar.FontFallback
import ime.bar.FontRegistry

/**
 * The width in px that [text] in the Mongolian script takes at [fontSizePx], measured with the
 * script's typeface and its fallbacks; a label wider than [maxWidthPx] wraps, so at most that.
 */
fun measureScriptTextWidth(context: Context, text: String, fontSizePx: Float, maxWidthPx: Float): Float {
    val paint = Paint().apply {
        textSize = fontSizePx
        typeface = FontRegistry.typefaceFor(context, Language.MVF)
    }
    return FontFallback.measureTextWidth(text, paint).coerceAtMost(maxWidthPx)
}
