package app.accessibility2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ai.panel.ActionClickListener
import ai.panel.RoleAccessibilityDelegate
import ime.bar.FontFallback
import ime.bar.KeyboardTheme

class EmojiPopupView(context: Context) : LinearLayout(context) {
    var popup: PopupMenu? = null
    lateinit var palette: KeyboardTheme
    var typeface: Typeface? = null
    var popupWidth = 0
    var listener: PickerListener? = null
    /**
     * Truncates toward zero, e.g. 12dp at density 2.75 gives 33px.
     */
    fun dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density).toInt()

    fun createTextView(text: String): TextView = TextView(context).apply {
        this.text = text
        textSize = 14f
        setTextColor(palette.candidateText)
        gravity = Gravity.CENTER_VERTICAL
        // The first strong character sets the direction, so right-to-left text lays out
        // right-to-left.
        textDirection = View.TEXT_DIRECTION_FIRST_STRONG
        typeface = FontFallback.resolveFallbackTypeface(context, text, Typeface.DEFAULT)
    }

    fun createEmojiButton(emoji: String, action: () -> Any?): TextView {
        return createTextView(emoji).apply {
            // 48dp is the usual minimum touch target for accessibility.
            minimumHeight = dpToPx(48f)
            setPadding(dpToPx(12f), dpToPx(6f), dpToPx(12f), dpToPx(6f))
            // With null content nothing is drawn at rest, and the mask bounds the ripple; only the
            // mask's alpha matters, not its white colour.
            background = RippleDrawable(
                ColorStateList.valueOf(palette.keyFillPressed),
                null,
                ColorDrawable(android.graphics.Color.WHITE)
            )
            isFocusable = true
            accessibilityDelegate = RoleAccessibilityDelegate(9)
            setOnClickListener(ActionClickListener(this@EmojiPopupView, 15, action))
        }
    }

    fun showPopup(anchor: View, columnView: LinearLayout) {
        // Only one popup stays open; a new one first closes the previous one.
        popup?.dismiss()
        columnView.background = GradientDrawable().apply {
            setColor(palette.keyFill)
            cornerRadius = dpToPx(12f).toFloat()
        }
        columnView.setPadding(dpToPx(4f), dpToPx(4f), dpToPx(4f), dpToPx(4f))
        PopupMenu(context).also {
            it.show(anchor, columnView, dpToPx(260f), popupWidth)
            popup = it
        }
    }

    override fun onDetachedFromWindow() {
        // The popup is closed here so it cannot outlive the window this view was attached to.
        popup?.dismiss()
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Force a fixed height unless the parent already demands an exact one
        val unboundedHeight = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
        super.onMeasure(
            widthMeasureSpec,
            if (unboundedHeight) {
                // The height becomes exactly popupWidth, so a popupWidth of 0 measures as zero
                // height.
                MeasureSpec.makeMeasureSpec(popupWidth, MeasureSpec.EXACTLY)
            } else heightMeasureSpec
        )
    }
}
