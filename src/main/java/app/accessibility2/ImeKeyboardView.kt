/*
 * Stacks a set of overlay panels in one frame (emoji, clipboard, edit pad, phrases, candidate
 * list, unlearn confirmation, more grid, layout picker, symbol panel, encoding chooser and theme
 * picker) and shows at most one of them at a time. Every panel is added filling the frame and
 * hidden in init, which also wires the panels' callbacks to the listener cast to ImeController; a
 * callback whose listener is null does nothing. showSurface maps the current keyboard mode to a
 * panel and switches to it, either at once or with a fade guarded by animationToken. setSymbols,
 * setLayouts, setEncodings and showCandidate rebuild a panel's contents from data and a theme each
 * time they are called, and updateTopMargins together with symbolsTopInset decides how far each
 * panel sits below the top edge.
 */
package app.accessibility2

import ai.panel.ActionClickListener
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
import ai.panel.VerticalTextView
import app.engine.session.Candidate
import app.ime.BackupItem
import app.ime.MongolianEncodingMode
import ime.bar.KeyboardListener
import ime.bar.KeyboardTheme
import ime.session.AiMode
import ime.session.CandidatesState
import ime.session.DefaultSurface
import ime.session.EditAction
import ime.session.ImeController
import ime.session.KeyboardMode
import ime.session.ToolState
import ime.session.UnlearnConfirm
import ime.session.ViewRunnable

class ImeKeyboardView(context: Context) : FrameLayout(context) {

    val emojiPanel = EmojiPickerView(context)
    val clipboardPanel = ClipboardPanelView(context).apply { theme = KeyboardTheme.LIGHT; emptyForSearch = true; orientation = LinearLayout.VERTICAL; setPadding(dpToPx(10f), dpToPx(6f), dpToPx(10f), dpToPx(10f)) }
    val editPanel = EditPadView(context)
    val phrasePanel = EmojiPopupView(context).apply { palette = KeyboardTheme.LIGHT; orientation = LinearLayout.VERTICAL; setPadding(dpToPx(10f), dpToPx(6f), dpToPx(10f), dpToPx(10f)) }
    /** The "more" grid of actions. */
    internal val symbolsPanel = ScrollContainer(context, LinearLayout.VERTICAL)
    /** The layout picker. */
    internal val selectPanel = KeyboardScrollView(context)
    /** The symbol side panel. */
    internal val navigationPanel = SymbolPanel(context)
    /** The Mongolian encoding chooser. */
    internal val numpadPanel = ScrollContainer(context, LinearLayout.HORIZONTAL)
    /** The theme and skin picker. */
    internal val actionBarPanel = ActionBarPanel(context)
    internal val candidatesPanel = CandidateView(context)
    private val candidateRowPanel = CandidateRowPanel(context)
    /**
     * The order here is the order of addView in init, so later panels draw above earlier ones when
     * several are visible during a fade; init, updateTopMargins and showSurface all walk this same
     * list, so a panel left out of it is never added, sized or hidden.
     */
    internal val panels = listOf(emojiPanel, clipboardPanel, editPanel, phrasePanel, candidatesPanel, candidateRowPanel, symbolsPanel, selectPanel, navigationPanel, numpadPanel, actionBarPanel)
    /**
     * Incremented on every switch to a panel, animated or not; its value at that switch is handed
     * to the fade-out end actions of the panels being hidden.
     */
    var animationToken = 0
    @JvmField var listener: KeyboardListener? = null

    internal var symbolsTopInset = 0
        set(value) {
            // Negative insets clamp to zero, so -5 becomes 0; only the symbol panel's margin
            // follows this value, and updateTopMargins reads it again for that panel.
            field = value.coerceAtLeast(0)
            val params = navigationPanel.layoutParams as LayoutParams
            // Layout params are reassigned only when the margin differs, which spares a layout
            // pass when the same inset is set twice.
            if (params.topMargin != field) {
                params.topMargin = field
                navigationPanel.layoutParams = params
            }
        }

