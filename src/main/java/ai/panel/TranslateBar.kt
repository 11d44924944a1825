/*
 * Builds and drives a translation panel for the keyboard: a header with the source and target
 * language pair, a translate button and a close button, a row showing the last translation, and a
 * status row with optional action buttons. Pressing translate reads the composing text through
 * prepareTranslation, startTranslation marks the bar as loading and launches convertAndSubmit on
 * the service scope, and that coroutine writes the translation over the composing text or offers a
 * submit button when it cannot. The mutable fields (status, detail, actions, loading) hold the
 * state, and updateHeader and updateFooter rebuild the child views from them, so a change shows
 * only after one of those calls. requestId works as a generation counter: reset and each new
 * request bump it, and a read or result that finds it changed is dropped. onMeasure decides on
 * each pass whether the header buttons sit beside the language row or below it.
 */
package ai.panel

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.RippleDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.ai.AccessGate
import app.ai.Err
import app.ai.Ok
import app.ime.BackupItem
import app.ime.Language
import app.ime.findLanguageOption
import cn.alsano.ime.R
import ime.session.ComposingEdit
import ime.session.KeyboardActions
import kotlin.math.max
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.ai.Lang
import app.ai.LanguageRegistry
import app.accessibility2.PopupMenu
import ime.bar.ActionKind
import ime.bar.KeyboardTheme
import app.bridge.AppUiHelpers

/** Translation bar: language pair, translate and close buttons, result row and status row. */
class TranslateBar(context: Context) : LinearLayout(context) {
    /**
     * The bound keyboard. While it is null, updateHeader, prepareTranslation, startTranslation and
     * loadDefaultLanguages return early, and async results are dropped once it no longer matches
     * the instance they started with.
     */
    var keyboard: KeyboardActions? = null
    /**
     * Set by startTranslation and cleared by reset or by convertAndSubmit when it handles a
     * current result. While it is set, prepareTranslation refuses and the translate button is
     * disabled.
     */
    var loading = false
    /**
     * Shown by updateFooter as the submit button. It is set only when a translation could not be
     * written over its source text.
     */
    var mainAction: DeferredSubmitAction? = null
    /**
     * Label and callback for the second status-row button, such as the privacy settings link or a
     * sign-in or membership offer.
     */
    var secondaryAction: Pair<String, () -> Unit>? = null
    /**
     * The running translation coroutine, cancelled by reset.
     */
    var job: Job? = null
    /** The source text of the translation under way, to be replaced by it. */
    var request: ComposingEdit? = null
    /**
     * Generation counter, bumped by reset and startTranslation. It is compared against captured
     * snapshots to discard stale work.
     */
    var requestId = 0L
    /**
     * A popup that is dismissed when the bar leaves the window.
     */
    var subscription: PopupMenu? = null
    /**
     * Read only when views are built, so a change takes effect on the next rebuild.
     */
    var colors = KeyboardTheme.LIGHT

    var sourceCode = DEFAULT_SOURCE
    var targetCode = FALLBACK_TARGET
    /**
     * updateFooter renders the status and updateHeader renders the detail. reset clears the detail
     * and extra text but leaves the status to the caller.
     */
    var statusText = ""
    var detailText = ""
    var extraText = ""
    /**
     * Pixels per dp. Every size below is a dp value times this, truncated to Int.
     */
    val density = resources.displayMetrics.density

    /**
     * Holds the language row, translate button and close frame. Their sizes and positions are set
     * in onMeasure, not at construction.
     */
    val headerFrame = FrameLayout(context)
    /**
     * Both arrows get their rotation in updateHeader.
     */
    val arrowStart = IndicatorView(context, ActionKind.COLLAPSE, 0)
    val arrowEnd = IndicatorView(context, ActionKind.COLLAPSE, 0)
    val languageRow = LinearLayout(context)
    val actionButton = Button(context)
    val detailRow = LinearLayout(context)
    val closeFrame = FrameLayout(context)
    val closeIcon = IndicatorView(context, ActionKind.CLOSE, 0)
    val statusRow = LinearLayout(context)

