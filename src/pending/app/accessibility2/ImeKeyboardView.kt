package app.accessibility2

import ai.panel.ActionClickListener
import ai.panel.VerticalTextView
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.engine.session.Candidate
import ime.bar.KeyboardTheme
import ime.session.AiMode
import ime.session.CandidatesState
import ime.session.CloseMode
import ime.session.DefaultSurface
import ime.session.EditAction
import ime.session.HiddenSurface
import ime.session.KeyboardMode
import ime.session.ToolState
import ime.session.UnlearnConfirm

class ImeKeyboardView(context: Context) : FrameLayout(context) {

    val emojiPanel = EmojiPickerView(context)
    val clipboardPanel = ClipboardPanelView(context).apply { theme = KeyboardTheme.LIGHT; emptyForSearch = true; orientation = LinearLayout.VERTICAL; setPadding(dpToPx(10f), dpToPx(6f), dpToPx(10f), dpToPx(10f)) }
    val editPanel = EditPadView(context)
    val phrasePanel = EmojiPopupView(context).apply { palette = KeyboardTheme.LIGHT; orientation = LinearLayout.VERTICAL; setPadding(dpToPx(10f), dpToPx(6f), dpToPx(10f), dpToPx(10f)) }
    internal val candidatesPanel = CandidateView(context)
    private val symbolsPanel = ScrollContainer(context, LinearLayout.VERTICAL)
    private val selectPanel = KeyboardScrollView(context)
    private val navigationPanel = SymbolPanel(context)
    private val numpadPanel = ScrollContainer(context, LinearLayout.HORIZONTAL)
    private val candidateRowPanel = CandidateRowPanel(context)
    private val actionBarPanel = ActionBarPanel(context)
    private val panels = listOf(emojiPanel, clipboardPanel, editPanel, phrasePanel, candidatesPanel, symbolsPanel, selectPanel, navigationPanel, numpadPanel, candidateRowPanel, actionBarPanel)
    private var animationToken = 0
    var listener: KeyboardListener? = null

    internal var symbolsTopInset = 0
        set(value) {
            // Negative insets are clamped to 0. The cast is valid because init adds the panel with
            // FrameLayout params.
            field = value.coerceAtLeast(0)
            val params = navigationPanel.layoutParams as LayoutParams
            if (params.topMargin != field) {
                params.topMargin = field
                navigationPanel.layoutParams = params
            }
        }

    var correctionMark: Boolean
        get() = candidatesPanel.correctionMark
        set(value) {
            candidatesPanel.correctionMark = value
        }

    var textScale: Float
        get() = candidatesPanel.textScale
        set(value) {
            candidatesPanel.textScale = value
        }

