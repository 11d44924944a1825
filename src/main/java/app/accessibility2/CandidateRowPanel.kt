package app.accessibility2

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.engine.session.Candidate
import ime.bar.KeyboardTheme

/**
 * The unlearn card: the held candidate on a card, with cancel and confirm buttons under it
 * (filled by ImeKeyboardView.showCandidate).
 */
class CandidateRowPanel(context: Context) : FrameLayout(context) {
    var candidate: Candidate? = null
    val density = resources.displayMetrics.density
    /** Confirm: the word is unlearned. */
    var onPrimary: (() -> Unit)? = null
    /** Cancel: back to where the card was opened. */
    var onSecondary: (() -> Unit)? = null
    val card = LinearLayout(context)
    val wordContainer = FrameLayout(context)
    val cancelButton = TextView(context)
    val confirmButton = TextView(context)

    init {
        card.orientation = LinearLayout.VERTICAL
        val pad = (16f * density).toInt()
        card.setPadding(pad, pad, pad, pad)
        card.addView(wordContainer, LinearLayout.LayoutParams(-1, 0, 1f))
        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        for (button in listOf(cancelButton, confirmButton)) {
            button.gravity = Gravity.CENTER
            button.isClickable = true
            val params = LinearLayout.LayoutParams(0, (44f * density).toInt(), 1f)
            if (button === confirmButton) params.marginStart = (12f * density).toInt()
            buttons.addView(button, params)
        }
        cancelButton.setOnClickListener { onSecondary?.invoke() }
        confirmButton.setOnClickListener { onPrimary?.invoke() }
        card.addView(buttons, LinearLayout.LayoutParams(-1, -2))
        val margin = (12f * density).toInt()
        addView(card, LayoutParams(-1, -1).apply { setMargins(margin, margin, margin, margin) })
    }

    /** A button's rounded fill: the accent for the confirm button, the function-key fill otherwise. */
    fun buttonBackground(theme: KeyboardTheme, primary: Boolean): Drawable {
        val shape = GradientDrawable()
        shape.cornerRadius = 12f * density
        shape.setColor(if (primary) theme.keyFillAccent else theme.keyFillFunction)
        return shape
    }
}
