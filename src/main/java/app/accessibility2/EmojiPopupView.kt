/*
 * Builds a themed, scrolling list of user phrases and shows floating column popups anchored to
 * another view. setContent stores the theme in palette and the given height in popupWidth, then
 * rebuilds every child view. createTextView and createEmojiButton read palette, so setContent must
 * run before either is called, or the lateinit access throws. onMeasure uses popupWidth as the
 * panel's fixed height unless the parent demands an exact one, and showPopup passes the same value
 * to the popup. At most one popup is held: showPopup dismisses the previous one, and detaching
 * from the window dismisses the current one.
 */
package app.accessibility2

import ai.panel.ActionClickListener
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.Gravity
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import ai.panel.RoleAccessibilityDelegate
import ai.panel.VerticalTextView
import app.ime.Language
import cn.alsano.ime.R
import cn.alsano.ime.core.UserPhrase
import ime.bar.FontFallback
import ime.bar.FontRegistry
import ime.bar.KeyboardTheme

class EmojiPopupView(context: Context) : LinearLayout(context) {
    /**
     * The popup currently shown; each showPopup call replaces it.
     */
    var popup: PopupMenu? = null
    lateinit var palette: KeyboardTheme
    var typeface: Typeface? = null
    /**
     * Holds the height passed to setContent, not a width, and stays 0 until setContent runs.
     */
    var popupWidth = 0
    var listener: PickerListener? = null
    /**
     * Truncates toward zero: 0.5 dp at density 1.5 gives 0.75, which becomes 0, while at density
     * 3.0 it gives 1.
     */
    fun dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density).toInt()

    fun createTextView(text: String): TextView = TextView(context).apply {
        this.text = text
        textSize = 14f
        setTextColor(palette.candidateText)
        gravity = Gravity.CENTER_VERTICAL
        textDirection = View.TEXT_DIRECTION_FIRST_STRONG
        // Sets the TextView's own typeface from the characters in text, falling back to DEFAULT;
        // the panel's typeface field is left untouched.
        typeface = FontFallback.resolveFallbackTypeface(context, text, Typeface.DEFAULT)
    }

    fun createEmojiButton(emoji: String, action: () -> Any?): TextView {
        return createTextView(emoji).apply {
            minimumHeight = dpToPx(48f)
            setPadding(dpToPx(12f), dpToPx(6f), dpToPx(12f), dpToPx(6f))
            // Has no content layer, so the row stays transparent until pressed; the opaque white
            // mask only bounds the pressed-colour ripple.
            background = RippleDrawable(
                ColorStateList.valueOf(palette.keyFillPressed),
                null,
                ColorDrawable(android.graphics.Color.WHITE)
            )
            isFocusable = true
            accessibilityDelegate = RoleAccessibilityDelegate(9)
            // Any open popup closes before the action runs.
            setOnClickListener(ActionClickListener(this@EmojiPopupView, 15, action))
        }
    }

    fun showPopup(anchor: View, columnView: LinearLayout) {
        // Dismissing first means a second call never leaves two popups open.
        popup?.dismiss()
        // Replaces whatever background the caller gave columnView.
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

    /**
     * Lists [phrases] in the panel, [height] px tall: a tap commits a phrase, a long press opens
     * its menu. Mongolian phrases are drawn in vertical columns.
     */
    fun setContent(theme: KeyboardTheme, height: Int, phrases: List<UserPhrase>) {
        // The theme must be stored before any row is built, because createTextView reads palette
        // for its text colour.
        palette = theme
        // Kept for onMeasure, which uses it as the panel's height.
        popupWidth = height
        setBackgroundColor(theme.background)
        // Each call rebuilds everything, so calling twice does not duplicate rows.
        removeAllViews()
        val list = LinearLayout(context).apply { orientation = VERTICAL }
        val scroll = ScrollView(context).apply {
            background = GradientDrawable().apply {
                setColor(theme.keyFill)
                cornerRadius = dpToPx(12f).toFloat()
            }
            // Clips the rows' ripples to the rounded corners of the scroll background.
            clipToOutline = true
            // Stretches the list to the scroll height, so a short list such as the empty message
            // still fills the panel.
            isFillViewport = true
            addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        // With no phrases, only this dimmed, centred placeholder, 80 dp tall, is shown; the loop
        // below then adds nothing.
        if (phrases.isEmpty()) {
            list.addView(createTextView(context.getString(R.string.phrase_panel_empty)).apply {
                gravity = Gravity.CENTER
                setTextColor(theme.candidateTextDim)
            }, LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(80f)))
        }
        phrases.forEachIndexed { index, phrase ->
            if (index > 0) {
                // Dividers go only between rows, so 3 phrases give 2 dividers; coerceAtLeast(1)
                // keeps the hairline visible when 0.5 dp truncates to 0.
                list.addView(View(context).apply { setBackgroundColor(theme.keyStroke) },
                    LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(0.5f).coerceAtLeast(1)).apply {
                        marginStart = dpToPx(14f)
                        marginEnd = dpToPx(14f)
                    })
            }
            val row = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = dpToPx(52f)
                setPadding(dpToPx(14f), dpToPx(8f), dpToPx(14f), dpToPx(8f))
                background = RippleDrawable(ColorStateList.valueOf(theme.keyFillPressed), null, ColorDrawable(android.graphics.Color.WHITE))
                // The row carries the phrase text for screen readers; its children are excluded at
                // the marked lines below, so the phrase is announced once.
                contentDescription = phrase.text
                isFocusable = true
                accessibilityDelegate = RoleAccessibilityDelegate(9)
                // A tap commits the phrase; the listener must be the controller.
                setOnClickListener(ActionClickListener(this@EmojiPopupView, 14, phrase))
                setOnLongClickListener(ItemMenuListener(this@EmojiPopupView, this, phrase, 1))
            }
            // Mongolian text is drawn in a 70 dp vertical column with the MVF typeface at 18; any
            // other text wraps to at most two lines, ending in an ellipsis.
            val body: View = if (FontFallback.hasMongolianText(phrase.text)) {
                VerticalTextView(context, dpToPx(70f)).apply {
                    setText(phrase.text, FontRegistry.typefaceFor(context, Language.MVF), theme.candidateText, 18f)
                }
            } else {
                createTextView(phrase.text).apply {
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                }
            }
            body.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            row.addView(body, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            // A pinned phrase gets an extra small accent label under its text, also hidden from
            // accessibility.
            if (phrase.pinned) {
                row.addView(createTextView(context.getString(R.string.phrase_pinned_label)).apply {
                    textSize = 11f
                    setTextColor(theme.keyFillAccent)
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                })
            }
            list.addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        // Asks for a new layout pass, so the rebuilt content and the stored height are measured.
        requestLayout()
    }

    override fun onDetachedFromWindow() {
        // Dismissing before super.onDetachedFromWindow keeps the popup from outliving the panel.
        popup?.dismiss()
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Force a fixed height unless the parent already demands an exact one
        val unboundedHeight = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
        super.onMeasure(
            widthMeasureSpec,
            if (unboundedHeight) {
                // Example: if the parent offers AT_MOST 900 px and popupWidth is 600, the panel is
                // measured at exactly 600; before setContent runs, it is 0.
                MeasureSpec.makeMeasureSpec(popupWidth, MeasureSpec.EXACTLY)
            } else heightMeasureSpec
        )
    }
}