    init {
        // Panels are stacked full size in the frame and all start hidden until a surface selects
        // one.
        for (panel in panels) {
            addView(panel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            panel.visibility = GONE
        }
        // The initial margins assume the word list is hidden, so the emoji and candidates panels
        // start at the top.
        updateTopMargins(false)
        symbolsPanel.listener = { w -> listener?.invoke(KeyboardAction.Type(w, true)) }
        selectPanel.onSelected = this@ImeKeyboardView::dispatch
        navigationPanel.onInsert = { listener?.invoke(KeyboardAction.Type(it, true)) }
        navigationPanel.onBack = { listener?.invoke(KeyboardAction.Family(MoreLayout.BACK)) }
        navigationPanel.onBackspace = this@ImeKeyboardView::dispatch
        numpadPanel.listener = { w -> listener?.invoke(KeyboardAction.Type(w, true)) }
        candidateRowPanel.onPrimary = { listener?.invoke(KeyboardAction.ConfirmUnlearn) }
        candidateRowPanel.onSecondary = this@ImeKeyboardView::dispatch
        actionBarPanel.onPrimary = this@ImeKeyboardView::dispatch
        actionBarPanel.onSecondary = this@ImeKeyboardView::dispatch
    }

    fun setSymbols(items: SymbolItems, theme: KeyboardTheme) {
        val panel = symbolsPanel
        panel.setBackgroundColor(theme.background)
        val rows = panel.rows
        rows.removeAllViews()
        // Items fill rows of four, e.g. 10 items give rows of 4, 4 and 2, and the last row gets
        // two fillers.
        for (row in items.chunked(4)) {
            val layout = LinearLayout(panel.context)
            layout.orientation = LinearLayout.HORIZONTAL
            val density = panel.density
            row.forEachIndexed { index, item ->
                val key = SymbolKeyView(panel.context)
                key.item = item
                key.theme = theme
                key.contentDescription = item.description
                val ripple = ColorStateList.valueOf(theme.ripple)
                val shape = GradientDrawable()
                val keyDensity = key.density
                shape.cornerRadius = 12f * keyDensity
                shape.setColor(theme.keyBackground)
                val selected = item.selected
                // Selected keys get a thicker accent outline; the stroke is at least 1px.
                val strokeWidth = ((if (selected) 1.5f else 0.65f) * keyDensity).toInt().coerceAtLeast(1)
                // At density 2 the stroke is 3px when selected and 1px otherwise, because 1.3
                // truncates to 1.
                shape.setStroke(strokeWidth, if (selected) theme.accent else theme.border)
                key.background = RippleDrawable(ripple, shape, null)
                key.invalidate()
                key.setOnClickListener(ActionClickListener(panel, 11, item))
                val params = LinearLayout.LayoutParams(0, (78f * density).toInt(), 1f)
                // Only keys after the first get a leading gap. Fillers always follow at least one
                // key, so they always take the gap.
                if (index > 0) {
                    params.marginStart = (8f * density).toInt()
                }
                params.bottomMargin = (8f * density).toInt()
                layout.addView(key, params)
            }
            // Pad short rows with empty cells so keys keep equal widths.
            repeat(4 - row.size) {
                val filler = View(panel.context)
                // Fillers are 1px tall; they only reserve width so that the weights still split
                // the row into four.
                val params = LinearLayout.LayoutParams(0, 1, 1f)
                params.marginStart = (8f * density).toInt()
                layout.addView(filler, params)
            }
            rows.addView(layout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    fun showCandidate(candidate: Candidate, pinyinMode: Boolean, typeface: Typeface?, theme: KeyboardTheme) {
        val panel = candidateRowPanel
        panel.candidate = candidate
        panel.setBackgroundColor(theme.background)
        val word = candidate.text
        panel.contentDescription = panel.context.getString(2131428239, word)
        val card = panel.card
        val density = panel.density
        val cardShape = GradientDrawable()
        // The corner radius is truncated to whole pixels.
        cardShape.cornerRadius = (16f * density).toInt().toFloat()
        cardShape.setColor(theme.keyBackground)
        cardShape.setStroke((1f * density).toInt(), theme.border)
        card.background = cardShape
        val wordContainer = panel.wordContainer
        wordContainer.removeAllViews()
        val textColor = theme.text
        val wordView: View
        if (pinyinMode) {
            val vertical = VerticalTextView(panel.context, (88f * density).toInt())
            wordView = vertical
            vertical.setContent(word, typeface, textColor, 20f)
        } else {
            val plain = TextView(panel.context)
            wordView = plain
            plain.text = word
            plain.textSize = 20f
            plain.gravity = Gravity.CENTER
            plain.maxLines = 2
            plain.ellipsize = TextUtils.TruncateAt.END
            plain.setTextColor(textColor)
            plain.typeface = typeface
        }
        // The panel itself carries the spoken description.
        wordView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        wordContainer.addView(wordView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        val cancel = panel.cancelButton
        cancel.text = cancel.context.getString(2131428237)
        cancel.textSize = 15f
        cancel.setTextColor(textColor)
        cancel.background = panel.buttonBackground(theme, false)
        // The description is copied from the text just set, so it must follow the text assignment.
        cancel.contentDescription = cancel.text
        val confirm = panel.confirmButton
        confirm.text = confirm.context.getString(2131428238)
        confirm.textSize = 15f
        confirm.setTextColor(theme.accentText)
        confirm.background = panel.buttonBackground(theme, true)
        // The description is copied from the text just set, so it must follow the text assignment.
        confirm.contentDescription = confirm.text
    }

    fun updateTopMargins(wordListVisible: Boolean) {
        val top = (48 * resources.displayMetrics.density).toInt()
        for (panel in panels) {
            // The emoji panel, and the candidates panel while the word list is hidden, reach up to the top.
            val over = panel === emojiPanel || panel === candidatesPanel && !wordListVisible
            // The navigation panel uses the adjustable inset instead of the fixed 48dp bar height,
            // e.g. 132px at density 2.75.
            val margin = if (panel === navigationPanel) symbolsTopInset else if (!over) top else 0
            val params = panel.layoutParams as LayoutParams
            // Layout params are reassigned only on change, so repeated calls do not request a new
            // layout.
            if (params.topMargin != margin) {
                params.topMargin = margin
                panel.layoutParams = params
            }
        }
    }

    fun showSurface(surface: KeyboardMode, theme: KeyboardTheme, animate: Boolean) {
        val active = when {
            surface is CandidatesState -> candidatesPanel
            surface is ToolState -> when (surface.page) {
                EditAction.CLIPBOARD -> clipboardPanel
                EditAction.SYMBOLS -> symbolsPanel
                EditAction.EMOJI -> emojiPanel
                EditAction.EDIT -> editPanel
                EditAction.PHRASE -> phrasePanel
                EditAction.SELECT -> selectPanel
                EditAction.NAVIGATION -> navigationPanel
                EditAction.ACTIONS -> actionBarPanel
                EditAction.KEYBOARD -> numpadPanel
            }
            surface is UnlearnConfirm -> candidateRowPanel
            surface == DefaultSurface || surface == CloseMode || surface is AiMode || surface == HiddenSurface -> null
            else -> throw NoWhenBranchMatchedException()
        }
        // Surfaces with no panel leave every panel's visibility and alpha as they were.
        if (active != null) {
            // Each transition bumps the token so that fade-out end actions from an earlier
            // transition see a stale value and leave alone a panel that has since become active
            // again.
            val token = ++animationToken
            // Cancel every running fade first; otherwise an older animation would keep changing
            // alpha or translation after the new state is applied.
            for (panel in panels) panel.animate().cancel()
            if (!animate) {
                for (panel in panels) {
                    // Reset alpha and offset because a cancelled animation may have stopped
                    // partway, leaving a panel faded or shifted.
                    panel.alpha = 1f
                    panel.translationY = 0f
                    panel.visibility = if (panel === active) VISIBLE else GONE
                }
            } else {
                // Only a panel that was hidden starts from transparent and 8dp lower; an already
                // visible one animates from its current alpha back to 1.
                val wasHidden = active.visibility != VISIBLE
                active.visibility = VISIBLE
                if (wasHidden) {
                    active.alpha = 0f
                    active.translationY = resources.displayMetrics.density * 8f
                }
                // Only visible panels fade out, and they are set to GONE only if no newer
                // transition has started.
                for (panel in panels) if (panel !== active && panel.visibility == VISIBLE) panel.animate().alpha(0f).setDuration(180).withEndAction { if (token == animationToken) panel.visibility = GONE }.start()
                active.animate().alpha(1f).translationY(0f).setDuration(180).start()
            }
        }
        // Edit selection is cleared on every surface other than the EDIT page, including surfaces
        // that show no panel.
        if (surface !is ToolState || surface.page != EditAction.EDIT) {
            editPanel.selecting = false
            editPanel.invalidate()
            editPanel.hoverHelper.refresh()
        }
    }

    private fun dispatch(action: KeyboardAction) {
        listener?.invoke(action)
    }

    private companion object
}