    init {
        orientation = VERTICAL

        languageRow.orientation = HORIZONTAL
        languageRow.gravity = Gravity.CENTER_VERTICAL
        languageRow.setPadding((12 * density).toInt(), (6 * density).toInt(), (10 * density).toInt(), (6 * density).toInt())
        languageRow.isFocusable = true
        languageRow.accessibilityDelegate = RoleAccessibilityDelegate(4)
        languageRow.setOnClickListener(ActionClickListener(this, 3, languageRow))
        headerFrame.addView(
            languageRow,
            FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        )

        actionButton.text = context.getString(R.string.translate_action_translate)
        actionButton.isAllCaps = false
        actionButton.textSize = 14f
        actionButton.minWidth = 0
        actionButton.minimumWidth = (64 * density).toInt()
        actionButton.minHeight = 0
        actionButton.minimumHeight = (48 * density).toInt()
        // When prepareTranslation yields a key, its composing text is translated into the current
        // target and written back into the same edit.
        actionButton.setOnClickListener {
            prepareTranslation()?.let { key -> startTranslation(key.edit.composingText, targetCode, key.edit) }
        }
        headerFrame.addView(
            actionButton,
            FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (48 * density).toInt())
        )

        closeFrame.contentDescription = context.getString(R.string.translate_close)
        closeFrame.isFocusable = true
        closeFrame.accessibilityDelegate = RoleAccessibilityDelegate(4)
        closeFrame.addView(closeIcon, FrameLayout.LayoutParams((20 * density).toInt(), (20 * density).toInt(), Gravity.CENTER))
        // Closing goes through the service, and nothing here resets the bar.
        closeFrame.setOnClickListener { keyboard?.service?.closePanel() }
        headerFrame.addView(closeFrame, FrameLayout.LayoutParams((48 * density).toInt(), (48 * density).toInt()))

