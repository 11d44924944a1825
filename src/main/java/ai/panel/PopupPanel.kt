/*
 * Shows a passive popup card that ignores touches and holds an action indicator and two text
 * labels, fading the card in and out. setTexts rebuilds the card as a left-to-right row when
 * either text is Mongolian and as a vertical stack otherwise. It then colors the labels from the
 * theme stored by applyTheme, so applyTheme must run first for the labels to get theme colors.
 * show and hide share animationToken and the animating flag, so a newer call turns an older
 * fade-out's end action into a no-op. The panel lays out its children only under an exact height;
 * otherwise it measures as zero high.
 */
package ai.panel

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.compose.ui.areAnimatorsEnabled
import app.ime.Language
import ime.bar.FontFallback
import ime.bar.FontRegistry
import ime.bar.KeyboardTheme
import kotlin.math.max

internal class PopupPanel(context: Context) : FrameLayout(context) {
    private val density = resources.displayMetrics.density
    private val content = LinearLayout(context)
    private val actionButton = LoadingDotsView(context)
    private val primaryLabel = AutoSizeTextView(context)
    private val secondaryLabel = AutoSizeTextView(context)
    private var theme = KeyboardTheme.LIGHT
    /**
     * Null until the first applyLayout, so the call in init always builds the children.
     */
    private var horizontal: Boolean? = null
    /**
     * Bumped by show and hide; a fade-out captures the value and only finishes if it still
     * matches.
     */
    @JvmField var animationToken = 0
    /**
     * True only while a fade-out started by hide is running.
     */
    private var animating = false

    var target: Any? = null

    /**
     * Runs an animated hide; hide and onDetachedFromWindow remove any pending post of it.
     */
    private val hideRunnable = Runnable {
        hide(immediate = false)
    }
    init {
        // Starts hidden and takes no clicks, focus or accessibility role, and hides its children
        // from accessibility as well.
        visibility = View.GONE
        isClickable = false
        isLongClickable = false
        isFocusable = false
        isFocusableInTouchMode = false
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        clipChildren = false
        clipToPadding = false
        content.gravity = Gravity.CENTER
        val horizontalPadding = (16f * density).toInt()
        val verticalPadding = (10f * density).toInt()
        content.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        // The card is 96 dp tall at the top, inset 16 dp at the sides and 8 dp from the top, with
        // matching inner padding.
        addView(
            content,
            LayoutParams(LayoutParams.MATCH_PARENT, (96f * density).toInt(), Gravity.TOP).apply {
                leftMargin = horizontalPadding
                rightMargin = horizontalPadding
                topMargin = (8f * density).toInt()
            },
        )
        applyLayout(horizontal = false)
    }