    init {
        for (panel in panels) {
            // The panels must be added before updateTopMargins runs, because it casts each panel's
            // layoutParams to FrameLayout params, which exist only once addView has set them.
            addView(panel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            panel.visibility = GONE
        }
        updateTopMargins(false)
        symbolsPanel.listener = { onMoreItem(it as ActionType) }
        selectPanel.onSelected = { (listener as ImeController?)?.switchLayout(it) }
        navigationPanel.onInsert = { text, _ -> (listener as ImeController?)?.commitPlainText(text) }
        navigationPanel.onBack = { (listener as ImeController?)?.showKeyboard() }
        // Backspace from the symbol panel is forwarded as a freshly built BACKSPACE key spec
        // together with the callback's own argument.
        navigationPanel.onBackspace = { (listener as ImeController?)?.handleBackspace(cn.alsano.ime.keyboard.model.KeySpec(cn.alsano.ime.keyboard.model.KeyType.BACKSPACE), it) }
        numpadPanel.listener = { onEncodingChosen(it as MongolianEncodingMode) }
        actionBarPanel.textHandler = { onThemeChosen(it) }
        actionBarPanel.kindHandler = { onSkinChosen(it) }
        candidateRowPanel.onPrimary = { (listener as ImeController?)?.unlearnCandidate() }
        candidateRowPanel.onSecondary = MenuAction(this, 1)
        candidatesPanel.onBack = MenuAction(this, 0)
    }

    fun setSymbols(items: List<MoreItem>, theme: KeyboardTheme) {
        val panel = symbolsPanel
        panel.setBackgroundColor(theme.background)
        val rows = panel.layout
        rows.removeAllViews()
        // Ten items, for example, give rows of 4, 4 and 2, and the last row is padded below with
        // two empty cells.
        for (row in items.chunked(4)) {
            val layout = LinearLayout(panel.context)
            layout.orientation = LinearLayout.HORIZONTAL
            val density = panel.density
            row.forEachIndexed { index, item ->
                val key = ActionButtonView(panel.context)
                key.data = item
                key.theme = theme
                key.contentDescription = item.label
                val ripple = ColorStateList.valueOf(theme.keyFillPressed)
                val shape = GradientDrawable()
                val keyDensity = key.density
                shape.cornerRadius = 12f * keyDensity
                shape.setColor(theme.keyFill)
                val selected = item.accent
                // Selected keys get a thicker accent outline; the stroke is at least 1px.
                val strokeWidth = ((if (selected) 1.5f else 0.65f) * keyDensity).toInt().coerceAtLeast(1)
                shape.setStroke(strokeWidth, if (selected) theme.keyFillAccent else theme.keyStroke)
                key.background = RippleDrawable(ripple, shape, null)
                key.invalidate()
                key.setOnClickListener(ActionClickListener(panel, 11, item))
                // Each tile is 78 dp tall and shares the row width by weight 1, with an 8 dp gap
                // before every tile after the first and 8 dp below each row.
                val params = LinearLayout.LayoutParams(0, (78f * density).toInt(), 1f)
                if (index > 0) {
                    params.marginStart = (8f * density).toInt()
                }
                params.bottomMargin = (8f * density).toInt()
                layout.addView(key, params)
            }
            // Pad short rows with empty cells so keys keep equal widths.
            repeat(4 - row.size) {
                val filler = View(panel.context)
                // A filler is 1 px tall but carries the same weight and start margin as a tile, so
                // a padded row's tiles stay as wide as a full row's.
                val params = LinearLayout.LayoutParams(0, 1, 1f)
                params.marginStart = (8f * density).toInt()
                layout.addView(filler, params)
            }
            rows.addView(layout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    fun updateTopMargins(wordListVisible: Boolean) {
        // 48 dp converted to pixels, for example 132 px at density 2.75.
        val top = (48 * resources.displayMetrics.density).toInt()
        for (panel in panels) {
            // The emoji panel, and the candidates panel while the word list is hidden, reach up to the top.
            val over = panel === emojiPanel || panel === candidatesPanel && !wordListVisible
            // The symbol panel always takes symbolsTopInset, the emoji panel always 0, the
            // candidates panel 0 only while the word list is hidden, and every other panel 48 dp.
            val margin = if (panel === navigationPanel) symbolsTopInset else if (!over) top else 0
            val params = panel.layoutParams as LayoutParams
            if (params.topMargin != margin) {
                params.topMargin = margin
                panel.layoutParams = params
            }
        }
    }

    fun showSurface(surface: KeyboardMode, theme: KeyboardTheme, animate: Boolean) {
        // CandidatesState shows the candidate list, UnlearnConfirm the confirmation panel and
        // ToolState the panel of its page; the default, AI and voice modes yield null, and in that
        // case this method leaves every panel's visibility and animation untouched.
        val active = when {
            surface is CandidatesState -> candidatesPanel
            surface is UnlearnConfirm -> candidateRowPanel
            surface is ToolState -> panelFor(surface.page)
            surface == DefaultSurface || surface is AiMode || surface == ime.session.VoiceSurface -> null
            else -> throw NoWhenBranchMatchedException()
        }
        if (active != null) {
            val token = ++animationToken
            // Running fades are cancelled first so an earlier transition's animation cannot keep
            // changing alpha after this switch.
            for (panel in panels) panel.animate().cancel()
            if (!animate) {
                for (panel in panels) {
                    // Alpha and offset are reset for every panel, so one caught halfway through a
                    // fade is shown fully opaque and in place.
                    panel.alpha = 1f
                    panel.translationY = 0f
                    panel.visibility = if (panel === active) VISIBLE else GONE
                }
            } else {
                val wasHidden = active.visibility != VISIBLE
                active.visibility = VISIBLE
                // Only a panel that was hidden starts from transparent and 8 dp lower (24 px at
                // density 3); one already visible animates on from its current alpha and offset.
                if (wasHidden) {
                    active.alpha = 0f
                    active.translationY = resources.displayMetrics.density * 8f
                }
                // Only visible panels fade out, and they are set to GONE, alpha and offset back at rest, only if no newer
                // transition has started.
                for (panel in panels) if (panel !== active && panel.visibility == VISIBLE) panel.animate().alpha(0f).setDuration(180).withEndAction(ViewRunnable(token, this, panel, active, 2)).start()
                // The incoming panel fades in and slides up over the same 180 ms as the outgoing
                // fades.
                active.animate().alpha(1f).translationY(0f).setDuration(180).start()
            }
        }
        // Leaving the edit page, or reaching any mode that is not that page, turns off the edit
        // pad's selecting state and redraws it together with its accessibility tree; this runs
        // even when no panel was switched.
        if (surface !is ToolState || surface.page != EditAction.EDIT) {
            editPanel.selecting = false
            editPanel.invalidate()
            editPanel.hoverHelper.invalidateRoot()
        }
    }

    /**
     * Has no state of its own: reads and writes go straight to the candidate list panel, as
     * textScale below does.
     */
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

    /**
     * Fills the panel shown for UnlearnConfirm with the candidate's word and its two buttons; the
     * panel's description is a string resource formatted with the word.
     */
    fun showCandidate(candidate: Candidate, pinyinMode: Boolean, typeface: Typeface?, theme: KeyboardTheme) {
        val panel = candidateRowPanel
        panel.candidate = candidate
        panel.setBackgroundColor(theme.background)
        val word = candidate.word
        panel.contentDescription = panel.context.getString(2131428239, word)
        val card = panel.card
        val density = panel.density
        val cardShape = GradientDrawable()
        // 16 dp corners are truncated to whole pixels first, so density 2.625 gives 42 px rather
        // than 42.0 from an unrounded product.
        cardShape.cornerRadius = (16f * density).toInt().toFloat()
        cardShape.setColor(theme.keyFill)
        cardShape.setStroke((1f * density).toInt(), theme.keyStroke)
        card.background = cardShape
        val wordContainer = panel.wordContainer
        // Cleared each time so repeated calls replace the word instead of stacking several.
        wordContainer.removeAllViews()
        val textColor = theme.keyText
        val wordView: View
        // In pinyin mode the word is drawn by VerticalTextView with an 88 dp extent, falling back
        // to the default typeface when none is given; otherwise a centred TextView shows at most
        // two lines, cut with an ellipsis.
        if (pinyinMode) {
            val vertical = VerticalTextView(panel.context, (88f * density).toInt())
            wordView = vertical
            vertical.setText(word, typeface ?: Typeface.DEFAULT, textColor, 20f)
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
        cancel.contentDescription = cancel.text
        // The confirm button differs from cancel only in using the on-accent text color and
        // passing true to buttonBackground; both buttons announce their own text.
        val confirm = panel.confirmButton
        confirm.text = confirm.context.getString(2131428238)
        confirm.textSize = 15f
        confirm.setTextColor(theme.keyTextOnAccent)
        confirm.background = panel.buttonBackground(theme, true)
        confirm.contentDescription = confirm.text
    }

    /**
     * The panel of a tool page. The page names come from two sources: the toolbar's more and
     * keyboard tools open ACTIONS and KEYBOARD, the more grid's theme and encoding items THEME and
     * ENCODING; SELECT and NAVIGATION name the layout picker and the symbol panel as well.
     */
    fun panelFor(page: EditAction): View = when (page) {
        EditAction.CLIPBOARD -> clipboardPanel
        EditAction.ACTIONS -> symbolsPanel
        EditAction.EMOJI -> emojiPanel
        EditAction.EDIT -> editPanel
        EditAction.PHRASE -> phrasePanel
        // Two pages share a panel here and on the next line, so opening either of them shows the
        // same view.
        EditAction.KEYBOARD, EditAction.SELECT -> selectPanel
        EditAction.SYMBOLS, EditAction.NAVIGATION -> navigationPanel
        EditAction.THEME -> actionBarPanel
        EditAction.ENCODING -> numpadPanel
    }

    /** A tile of the more grid. */
    private fun onMoreItem(action: ActionType) {
        // Without a listener the tap is dropped before the key sound plays.
        val controller = listener as ImeController? ?: return
        controller.playKeySound()
        controller.onMoreAction(action)
    }

    private fun onEncodingChosen(mode: MongolianEncodingMode) {
        val controller = listener as ImeController? ?: return
        // Preferences are written only when the mode actually changes, but the toolbar and the
        // panel are always refreshed.
        if (controller.graph.settings.getMongolianEncodingMode() != mode) {
            // The mode is stored by its enum name; apply() changes the in-memory preferences at
            // once and writes them to disk later.
            controller.graph.settings.prefs.edit().putString("mongolian_encoding_mode", mode.name).apply()
        }
        controller.refreshToolbar()
        controller.updateVisiblePanel()
    }

    private fun onSkinChosen(skin: String) {
        val controller = listener as ImeController? ?: return
        controller.playKeySound()
        // Only the preference is saved here; the settings watcher applies the new skin.
        controller.graph.settings.prefs.edit().putString("keyboard_skin", skin).apply()
    }

    private fun onThemeChosen(theme: String) {
        val controller = listener as ImeController? ?: return
        controller.playKeySound()
        // Stores the chosen theme under "theme" and, as for skins, triggers no refresh here.
        controller.graph.settings.prefs.edit().putString("theme", theme).apply()
    }

    /** Fills the layout picker with one preview card per layout. */
    fun setLayouts(cards: List<Card>, theme: KeyboardTheme) {
        val panel = selectPanel
        panel.setBackgroundColor(theme.background)
        val container = panel.container
        container.removeAllViews()
        val density = resources.displayMetrics.density
        // Cards go two to a row, each 112 dp tall (the preview's caption sits at 103 dp).
        for (row in cards.chunked(2)) {
            val line = LinearLayout(context)
            line.orientation = LinearLayout.HORIZONTAL
            row.forEachIndexed { index, card ->
                val view = KeyboardView(context, panel.layouts)
                view.colorScheme = theme
                view.inputLayout = card.choice
                // The caption joins the language label with a layout suffix, for example the
                // language label followed by " · " and the qwerty string for ZH_QWERTY, and the
                // plain label for layouts without a suffix.
                view.caption = context.getString(card.choice.language.labelRes()) + layoutSuffix(card.choice)
                // The selected card both shows its close mark and reports itself as selected.
                view.showClose = card.selected
                view.rows = previewRows(panel, card.choice)
                view.contentDescription = view.caption
                view.isSelected = card.selected
                view.accessibilityDelegate = ai.panel.RoleAccessibilityDelegate(5)
                view.setOnClickListener(ActionClickListener(panel, 9, card))
                val params = LinearLayout.LayoutParams(0, (112f * density).toInt(), 1f)
                if (index > 0) params.marginStart = (8f * density).toInt()
                params.bottomMargin = (8f * density).toInt()
                line.addView(view, params)
            }
            // An odd count leaves a single card in the last row (five cards give rows of 2, 2 and
            // 1), so a 1 px filler takes the second slot and keeps that card half width.
            if (row.size < 2) {
                val params = LinearLayout.LayoutParams(0, 1, 1f)
                params.marginStart = (8f * density).toInt()
                line.addView(View(context), params)
            }
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            container.addView(line, LinearLayout.LayoutParams(-1, -2))
        }
    }

    /** "(9 keys)" and the like for the layouts that share a language. */
    private fun layoutSuffix(item: BackupItem): String = when (item) {
        // Only these three layouts get a suffix; every other one returns an empty string, so its
        // caption is the language label alone.
        BackupItem.ZH_QWERTY -> " · " + context.getString(cn.alsano.ime.R.string.layout_qwerty)
        BackupItem.ZH_NINE -> " · " + context.getString(cn.alsano.ime.R.string.layout_nine)
        BackupItem.MVF_LATIN -> " · " + context.getString(cn.alsano.ime.R.string.layout_latin_letters)
        else -> ""
    }

    /** The labels of the first three rows of a layout's base layer, for its preview. */
    private fun previewRows(panel: KeyboardScrollView, item: BackupItem): List<List<String>> {
        // A load that throws or returns null, or a spec without its default layer, yields an empty
        // preview instead of failing the whole picker.
        val spec = runCatching { panel.layouts.loadKeyboard(item.layoutId) }.getOrNull() ?: return emptyList()
        val layer = spec.layers[spec.defaultLayer] ?: return emptyList()
        // At most three rows are kept, and only character keys in them, so a row of shift, letters
        // and backspace previews just its letters.
        return layer.rows.take(3).map { row -> row.keys.filter { it.type == cn.alsano.ime.keyboard.model.KeyType.CHAR }.map { it.getDisplayLabel() } }
    }

    /** Fills the encoding chooser with one row per encoding; the chosen one is marked. */
    fun setEncodings(choices: List<EncodingChoice>, selected: MongolianEncodingMode, theme: KeyboardTheme) {
        val panel = numpadPanel
        panel.setBackgroundColor(theme.background)
        val rows = panel.layout
        rows.removeAllViews()
        val density = panel.density
        for (choice in choices) {
            // Marking is by equality with selected, so if no choice matches, every row is drawn
            // unmarked.
            val checked = choice.mode == selected
            val row = android.widget.TextView(context)
            row.text = choice.label
            row.textSize = 16f
            row.gravity = android.view.Gravity.CENTER_VERTICAL
            row.setPadding((16f * density).toInt(), 0, (16f * density).toInt(), 0)
            row.setTextColor(if (checked) theme.keyFillAccent else theme.keyText)
            row.typeface = if (checked) android.graphics.Typeface.DEFAULT_BOLD else android.graphics.Typeface.DEFAULT
            val shape = GradientDrawable()
            shape.cornerRadius = 12f * density
            shape.setColor(theme.keyFill)
            // The outline uses the same rule as the more grid: 1.5 dp in the accent color for the
            // chosen row, 0.65 dp otherwise, never under 1 px.
            shape.setStroke(((if (checked) 1.5f else 0.65f) * density).toInt().coerceAtLeast(1), if (checked) theme.keyFillAccent else theme.keyStroke)
            row.background = RippleDrawable(ColorStateList.valueOf(theme.keyFillPressed), shape, null)
            androidx.core.view.ViewCompat.setAccessibilityDelegate(row, RadioButtonDelegate(0, checked))
            row.setOnClickListener(ActionClickListener(panel, 10, choice))
            // Each row spans the full width and is 52 dp tall with 8 dp below it.
            val params = LinearLayout.LayoutParams(-1, (52f * density).toInt())
            params.bottomMargin = (8f * density).toInt()
            rows.addView(row, params)
        }
    }

    private companion object
}
