package ai.panel

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.FrameLayout

/**
 * Mongolian text set in vertical columns [columnHeight] pixels tall, wrapping into more columns
 * (drawn by [AutoSizeTextView]).
 */
class VerticalTextView(context: Context, private val columnHeight: Int) : FrameLayout(context) {
    private val label = AutoSizeTextView(context)

    init {
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, columnHeight, Gravity.CENTER))
    }

    val text: String get() = label.contentDescription?.toString().orEmpty()

    fun setText(text: String, typeface: Typeface, color: Int, sizeSp: Float) {
        label.contentDescription = text
        label.setText(text, color, sizeSp, false, typeface)
    }
}