    private fun applyLayout(horizontal: Boolean) {
        // An unchanged orientation keeps the current children; a change removes all three and
        // re-adds them in the new order.
        if (this.horizontal == horizontal) return
        this.horizontal = horizontal
        content.removeAllViews()
        if (horizontal) {
            content.orientation = LinearLayout.HORIZONTAL
            // The horizontal row always runs left to right.
            content.layoutDirection = View.LAYOUT_DIRECTION_LTR
            content.addView(primaryLabel, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
            content.addView(
                secondaryLabel,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT).apply {
                    leftMargin = (4f * density).toInt()
                },
            )
            // The indicator takes the row's leftover width by weight 1, after the wrap-content
            // labels.
            content.addView(
                actionButton,
                LinearLayout.LayoutParams(0, (40f * density).toInt(), 1f).apply {
                    leftMargin = (12f * density).toInt()
                },
            )
        } else {
            content.orientation = LinearLayout.VERTICAL
            content.layoutDirection = View.LAYOUT_DIRECTION_INHERIT
            // The vertical stack puts the indicator first, then the labels at full width.
            content.addView(actionButton, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (36f * density).toInt()))
            content.addView(
                primaryLabel,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = (4f * density).toInt()
                },
            )
            content.addView(
                secondaryLabel,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = (2f * density).toInt()
                },
            )
        }
    }

    /**
     * Only the card background and the indicator colors change here; label colors follow on the
     * next setTexts.
     */
    fun applyTheme(theme: KeyboardTheme) {
        this.theme = theme
        content.background = GradientDrawable().apply {
            cornerRadius = 16f * density
            setColor(theme.previewBackground)
            // The stroke is at least 1 px; for example, density 1.5 gives 0.75, which truncates to
            // 0 and is raised to 1.
            setStroke(max(1, (0.5f * density).toInt()), theme.keyStroke)
        }
        content.elevation = 6f * density
        actionButton.idleColor = theme.keyTextSecondary
        actionButton.activeColor = theme.keyFillAccent
        actionButton.invalidate()
    }

    fun setTexts(primary: String, secondary: String, showAction: Boolean) {
        // If either text is Mongolian, the whole card switches to the row layout.
        applyLayout(FontFallback.hasMongolianText(primary) || FontFallback.hasMongolianText(secondary))
        primaryLabel.setText(primary, theme.candidateText, 15f, bold = true, pickTypeface(primary))
        secondaryLabel.setText(secondary, theme.candidateTextDim, 12f, bold = false, pickTypeface(secondary))
        // An empty secondary text takes no space.
        secondaryLabel.visibility = if (secondary.isEmpty()) View.GONE else View.VISIBLE
        actionButton.active = showAction
    }

    private fun pickTypeface(text: String): Typeface {
        // The first character in a listed Unicode range decides: the Tibetan block gives the BO
        // typeface, the Arabic-script blocks give the UG typeface, and text with neither gets
        // DEFAULT.
        for (char in text) {
            when (char.code) {
                in 0x0F00..0x0FFF -> return FontRegistry.typefaceFor(context, Language.BO)
                in 0x0600..0x06FF,
                in 0x0750..0x077F,
                in 0x08A0..0x08FF,
                in 0xFB50..0xFDFF,
                in 0xFE70..0xFEFF,
                -> return FontRegistry.typefaceFor(context, Language.UG)
            }
        }
        return Typeface.DEFAULT
    }

    fun show() {
        // If the panel is visible and not fading out, there is nothing to do; during a fade-out
        // the call falls through and reverses it.
        if (visibility == View.VISIBLE && !animating) return
        // Bumping the token disarms the end action of any fade-out in progress.
        animationToken++
        animating = false
        animate().cancel()
        val wasHidden = visibility != View.VISIBLE
        visibility = View.VISIBLE
        if (areAnimatorsEnabled(context)) {
            // Only a hidden panel restarts from transparent; one caught mid fade-out fades back up
            // from its current alpha.
            if (wasHidden) alpha = 0f
            animate().alpha(1f).setDuration(120).start()
        } else {
            alpha = 1f
        }
    }

    fun hide(immediate: Boolean) {
        removeCallbacks(hideRunnable)
        // An immediate hide cancels any fade and hides at once, whatever the current state.
        if (immediate) {
            animationToken++
            animate().cancel()
            hideImmediately()
            return
        }
        // If the panel is already hidden or already fading out, a second animated hide is ignored.
        if (visibility != View.VISIBLE || animating) return
        val token = ++animationToken
        animate().cancel()
        if (!areAnimatorsEnabled(context)) {
            hideImmediately()
            return
        }
        animating = true
        animate()
            .alpha(0f)
            .setDuration(120)
            .withEndAction {
                // A later show or hide changed the token, so this stale fade leaves the panel
                // alone.
                if (token != animationToken) return@withEndAction
                hideImmediately()
            }
            .start()
    }

    /** The popup is a passive overlay and never handles touches. */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean = false

    fun hideImmediately() {
        animating = false
        visibility = View.GONE
        // Alpha is reset so that a later show without animators is fully opaque.
        alpha = 1f
        actionButton.active = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(hideRunnable)
        animate().cancel()
        // A canceled ViewPropertyAnimator skips its end action, so an interrupted fade-out is
        // finished here.
        if (animating) hideImmediately()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without an exact height the panel reports zero height and does not measure its children.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private companion object
}