        addView(headerFrame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        detailRow.orientation = VERTICAL
        detailRow.setPadding((12 * density).toInt(), 0, (12 * density).toInt(), (6 * density).toInt())
        addView(detailRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        statusRow.orientation = HORIZONTAL
        statusRow.gravity = Gravity.CENTER_VERTICAL
        statusRow.setPadding((12 * density).toInt(), 0, (12 * density).toInt(), (6 * density).toInt())
        addView(statusRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Picks [code] as target; if it equals the source, source and target swap. */
    private fun setTarget(code: String) {
        setLanguages(if (code == sourceCode) targetCode else sourceCode, code)
    }

    /**
     * Abandons any translation under way. Bumping requestId makes a pending convertAndSubmit, or a
     * prepareTranslation in the middle of its read, drop its result even if the cancel arrives too
     * late. It rebuilds no views and leaves statusText, mainAction and secondaryAction to the
     * caller.
     */
    fun reset() {
        requestId++
        job?.cancel()
        job = null
        request = null
        loading = false
        detailText = ""
        extraText = ""
    }

    /**
     * Status-row button. The 6dp top and bottom inset leaves a 36dp visible pill inside a 48dp
     * touch height, and the ripple uses the pressed fill.
     */
    fun createButton(text: String, action: () -> Unit): Button = Button(context).apply {
        this.text = text
        typeface = AppUiHelpers.typefaceFor(context, text)
        isAllCaps = false
        textSize = 13f
        minHeight = 0
        minimumHeight = (48 * density).toInt()
        minWidth = 0
        minimumWidth = 0
        setPadding((12 * density).toInt(), 0, (12 * density).toInt(), 0)
        stateListAnimator = null
        setTextColor(colors.candidateText)
        background = RippleDrawable(
            ColorStateList.valueOf(colors.keyFillPressed),
            InsetDrawable(
                createRoundedBackground(12f, colors.keyFillFunction),
                0,
                (6 * density).toInt(),
                0,
                (6 * density).toInt()
            ),
            null
        )
        setOnClickListener(ActionClickListener2(action, 3))
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, (48 * density).toInt()).apply {
            marginStart = (8 * density).toInt()
        }
    }

    /** Fills [layout] with one row per known language, marking [selectedCode] as selected. */
    fun buildLanguageList(layout: LinearLayout, selectedCode: String, onSelect: (Lang) -> Unit) {
        // Clearing first means repeated calls replace the rows rather than append to them.
        layout.removeAllViews()
        val defaultTypeface = keyboard?.defaultTypeface ?: Typeface.DEFAULT
        for (language in LanguageRegistry.supportedLanguages) {
            val label = AppUiHelpers.languageName(context, language.code)
            val selected = language.code == selectedCode
            val item = LinearLayout(context)
            item.gravity = Gravity.CENTER_VERTICAL
            item.minimumHeight = (48 * density).toInt()
            item.setPadding((10 * density).toInt(), (4 * density).toInt(), (8 * density).toInt(), (4 * density).toInt())
            item.background = RippleDrawable(
                ColorStateList.valueOf(colors.keyFillPressed),
                createRoundedBackground(10f, if (selected) colors.candidateSelectedFill else colors.keyFill),
                null
            )
            item.isFocusable = true
            item.contentDescription = label
            item.isSelected = selected
            item.accessibilityDelegate = RoleAccessibilityDelegate(5)
            // Text that containsMongolian accepts is drawn with VerticalTextView in the keyboard
            // typeface. Other text uses a single-line, end-ellipsized TextView, with the accent
            // colour when selected.
            val labelView: View = if (AiPanelView.containsMongolian(label)) {
                VerticalTextView(item.context, (32 * density).toInt()).apply {
                    setText(label, defaultTypeface, colors.candidateText, 13f)
                }
            } else {
                TextView(item.context).apply {
                    text = label
                    typeface = AppUiHelpers.typefaceFor(context, label)
                    textSize = 13f
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    setTextColor(if (selected) colors.keyFillAccent else colors.candidateText)
                }
            }
            item.addView(labelView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            val check = IndicatorView(item.context, ActionKind.CHECK, colors.keyFillAccent)
            // INVISIBLE rather than GONE keeps the 16dp slot, so the labels of selected and
            // unselected rows line up.
            check.visibility = if (selected) VISIBLE else INVISIBLE
            item.addView(check, LayoutParams((16 * density).toInt(), (16 * density).toInt()))
            // The row only reports the choice. Applying it and refreshing the list is left to
            // onSelect.
            item.setOnClickListener { onSelect(language) }
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            params.topMargin = (2 * density).toInt()
            layout.addView(item, params)
        }
    }

    /**
     * Dim hint text. Vertical text is centred inside a frame, while horizontal text is a centred
     * TextView.
     */
    fun createHintView(resId: Int): View {
        val text = context.getString(resId)
        if (AiPanelView.containsMongolian(text)) {
            val defaultTypeface = keyboard?.defaultTypeface ?: Typeface.DEFAULT
            val frame = FrameLayout(context)
            val verticalText = VerticalTextView(frame.context, (36 * density).toInt())
            verticalText.setText(text, defaultTypeface, colors.candidateTextDim, 12f)
            frame.addView(verticalText, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            return frame
        }
        return TextView(context).apply {
            this.text = text
            typeface = AppUiHelpers.typefaceFor(context, text)
            textSize = 12f
            gravity = Gravity.CENTER
            setTextColor(colors.candidateTextDim)
        }
    }

    /**
     * Builds a language name for the header. Horizontal labels stay on one line and are
     * ellipsized.
     */
    fun createLabelView(text: String): View {
        return if (AiPanelView.containsMongolian(text)) {
            VerticalTextView(context, (34 * density).toInt()).apply {
                setText(text, keyboard?.defaultTypeface ?: Typeface.DEFAULT, colors.candidateText, 13f)
                contentDescription = text
            }
        } else {
            TextView(context).apply {
                textSize = 14f
                this.text = text
                typeface = AppUiHelpers.typefaceFor(context, text)
                setTextColor(colors.candidateText)
                gravity = Gravity.CENTER_VERTICAL
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                includeFontPadding = false
            }
        }
    }

    /**
     * The radius is given in dp and scaled by density here.
     */
    fun createRoundedBackground(radius: Float, color: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.cornerRadius = radius * density
        drawable.setColor(color)
        return drawable
    }

    /**
     * Returns a key for the composition to translate, or null when the bar is unbound, loading,
     * privacy is not accepted, the state moved on during the read, or there is no composing text.
     * The privacy case replaces the status with a settings link and rebuilds the header. The
     * missing-text case only sets the status.
     */
    fun prepareTranslation(): EditKey? {
        val inputService = keyboard ?: return null
        if (loading) return null
        if (!inputService.service.graph.settings.privacyAccepted) {
            statusText = context.getString(R.string.translate_privacy_required)
            mainAction = null
            secondaryAction = Pair(
                context.getString(R.string.privacy_settings_connect),
                { inputService.service.openScreen("settings") }
            )
            updateHeader()
            return null
        }
        // Captured before the read, so a reset or a new request during it can be detected.
        val snapshot = requestId
        val ime = inputService.service
        val text = ime.startCompositionSession(false)
        // The bar may have been reset or rebound while the composition was read.
        if (keyboard !== inputService || snapshot != requestId) return null
        if (text == null) {
            setStatus(context.getString(R.string.translate_input_required))
            return null
        }
        return EditKey(this, inputService, snapshot, text)
    }

    /**
     * Rebuilds the language row and the detail row from the fields on every call, then the footer.
     * With empty detailText the button shows the translate label and the detail row is hidden.
     * After a translation the button reads retranslate and the result shows in up to 3 lines.
     */
    fun updateHeader() {
        if (keyboard == null) return
        val sourceDisplay = AppUiHelpers.languageName(context, sourceCode)
        val targetDisplay = AppUiHelpers.languageName(context, targetCode)
        languageRow.removeAllViews()
        val sourceLabel = createLabelView(AppUiHelpers.languageName(context, sourceCode))
        val targetLabel = createLabelView(AppUiHelpers.languageName(context, targetCode))
        val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
        // RTL turns the start arrow 180 degrees relative to LTR (90 versus 270), mirroring it. The
        // end arrow stays at 0.
        arrowStart.rotation = if (rtl) 90f else 270f
        arrowEnd.rotation = 0f
        languageRow.addView(sourceLabel, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        languageRow.addView(arrowStart, LayoutParams((14 * density).toInt(), (14 * density).toInt()).apply {
            marginStart = (5 * density).toInt()
            marginEnd = (5 * density).toInt()
        })
        languageRow.addView(targetLabel, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        languageRow.addView(arrowEnd, LayoutParams((14 * density).toInt(), (14 * density).toInt()).apply {
            marginStart = (6 * density).toInt()
        })
        languageRow.contentDescription = context.getString(R.string.translate_close_with_languages, sourceDisplay, targetDisplay)
        closeFrame.isEnabled = true
        // Translate is disabled while a request runs, but close stays enabled.
        actionButton.isEnabled = !loading
        actionButton.text = context.getString(
            if (detailText.isEmpty()) R.string.translate_action_translate else R.string.translate_action_retranslate
        )

        detailRow.removeAllViews()
        detailRow.visibility = if (detailText.isEmpty()) GONE else VISIBLE
        if (detailText.isNotEmpty()) {
            val detailView = if (AiPanelView.containsMongolian(detailText)) {
                VerticalTextView(context, (72 * density).toInt()).apply {
                    setText(detailText, keyboard?.defaultTypeface ?: Typeface.DEFAULT, colors.candidateText, 16f)
                }
            } else {
                TextView(context).apply {
                    text = detailText
                    typeface = AppUiHelpers.typefaceFor(context, detailText)
                    setTextColor(colors.candidateText)
                    textSize = 16f
                    maxLines = 3
                    ellipsize = TextUtils.TruncateAt.END
                }
            }
            detailRow.addView(detailView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        updateFooter()
    }

    /**
     * Hides the row and leaves it empty when there is neither status text nor a secondary action,
     * so a mainAction alone does not show it. Otherwise the status takes the remaining width,
     * followed by the submit button and then the secondary button.
     */
    fun updateFooter() {
        statusRow.removeAllViews()
        statusRow.visibility = if (statusText.isNotEmpty() || secondaryAction != null) VISIBLE else GONE
        if (statusRow.visibility == GONE) return

        val statusView = if (AiPanelView.containsMongolian(statusText)) {
            VerticalTextView(context, (42 * density).toInt()).apply {
                setText(statusText, keyboard?.defaultTypeface ?: Typeface.DEFAULT, colors.candidateTextDim, 13f)
            }
        } else {
            TextView(context).apply {
                text = statusText
                typeface = AppUiHelpers.typefaceFor(context, statusText)
                textSize = 13f
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(colors.candidateTextDim)
            }
        }
        statusRow.addView(statusView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        mainAction?.let { action ->
            statusRow.addView(createButton(context.getString(R.string.translate_submit), action))
        }
        secondaryAction?.let { action ->
            statusRow.addView(createButton(action.first, action.second))
        }
    }

    /**
     * The targetCode parameter is the language asked of the translator. target captures the bar's
     * current targetCode field and is passed on for the commit. The header is rebuilt in loading
     * state before requestId is bumped, and the new id travels with the coroutine, so a later
     * reset or request makes its result stale.
     */
    fun startTranslation(sourceText: String, targetCode: String, composition: ComposingEdit) {
        val inputService = keyboard ?: return
        val target = this.targetCode
        loading = true
        detailText = ""
        statusText = context.getString(R.string.translate_loading_detail)
        mainAction = null
        secondaryAction = null
        request = composition
        updateHeader()
        val id = ++requestId
        // Launched on the service's scope, and the Job is kept for reset to cancel.
        job = inputService.service.scope.launch {
            convertAndSubmit(inputService, sourceText, targetCode, target, id, composition)
        }
    }

    /**
     * Resets the bar and picks languages from the keyboard's current language and the saved
     * target. It rebuilds no views, so the new pair appears only after updateHeader.
     */
    fun loadDefaultLanguages() {
        val inputService = keyboard ?: return
        reset()
        statusText = ""
        mainAction = null
        secondaryAction = null
        val service = inputService.service
        // A current language missing from the registry falls back to DEFAULT_SOURCE.
        val source = LanguageRegistry.findLanguage(service.currentLanguage.code)?.code ?: DEFAULT_SOURCE
        sourceCode = source
        // A saved target is used only when Language.isKnownCode accepts it; otherwise
        // resolveTarget receives an empty string.
        val savedTarget = service.graph.settings.prefs.getString("translate_target", null)?.takeIf {
            Language.isKnownCode(it)
        }
        targetCode = resolveTarget(source, savedTarget.orEmpty())
    }

    /**
     * Does nothing when both codes are unchanged. Otherwise it clears the request and status,
     * saves the target, rebuilds the views and, only if the source changed, switches the keyboard
     * to the matching input mode.
     */
    fun setLanguages(source: String, target: String) {
        if (sourceCode == source && targetCode == target) return
        reset()
        statusText = ""
        mainAction = null
        secondaryAction = null
        val languageChanged = sourceCode != source
        sourceCode = source
        targetCode = target
        // The target is stored trimmed under translate_target, which loadDefaultLanguages reads
        // back.
        keyboard?.let { inputService ->
            inputService.service.graph.settings.prefs.edit()
                .putString("translate_target", target.trim())
                .apply()
        }
        updateHeader()
        if (languageChanged) {
            val inputService = keyboard ?: return
            // "en" maps straight to LATIN. Any other code that resolves to LATIN is ignored, and
            // an unknown code stops here without switching.
            val language = when (source) {
                "en" -> Language.LATIN
                else -> Language.findLanguageByCode(source)?.takeIf { it != Language.LATIN }
            } ?: return
            val service = inputService.service
            // There is no switch when the keyboard already uses that language, or when it is
            // neither LATIN nor in Language.all.
            if (language == service.currentLanguage) return
            if (language != Language.LATIN && language !in Language.all) return
            val settings = service.graph.settings
            service.switchMode(
                BackupItem.findLanguageOption(language, settings.getZhLayoutMode(), settings.mvfLatinKeyboard)
            )
        }
    }

    /**
     * Replaces the status and drops both action buttons, rebuilding only the footer.
     */
    fun setStatus(text: String) {
        statusText = text
        mainAction = null
        secondaryAction = null
        updateFooter()
    }

    /**
     * Dismisses the popup so it does not stay up after the bar leaves its window.
     */
    override fun onDetachedFromWindow() {
        subscription?.dismiss()
        super.onDetachedFromWindow()
    }

    /**
     * Sets the header children's layout params from the given width before the normal measure
     * pass. For example, at density 1 and 400px, a 90px button gives actionWidth 90. A 260px
     * language row then needs 260+90+68=418 > 400, so the header is stacked: language width 384,
     * buttons at rowHeight+4 and header height rowHeight+56. A 200px row needs 358, which fits,
     * giving language width 242 on one row.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val availableWidth = MeasureSpec.getSize(widthMeasureSpec)
        if (availableWidth > 0) {
            actionButton.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec((48 * density).toInt(), MeasureSpec.EXACTLY)
            )
            // Clamped to at least 76dp and at most half the width, but never below 76dp even on
            // narrow widths.
            val actionWidth = actionButton.measuredWidth.coerceIn(
                (76 * density).toInt(),
                max((76 * density).toInt(), availableWidth / 2)
            )
            // First measured without limits to learn the width it wants.
            languageRow.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            // When the language row does not fit beside the buttons, the buttons move below it.
            val stacked = languageRow.measuredWidth + actionWidth + (68 * density).toInt() > availableWidth
            val languageWidth = (if (stacked) availableWidth - (16 * density).toInt() else availableWidth - actionWidth - (68 * density).toInt())
            languageRow.measure(
                MeasureSpec.makeMeasureSpec(languageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            // The header row is at least 48dp tall, matching the buttons.
            val rowHeight = max((48 * density).toInt(), languageRow.measuredHeight)
            val closeTop = if (stacked) rowHeight + (4 * density).toInt() else (4 * density).toInt()

            languageRow.layoutParams = FrameLayout.LayoutParams(languageWidth, rowHeight, Gravity.START or Gravity.TOP).apply {
                marginStart = (8 * density).toInt()
                topMargin = (4 * density).toInt()
            }
            actionButton.layoutParams = FrameLayout.LayoutParams(actionWidth, (48 * density).toInt(), Gravity.END or Gravity.TOP).apply {
                // The 52dp end margin leaves room for the 48dp close frame and its 4dp margin.
                marginEnd = (52 * density).toInt()
                topMargin = closeTop
            }
            closeFrame.layoutParams = FrameLayout.LayoutParams((48 * density).toInt(), (48 * density).toInt(), Gravity.END or Gravity.TOP).apply {
                marginEnd = (4 * density).toInt()
                topMargin = closeTop
            }
            headerFrame.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                rowHeight + if (stacked) (56 * density).toInt() else (8 * density).toInt()
            )
        }
        // Runs after the params change, so this pass already measures with them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Translates [sourceText] into [targetCode] and writes the translation over the source text
     * ([composition], in [target]). A newer request or a reset ([id] no longer current) drops the
     * result. When the source text changed meanwhile, the translation waits for the submit
     * button; a refusal offers sign-in or membership.
     */
    suspend fun convertAndSubmit(inputService: KeyboardActions, sourceText: String, targetCode: String, target: String, id: Long, composition: ComposingEdit) {
        // The source language is the sourceCode field as read at this point, not a value captured
        // when the request started.
        val result = inputService.service.aiClient.translate(sourceText, sourceCode, targetCode)
        // After the suspend, a changed requestId or a rebound keyboard means the result belongs to
        // an abandoned request, and no state is touched.
        if (id != requestId || keyboard !== inputService) return
        loading = false
        job = null
        request = null
        when (result) {
            is Ok -> {
                // The value is cast to String, and it becomes the detail text in every Ok case.
                val text = result.value as String
                detailText = text
                statusText = when {
                    text.isBlank() -> context.getString(R.string.translate_empty)
                    // Both steps must succeed for the text to be committed. If the composition can
                    // no longer be finished or committed, the text is kept for the submit button
                    // instead.
                    composition.tryFinishComposing() && composition.commitText(text, target) -> context.getString(R.string.translate_done)
                    else -> {
                        mainAction = DeferredSubmitAction(this, inputService, text)
                        context.getString(R.string.translate_field_changed)
                    }
                }
            }
            is Err -> {
                statusText = result.message
                // An explicit recovery takes precedence. Otherwise 401 asks for sign-in, and 402
                // asks for membership when an account is signed in and for sign-in when not.
                val gate = result.recovery ?: when (result.code) {
                    401 -> AccessGate.LOGIN
                    402 -> if (inputService.service.graph.engine.accountStore.isLoggedIn) AccessGate.MEMBERSHIP else AccessGate.LOGIN
                    else -> null
                }
                secondaryAction = when (gate) {
                    AccessGate.LOGIN -> Pair(context.getString(R.string.ai_login), HintAction(this, 1))
                    AccessGate.MEMBERSHIP -> Pair(context.getString(R.string.ai_upgrade_membership), HintAction(this, 0))
                    null -> null
                }
            }
        }
        updateHeader()
    }

    /** Picks [code] as source; if it equals the target, source and target swap. */
    internal fun setSource(code: String) {
        setLanguages(code, if (code == targetCode) sourceCode else targetCode)
    }

    companion object {
        private const val DEFAULT_SOURCE = "zh"
        private const val FALLBACK_TARGET = "mvf"

        /**
         * Sets the target, then runs the callback held in refresh. If refresh has no callback yet,
         * it throws UninitializedPropertyAccessException after the target has already changed.
         */
        @JvmStatic
        fun applyTarget(view: TranslateBar, refresh: Ref.ObjectRef<() -> Unit>, code: String) {
            view.setTarget(code)
            val callback: (() -> Unit)? = refresh.element
            if (callback == null) {
                throw UninitializedPropertyAccessException("lateinit property refresh has not been initialized")
            }
            callback()
        }

        /** Keeps a saved target that differs from the source, otherwise falls back to the other default language. */
        fun resolveTarget(source: String, savedTarget: String): String = when {
            // ("zh", "") gives FALLBACK_TARGET, and (FALLBACK_TARGET, "") gives DEFAULT_SOURCE.
            // ("en", "en") gives FALLBACK_TARGET, because a saved target equal to the source is
            // ignored.
            savedTarget.isNotEmpty() && savedTarget != source -> savedTarget
            source == FALLBACK_TARGET -> DEFAULT_SOURCE
            else -> FALLBACK_TARGET
        }
    }
}
