package ai.panel

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A label of [toolbar] that shows ordinary text in a [textView] (at most [maxLines], bold when
 * asked) and Mongolian text in vertical columns [verticalHeightDp] tall.
 */
class ScriptAwareTextView(
    private val toolbar: VoiceToolbarView,
    textSizeSp: Float,
    maxLines: Int,
    bold: Boolean,
    verticalHeightDp: Float,
) : FrameLayout(toolbar.context) {
    val textView = TextView(toolbar.context)
    private val verticalText = VerticalTextView(toolbar.context, (verticalHeightDp * toolbar.density).toInt())
    private val sizeSp = textSizeSp

    init {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
        textView.maxLines = maxLines
        textView.gravity = Gravity.CENTER
        textView.ellipsize = android.text.TextUtils.TruncateAt.END
        if (bold) textView.paint.isFakeBoldText = true
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(verticalText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        verticalText.visibility = View.GONE
    }

    val text: String get() = if (verticalText.visibility == View.VISIBLE) verticalText.text else textView.text.toString()

    /** Shows [text] in [color]; an empty text hides the label. */
    fun setLabel(color: Int, text: String) {
        val vertical = AiPanelView.containsMongolian(text)
        visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        textView.visibility = if (vertical) View.GONE else View.VISIBLE
        verticalText.visibility = if (vertical) View.VISIBLE else View.GONE
        if (vertical) {
            verticalText.setText(text, toolbar.pickTypeface(text), color, sizeSp)
        } else {
            textView.text = text
            textView.setTextColor(color)
            textView.typeface = toolbar.pickTypeface(text)
        }
        contentDescription = text
    }
}
