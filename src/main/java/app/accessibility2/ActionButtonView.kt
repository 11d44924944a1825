/*
 * Draws one action button from a MoreItem, with an icon centred near the top and a label near the
 * bottom, both coloured from the current theme. Accent items use the accent colour and a bold
 * face. The view is clickable and focusable and gets a button accessibility delegate. Setting data
 * or theme does not redraw the view, so callers must invalidate it afterwards.
 */
package app.accessibility2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.view.View
import androidx.core.view.ViewCompat
import ime.bar.FontFallback
import ime.bar.IconRenderer
import ime.bar.KeyboardTheme

internal class ActionButtonView(context: Context) : View(context) {
    internal val density = resources.displayMetrics.density
    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val iconPath = Path()
    internal var data: MoreItem? = null
    internal var theme: KeyboardTheme = KeyboardTheme.LIGHT

    init {
        isClickable = true
        isFocusable = true
        ViewCompat.setAccessibilityDelegate(this, ButtonAccessibilityDelegate())
    }

    override fun onDraw(canvas: Canvas) {
        val item = data ?: return
        iconPaint.color = if (item.accent) theme.keyFillAccent else theme.keyTextSecondary
        IconRenderer.draw(
            canvas = canvas,
            kind = item.icon,
            cx = width / 2f,
            cy = 27f * density,
            size = 24f * density,
            stroke = iconPaint,
            fill = fillPaint,
            path = iconPath,
        )
        labelPaint.apply {
            color = if (item.accent) theme.keyFillAccent else theme.keyText
            textSize = 12f * density
            typeface = FontFallback.resolveFallbackTypeface(
                context,
                item.label,
                if (item.accent) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            )
        }
        var label = item.label
        // Mongolian labels are not trimmed. Other labels lose one trailing character at a time
        // until they fit the width less 10 dp, then get an ellipsis. For example, a 12-character
        // label that fits only at 9 characters is drawn as those 9 characters plus the ellipsis.
        if (!FontFallback.hasMongolianText(label)) {
            val maxLabelW = width - 10f * density
            while (label.length > 1 && labelPaint.measureText(label) > maxLabelW) {
                label = label.take(label.length - 1)
            }
            if (label != item.label) {
                label += "\u2026"
            }
        }
        FontFallback.drawFittedText(context, canvas, label, width / 2f, height - 18f * density, labelPaint, height - 46f * density)
    }
}
