/*
 * Builds and drives a keyboard voice-input panel: a top strip with dictate and translate toggles
 * and a return button, a row with settings and language selectors, a middle area that shows a
 * listening animation, transcript or error text, or a message card, and a large mic button at the
 * bottom. The init block builds the whole view tree once. applyTheme stores the host and rebuilds
 * theme-dependent drawables, then refresh reads the host's voiceFlow state, the enabled flag and
 * microphone permission to pick showMessage or showResultState. themeVersion is paired with
 * per-button state in view tags, so backgrounds are rebuilt only when that state or the theme
 * changes. lastTouchTime holds a deferred start request, which resumeIfStale either consumes or
 * drops.
 */
package ai.panel

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.RippleDrawable
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.ai.AccessGate
import app.bridge.AppUiHelpers
import app.ime.TibetanDialect
import ime.bar.ActionKind
import ime.bar.KeyboardTheme
import ime.session.KeyboardActions
import kotlinx.coroutines.launch

/**
 * Children are added in init in a fixed top-to-bottom order (topRow, actionRow, transcriptView,
 * micContainer) directly to this LinearLayout, which is why updateLayoutWeights can cast their
 * layoutParams to LinearLayout.LayoutParams.
 */
class VoiceToolbarView(context: Context): LinearLayout(context) {
    /**
     * Stays null until applyTheme runs; refresh, startDictation and requestMicPermission return
     * early, and pickTypeface falls back to the default typeface, while it is null.
     */
    var host: KeyboardActions? = null
    var theme = KeyboardTheme.LIGHT
    /**
     * Starts at 0 so the first applyTheme always builds the drawables, even when the theme equals
     * the LIGHT default; each later theme change increments it, which makes every cached tag key
     * stale.
     */
    var themeVersion = 0
    /**
     * An uptimeMillis timestamp of a deferred start request; 0 means none. startDictation, refresh
     * while busy, and resumeIfStale all clear it.
     */
    var lastTouchTime = 0L
    /**
     * Set by requestMicPermission and cleared by applyTheme and by refresh once permission is
     * granted; while set, the no-permission message gets a body text and the extra loginButton.
     */
    var hasPendingPrompt = false
    /**
     * The action for the message card's button; showMessage stores it and showResultState clears
     * it, so it only exists while a message is shown.
     */
    var pendingCallback: (() -> Unit)? = null
    /**
     * Every dp size is multiplied by this and truncated by toInt, so 0.5dp at density 1.5 gives 0;
     * hairlines therefore use maxOf(1, ...) to stay at least one pixel.
     */
    val density = resources.displayMetrics.density
    /**
     * Dismissed whenever the recognizer is busy, before a session starts, and when the view is
     * detached, so it never outlives the panel state it was opened from.
     */
    val languageMenu = ChoicePopup(context)

    val topRow: FrameLayout = FrameLayout(context)
    val divider: View = View(context)
    val modeRow: LinearLayout = LinearLayout(context).apply { orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; setPadding((2 * density).toInt(), 0, (2 * density).toInt(), 0) }
    val dictateButton: AutoSizeTextView = AutoSizeTextView(context)
    val translateButton: AutoSizeTextView = AutoSizeTextView(context)
    val keyboardReturnContainer: FrameLayout = FrameLayout(context)
    /**
     * Icons are created with colours from the initial LIGHT theme; applyTheme recolours them later
     * through update.
     */
    val keyboardReturnIcon: IndicatorView = IndicatorView(context, ActionKind.KEYBOARD_RETURN, theme.keyFillAccent)

    val actionRow: WeightedRowLayout = WeightedRowLayout(context)
    val settingsContainer: FrameLayout = FrameLayout(context)
    val settingsBackground: FrameLayout = FrameLayout(context)
    val settingsIcon: IndicatorView = IndicatorView(context, ActionKind.SETTINGS, theme.keyTextSecondary)
    val leftButton = ToolbarRow(this)
    val collapseIcon: IndicatorView = IndicatorView(context, ActionKind.COLLAPSE, theme.candidateTextDim)
    val rightButton = ToolbarRow(this)

    val waveform: LoadingDotsView = LoadingDotsView(context)
    val resultPanel: LinearLayout = LinearLayout(context).apply {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding((20 * density).toInt(), 0, (20 * density).toInt(), 0)
    }
    /**
     * Wraps the waveform and resultPanel; showResultState and showMessage toggle its expanded flag
     * and request a new layout only when that flag actually changes.
     */
    val transcriptView: ExpandableContainer = ExpandableContainer(context, waveform, resultPanel)
    val primaryText: ScriptAwareTextView = ScriptAwareTextView(this, 13f, 2, false, 64f)
    val secondaryText: ScriptAwareTextView = ScriptAwareTextView(this, 15f, 2, true, 96f)
    val smallButtonRow: LinearLayout = LinearLayout(context).apply { orientation = HORIZONTAL; gravity = Gravity.CENTER }
    val firstSmallButton: AutoSizeTextView = AutoSizeTextView(context)
    val secondSmallButton: AutoSizeTextView = AutoSizeTextView(context)
    val primaryLabel: ScriptAwareTextView = ScriptAwareTextView(this, 14f, 3, false, 72f)
    val secondaryLabel: ScriptAwareTextView = ScriptAwareTextView(this, 13f, 2, false, 56f)

    val bottomRow: LinearLayout = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }
    val retryButton: AutoSizeTextView = AutoSizeTextView(context)
    val loginButton: AutoSizeTextView = AutoSizeTextView(context)

    val micContainer: FrameLayout = FrameLayout(context)
    val micButton: LinearLayout = LinearLayout(context).apply { orientation = HORIZONTAL; gravity = Gravity.CENTER }
    val micIcon: IndicatorView = IndicatorView(context, ActionKind.VOICE, theme.keyTextOnAccent)
    val micLabel: AutoSizeTextView = AutoSizeTextView(context)

    /**
     * showResultState sets this to a NavigateAction for the login or membership gate, or to null
     * when no gate applies.
     */
    var onVoiceClick: (() -> Unit)? = null

    init {
        orientation = VERTICAL

        modeRow.apply {
            // Both mode buttons get the same size, accessibility and click wiring; each listener
            // carries its own CommitMode target, and weight 1 splits modeRow evenly between them.
            listOf(
                Pair(dictateButton, CommitMode.DICTATE),
                Pair(translateButton, CommitMode.TRANSLATE)
            ).forEach { (button, target) ->
                button.minimumWidth = (68 * density).toInt()
                button.setPaddingRelative((16 * density).toInt(), 0, (16 * density).toInt(), 0)
                button.isFocusable = true
                button.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
                button.accessibilityDelegate = RoleAccessibilityDelegate(5)
                button.setOnClickListener(ActionClickListener(this@VoiceToolbarView, 5, target))
                addView(button, LayoutParams(LayoutParams.WRAP_CONTENT, (48 * density).toInt(), 1f))
            }
        }
        // The 56dp start and end margins keep the centred mode toggles clear of the 48dp return
        // button placed at the end of topRow.
        topRow.addView(modeRow, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (36 * density).toInt(), Gravity.CENTER).apply { setMarginStart((56 * density).toInt()); setMarginEnd((56 * density).toInt()) })
        keyboardReturnContainer.apply {
            contentDescription = context.getString(2131427468)
            isFocusable = true
            accessibilityDelegate = RoleAccessibilityDelegate(4)
            setOnClickListener(ToolbarClickListener(this@VoiceToolbarView, 3))
            addView(keyboardReturnIcon, FrameLayout.LayoutParams((24 * density).toInt(), (24 * density).toInt(), Gravity.CENTER))
        }
        topRow.addView(keyboardReturnContainer, FrameLayout.LayoutParams((48 * density).toInt(), (48 * density).toInt(), Gravity.CENTER_VERTICAL or Gravity.END))
        // The divider sits at the bottom edge of topRow and is at least one pixel tall, whatever
        // the density.
        topRow.addView(divider, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, maxOf(1, (0.5f * density).toInt()), Gravity.BOTTOM))
        addView(topRow, LayoutParams(LayoutParams.MATCH_PARENT, (48 * density).toInt()))

        actionRow.apply {
            setPaddingRelative((12 * density).toInt(), 0, (12 * density).toInt(), 0)
            // Duplicating the parent's state lets this ripple background show the pressed state of
            // the clickable settingsContainer that wraps it.
            settingsBackground.isDuplicateParentStateEnabled = true
            settingsBackground.addView(settingsIcon, FrameLayout.LayoutParams((22 * density).toInt(), (22 * density).toInt(), Gravity.CENTER))
            settingsContainer.addView(settingsBackground, FrameLayout.LayoutParams((40 * density).toInt(), (40 * density).toInt(), Gravity.CENTER))
            settingsContainer.apply {
                contentDescription = context.getString(2131428264)
                isFocusable = true
                accessibilityDelegate = RoleAccessibilityDelegate(4)
                setOnClickListener(ToolbarClickListener(this@VoiceToolbarView, 4))
            }
            addView(settingsContainer, ViewGroup.MarginLayoutParams((48 * density).toInt(), (48 * density).toInt()))
            leftButton.root.setOnClickListener(ToolbarClickListener(this@VoiceToolbarView, 5))
            addView(leftButton.root, ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, (48 * density).toInt()).apply { setMarginStart((4 * density).toInt()) })
            expandedChildren.add(leftButton.root)
            // The chevron between the language buttons is decorative, so screen readers skip it.
            collapseIcon.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            addView(collapseIcon, ViewGroup.MarginLayoutParams((18 * density).toInt(), (18 * density).toInt()).apply { setMarginStart((6 * density).toInt()); setMarginEnd((6 * density).toInt()) })
            rightButton.root.setOnClickListener(ToolbarClickListener(this@VoiceToolbarView, 6))
            addView(rightButton.root, ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, (48 * density).toInt()))
            expandedChildren.add(rightButton.root)
        }
        addView(actionRow, LayoutParams(LayoutParams.MATCH_PARENT, (56 * density).toInt()))

        resultPanel.apply {
            // A polite live region makes screen readers announce the error or hint text that
            // showResultState writes here.
            primaryText.accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
            addView(primaryText, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            addView(secondaryText, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = (2 * density).toInt() })
            listOf(firstSmallButton, secondSmallButton).forEach {
                setupSmallButton(it)
                smallButtonRow.addView(it, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (36 * density).toInt()).apply { setMarginStart((4 * density).toInt()); setMarginEnd((4 * density).toInt()) })
            }
            firstSmallButton.setOnClickListener(ToolbarClickListener(this@VoiceToolbarView, 7))
            secondSmallButton.setOnClickListener(ToolbarClickListener(this@VoiceToolbarView, 8))
            addView(smallButtonRow, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = (8 * density).toInt() })
            addView(primaryLabel, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            addView(secondaryLabel, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = (6 * density).toInt() })
        }

        setupSmallButton(retryButton)
        retryButton.setOnClickListener(ToolbarClickListener(this@VoiceToolbarView, 0))
        bottomRow.addView(retryButton, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (40 * density).toInt()))
        setupSmallButton(loginButton)
        loginButton.setOnClickListener(ToolbarClickListener(this@VoiceToolbarView, 1))
        bottomRow.addView(loginButton, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (40 * density).toInt()).apply { setMarginStart((8 * density).toInt()) })
        // bottomRow sits below the labels inside resultPanel and is made visible only by
        // showMessage; showResultState hides it again.
        resultPanel.addView(bottomRow, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = (12 * density).toInt() })
        // Height 0 with weight 1 lets the transcript area take all remaining height at first;
        // updateLayoutWeights switches between this and wrap content later.
        addView(transcriptView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))

        micButton.apply {
            minimumWidth = (180 * density).toInt()
            setPaddingRelative((20 * density).toInt(), 0, (20 * density).toInt(), 0)
            isFocusable = true
            accessibilityDelegate = RoleAccessibilityDelegate(4)
            setOnClickListener(ToolbarClickListener(this@VoiceToolbarView, 2))
            addView(micIcon, LayoutParams((20 * density).toInt(), (20 * density).toInt()).apply { setMarginEnd((6 * density).toInt()) })
            addView(micLabel, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        micContainer.addView(micButton, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (48 * density).toInt(), Gravity.CENTER))
        // These 4dp and 14dp margins match the non-expanded values in updateLayoutWeights, so a
        // call with expandMic false finds nothing to change.
        addView(micContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = (4 * density).toInt(); bottomMargin = (14 * density).toInt() })
    }

    /**
     * Shared sizing and accessibility setup for the small action buttons in resultPanel and
     * bottomRow; click handlers are wired separately by each caller.
     */
    private fun setupSmallButton(button: AutoSizeTextView) {
        button.apply {
            minimumWidth = (88 * density).toInt()
            setPaddingRelative((18 * density).toInt(), 0, (18 * density).toInt(), 0)
            isFocusable = true
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
            accessibilityDelegate = RoleAccessibilityDelegate(4)
        }
    }

    /**
     * Always resets hasPendingPrompt and always ends with refresh, but rebuilds drawables only on
     * the first call or when the theme differs; calling it twice with the same theme just
     * refreshes the second time.
     */
    fun applyTheme(host: KeyboardActions, theme: KeyboardTheme) {
        this.host = host
        hasPendingPrompt = false
        if (themeVersion == 0 || theme != this.theme) {
            this.theme = theme
            // Bumping the version makes the next updateModeButton, updateActionButton and mic
            // update rebuild their backgrounds in the new colours.
            themeVersion++
            setBackgroundColor(theme.background)
            topRow.setBackgroundColor(theme.candidateBackground)
            divider.setBackgroundColor(theme.candidateDivider)
            modeRow.background = makeRoundDrawable(theme.background, 18f * density, null)
            // The null mask bounds the ripple to the inset rounded key, and the 5dp and 6dp insets
            // in the 48dp container leave a 38dp by 36dp visible key.
            keyboardReturnContainer.background = RippleDrawable(ColorStateList.valueOf(theme.keyFillFunctionPressed), null, InsetDrawable(makeRoundDrawable(theme.keyFillFunction, 8f * density, null), (5 * density).toInt(), (6 * density).toInt(), (5 * density).toInt(), (6 * density).toInt()))
            keyboardReturnIcon.update(ActionKind.KEYBOARD_RETURN, theme.keyFillAccent)
            settingsBackground.background = createRipple(GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(theme.keyFill); setStroke(maxOf(1, (0.5f * density).toInt()), theme.keyStroke) }, theme.keyFillPressed)
            settingsIcon.update(ActionKind.SETTINGS, theme.keyTextSecondary)
            listOf(leftButton, rightButton).forEach { button ->
                button.row.background = createRipple(makeRoundDrawable(theme.keyFill, 18f * density, theme.keyStroke), theme.keyFillPressed)
                button.indicator.update(ActionKind.COLLAPSE, theme.candidateTextDim)
            }
            collapseIcon.update(ActionKind.COLLAPSE, theme.candidateTextDim)
            // The chevron points along the reading direction; onRtlPropertiesChanged applies the
            // same rule when the direction changes later.
            collapseIcon.rotation = if (layoutDirection == LAYOUT_DIRECTION_RTL) 90f else 270f
            waveform.idleColor = theme.keyTextSecondary
            waveform.activeColor = theme.keyFillAccent
            waveform.invalidate()
        }
        refresh()
    }

    /**
     * Disabled buttons are dimmed to 45% alpha, and the spoken description combines both texts,
     * for example "Language: English".
     */
    fun updateSideButton(button: ToolbarRow, label: String, description: String, enabled: Boolean) {
        button.label.setText(label, theme.candidateText, 14f, false, pickTypeface(label))
        button.root.contentDescription = "$description: $label"
        button.root.isEnabled = enabled
        button.root.alpha = if (enabled) 1f else 0.45f
    }

    /**
     * Removes any background and padding from secondaryText; showResultState calls it before and
     * after setting the text.
     */
    fun resetSecondaryText() {
        secondaryText.background = null
        secondaryText.setPadding(0, 0, 0, 0)
    }

    /**
     * Text, colour, selection and enabled state are applied on every call, but the background is
     * rebuilt only when the tag key changes.
     */
    fun updateModeButton(button: AutoSizeTextView, label: String, selected: Boolean, enabled: Boolean) {
        button.setText(label, if (selected) theme.keyFillAccent else theme.candidateTextDim, 14f, selected, pickTypeface(label))
        button.contentDescription = label
        button.isSelected = selected
        button.isEnabled = enabled
        // The tag records the state the current background was built for.
        val key = Pair(selected, themeVersion)
        if (button.tag != key) {
            button.tag = key
            val radius = 16f * density
            val drawable = if (selected) {
                createRipple(makeRoundDrawable(theme.candidateSelectedFill, radius, theme.candidateDivider), theme.keyFillPressed)
            } else {
                RippleDrawable(ColorStateList.valueOf(theme.keyFillPressed), null, makeRoundDrawable(theme.keyFill, radius, null))
            }
            // The 8dp top and bottom inset makes the pill shorter than the button, while the whole
            // button height stays touchable.
            button.background = InsetDrawable(drawable, 0, (8f * density).toInt(), 0, (8f * density).toInt())
        }
    }

    /**
     * The tag key is cached the same way as in updateModeButton; accent switches both the text
     * colour and the fill between accent and function colours.
     */
    fun updateActionButton(button: AutoSizeTextView, label: String, accent: Boolean) {
        button.setText(label, if (accent) theme.keyTextOnAccent else theme.candidateText, 14f, false, pickTypeface(label))
        button.contentDescription = label
        val key = Pair(accent, themeVersion)
        if (button.tag != key) {
            button.tag = key
            button.background = if (accent) {
                createRipple(makeRoundDrawable(theme.keyFillAccent, 18f * density, null), theme.keyFillAccentPressed)
            } else {
                createRipple(makeRoundDrawable(theme.keyFillFunction, 18f * density, null), theme.keyFillFunctionPressed)
            }
        }
    }

    /**
     * With a null mask, the ripple is clipped to the content layer, so presses follow the rounded
     * shape passed in.
     */
    fun createRipple(content: android.graphics.drawable.Drawable?, color: Int): RippleDrawable {
        return RippleDrawable(ColorStateList.valueOf(color), content, null)
    }

    /**
     * When stroke is given, a hairline border of at least one pixel is drawn in that colour.
     */
    fun makeRoundDrawable(color: Int, radius: Float, stroke: Int?): GradientDrawable {
        return GradientDrawable().apply {
            cornerRadius = radius
            setColor(color)
            if (stroke != null) {
                setStroke(maxOf(1, (0.5f * density).toInt()), stroke)
            }
        }
    }

    // A deferred start request is dropped once it is older than 15 seconds.
    fun resumeIfStale() {
        // Example: a touch at 1000 ms read at 17000 ms is 16000 ms old, so it is cleared without
        // starting; read at 10000 ms while shown, it is cleared and dictation starts in the
        // current mode; while hidden within the window, it is kept for a later call.
        val touched = lastTouchTime
        if (touched == 0L) return
        val elapsed = SystemClock.uptimeMillis() - touched
        if (elapsed > 15_000L) {
            lastTouchTime = 0L
        } else if (isShown) {
            lastTouchTime = 0L
            startDictation(null)
        }
    }

    /**
     * Always refreshes the mode and language bars first, then picks the body view in priority
     * order: a busy session, then a disabled host, then missing permission, then the normal result
     * view.
     */
    fun refresh() {
        val host = this.host ?: return
        val voice = host.voiceFlow
        val service = host.service
        val hasPermission = ContextCompat.checkSelfPermission(service, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        if (hasPermission) hasPendingPrompt = false
        // Only the transitional states count as active; in IDLE and LISTENING the mode toggles
        // stay enabled.
        val active = voice.state == RecognizerState.STARTING || voice.state == RecognizerState.FINISHING || voice.state == RecognizerState.TRANSLATING || voice.state == RecognizerState.POLISHING
        // A running session closes the language menu and drops any deferred start request.
        if (voice.isBusy()) {
            languageMenu.dismiss()
            lastTouchTime = 0L
        }

        updateModeButton(dictateButton, context.getString(2131428259), voice.mode == CommitMode.DICTATE, !active)
        updateModeButton(translateButton, context.getString(2131427411), voice.mode == CommitMode.TRANSLATE, !active)
        modeRow.alpha = if (active) 0.45f else 1f

        val translating = voice.mode == CommitMode.TRANSLATE
        val canEditSource = !voice.isBusy()
        updateSideButton(leftButton, AppUiHelpers.dialectLabel(context, service.languageCode, service.graph.settings.getTibetanDialect()), context.getString(2131428256), canEditSource)
        // The target-language button and its chevron appear only in translate mode; the
        // source-language button is always shown.
        collapseIcon.visibility = if (translating) View.VISIBLE else View.GONE
        rightButton.root.visibility = if (translating) View.VISIBLE else View.GONE
        if (translating) {
            updateSideButton(rightButton, AppUiHelpers.languageName(context, service.translateLanguagePair), context.getString(2131427444), canEditSource)
        }

        // The busy check comes before the enabled and permission checks, so a running session
        // keeps showing its progress.
        if (voice.isBusy()) {
            showResultState(host, voice)
            return
        }
        if (!host.isEnabled) {
            showMessage(context.getString(2131427434), "", context.getString(2131427433), false, NavigateAction(host, 0))
            return
        }
        if (!hasPermission) {
            // Before the first prompt the body is empty; after requestMicPermission has asked, the
            // body gets extra text and a second button appears.
            val description = if (hasPendingPrompt) context.getString(2131427447) else ""
            showMessage(context.getString(2131427430), description, context.getString(2131427428), true) { requestMicPermission() }
            if (hasPendingPrompt) {
                updateActionButton(loginButton, context.getString(2131427427), false)
                loginButton.visibility = View.VISIBLE
            }
            return
        }
        showResultState(host, voice)
    }

    /**
     * Resets every part of the panel first, then sets expansion, the error card, texts, gate
     * buttons, layout weights and the mic button, so no state from showMessage carries over.
     */
    fun showResultState(host: KeyboardActions, voice: VoiceTranslateController) {
        val idle = voice.state == RecognizerState.IDLE
        val translating = voice.mode == CommitMode.TRANSLATE
        // Notices are treated as errors only when the recognizer is idle; during a session they
        // are ignored here.
        val error = if (idle) voice.notice else null

        val radius = 14f * density
        resultPanel.background = null
        resultPanel.setPadding((20 * density).toInt(), 0, (20 * density).toInt(), 0)
        resetSecondaryText()
        primaryLabel.setLabel(theme.candidateText, "")
        secondaryLabel.setLabel(theme.candidateTextDim, "")
        bottomRow.visibility = View.GONE
        retryButton.visibility = View.GONE
        loginButton.visibility = View.GONE
        pendingCallback = null

        // The transcript area expands only during a session with no error shown; the layout is
        // requested only when the flag flips.
        val shouldExpand = voice.isBusy() && error == null
        if (transcriptView.expanded != shouldExpand) {
            transcriptView.expanded = shouldExpand
            transcriptView.requestLayout()
        }

        resultPanel.background = if (error != null) {
            InsetDrawable(makeRoundDrawable(theme.previewBackground, radius, theme.keyStroke), (24 * density).toInt(), 0, (24 * density).toInt(), 0)
        } else null
        val panelPadding = if (error != null) (10 * density).toInt() else 0
        resultPanel.setPadding((32 * density).toInt(), panelPadding, (32 * density).toInt(), panelPadding)
        waveform.active = voice.state == RecognizerState.LISTENING
        // The error message takes priority; otherwise an idle translate session with blank
        // composing text shows a hint, and any other case clears the text.
        primaryText.setLabel(theme.candidateTextDim, when {
            error != null -> error.message
            idle && translating && voice.composingText.isBlank() -> context.getString(2131428269)
            else -> ""
        })
        // Restores the two-line limit on secondaryText, requesting a layout only if the limit was
        // different.
        secondaryText.textView.let { text ->
            if (text.maxLines != 2) {
                text.maxLines = 2
                text.requestLayout()
            }
        }
        secondaryText.setLabel(theme.candidateText, "")
        resetSecondaryText()

        // Without an explicit recovery, HTTP 401/402 decide whether login or membership is needed.
        val requiredGate = error?.recovery ?: when (error?.code) {
            401 -> AccessGate.LOGIN
            // Example: code 402 without a recovery gives MEMBERSHIP when the account store reports
            // a login and LOGIN otherwise; any other code gives no gate.
            402 -> if (host.service.graph.engine.accountStore.isLoggedIn) AccessGate.MEMBERSHIP else AccessGate.LOGIN
            else -> null
        }
        onVoiceClick = when (requiredGate) {
            AccessGate.LOGIN -> NavigateAction(host, 2)
            AccessGate.MEMBERSHIP -> NavigateAction(host, 1)
            null -> null
        }

        // Retry is offered only when no gate blocks the session and the controller reports that it
        // can finish; the row hides when neither button is shown.
        val canRetry = requiredGate == null && voice.canFinish()
        firstSmallButton.visibility = if (canRetry) View.VISIBLE else View.GONE
        secondSmallButton.visibility = if (requiredGate != null) View.VISIBLE else View.GONE
        smallButtonRow.visibility = if (canRetry || requiredGate != null) View.VISIBLE else View.GONE
        if (canRetry) updateActionButton(firstSmallButton, context.getString(2131427436), false)
        if (requiredGate != null) {
            // The login gate has its own label; a membership gate picks a voice-time label when
            // the error says so, and a general one otherwise.
            val label = when {
                requiredGate == AccessGate.LOGIN -> context.getString(2131427408)
                error?.needsVoiceTime == true -> context.getString(2131427384)
                else -> context.getString(2131427426)
            }
            updateActionButton(secondSmallButton, label, false)
        }

        // The mic area takes the spare height only in idle dictation with no error and no small
        // buttons; otherwise both areas wrap or follow busy.
        updateLayoutWeights(voice.isBusy(), idle && !translating && error == null && smallButtonRow.visibility == View.GONE)
        micContainer.visibility = View.VISIBLE
        val label = context.getString(
            when (voice.state.ordinal) {
                0 -> 2131428268
                1 -> 2131428267
                2 -> 2131428249
                3 -> 2131428263
                4 -> 2131427381
                5 -> 2131427448
                else -> throw NoWhenBranchMatchedException()
            }
        )
        // The mic is enabled only when idle or listening; the tag key rebuilds its background only
        // when that or the theme changes.
        val enabled = idle || voice.state == RecognizerState.LISTENING
        val iconColor = if (enabled) theme.keyTextOnAccent else theme.keyTextSecondary
        micLabel.setText(label, iconColor, 16f, true, pickTypeface(label))
        // The mic icon shows only while idle, and it is recoloured only then.
        micIcon.visibility = if (idle) View.VISIBLE else View.GONE
        if (idle) micIcon.update(ActionKind.VOICE, iconColor)
        micButton.contentDescription = label
        micButton.isEnabled = enabled
        val key = Pair(enabled, themeVersion)
        if (micButton.tag != key) {
            micButton.tag = key
            micButton.background = if (enabled) {
                createRipple(makeRoundDrawable(theme.keyFillAccent, 24f * density, null), theme.keyFillAccentPressed)
            } else {
                makeRoundDrawable(theme.keyFillFunction, 24f * density, null)
            }
        }
    }

    // Tibetan and Arabic-script text need the matching bundled typeface.
    fun pickTypeface(text: String): Typeface {
        // Scans the text in order and the first character inside either set of ranges decides;
        // text with an Arabic-script letter before any Tibetan one gets "ug", and text with no
        // such character gets the default.
        val host = this.host ?: return Typeface.DEFAULT
        for (char in text) {
            if (char.code in 0x0F00..0x0FFF) return host.getTypeface("bo")
            if (char.code in 0x0600..0x06FF || char.code in 0x0750..0x077F || char.code in 0x08A0..0x08FF || char.code in 0xFB50..0xFDFF || char.code in 0xFE70..0xFEFF) return host.getTypeface("ug")
        }
        return Typeface.DEFAULT
    }

    /**
     * Assigning layoutParams triggers a new layout, so each child is updated only when its height,
     * weight or margins differ from the wanted values.
     */
    fun updateLayoutWeights(expandTranscript: Boolean, expandMic: Boolean) {
        val transcriptParams = transcriptView.layoutParams as LayoutParams
        val transcriptHeight = if (expandTranscript) 0 else LayoutParams.WRAP_CONTENT
        val transcriptWeight = if (expandTranscript) 1f else 0f
        if (transcriptParams.height != transcriptHeight || transcriptParams.weight != transcriptWeight) {
            transcriptParams.height = transcriptHeight
            transcriptParams.weight = transcriptWeight
            transcriptView.layoutParams = transcriptParams
        }
        val micParams = micContainer.layoutParams as LayoutParams
        val micHeight = if (expandMic) 0 else LayoutParams.WRAP_CONTENT
        val micWeight = if (expandMic) 1f else 0f
        val micTop = if (expandMic) 0 else (4 * density).toInt()
        val micBottom = if (expandMic) 0 else (14 * density).toInt()
        if (micParams.height != micHeight || micParams.weight != micWeight || micParams.topMargin != micTop || micParams.bottomMargin != micBottom) {
            micParams.height = micHeight
            micParams.weight = micWeight
            micParams.topMargin = micTop
            micParams.bottomMargin = micBottom
            micContainer.layoutParams = micParams
        }
    }

    /**
     * Collapses the transcript and hides the mic, draws the bordered card, and uses retryButton in
     * bottomRow as the single action; the callback waits in pendingCallback.
     */
    fun showMessage(title: String, body: String, button: String, enabled: Boolean, callback: () -> Unit) {
        updateLayoutWeights(false, false)
        if (transcriptView.expanded) {
            transcriptView.expanded = false
            transcriptView.requestLayout()
        }
        val radius = 14f * density
        resultPanel.background = InsetDrawable(makeRoundDrawable(theme.previewBackground, radius, theme.keyStroke), (24 * density).toInt(), 0, (24 * density).toInt(), 0)
        resultPanel.setPadding((32 * density).toInt(), (12 * density).toInt(), (32 * density).toInt(), (12 * density).toInt())
        waveform.active = false
        primaryText.setLabel(theme.candidateTextDim, "")
        secondaryText.setLabel(theme.candidateText, "")
        smallButtonRow.visibility = View.GONE
        primaryLabel.setLabel(theme.candidateText, title)
        secondaryLabel.setLabel(theme.candidateTextDim, body)
        updateActionButton(retryButton, button, enabled)
        bottomRow.visibility = View.VISIBLE
        retryButton.visibility = View.VISIBLE
        loginButton.visibility = View.GONE
        pendingCallback = callback
        micContainer.visibility = View.GONE
    }

    /**
     * A null target keeps the current mode. The mode is switched before the enabled and permission
     * checks, so a blocked start still leaves the chosen mode selected when refresh shows the
     * message.
     */
    fun startDictation(target: CommitMode?) {
        val host = this.host ?: return
        val voice = host.voiceFlow
        lastTouchTime = 0L
        if (voice.isBusy()) {
            refresh()
            return
        }
        val next = target ?: voice.mode
        if (next != voice.mode) voice.setMode(next)
        if (!host.isEnabled || ContextCompat.checkSelfPermission(host.service, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            refresh()
            return
        }
        languageMenu.dismiss()
        // Only this path hands the start to the host; every blocked path ends in refresh instead.
        host.setVoiceMode(next)
    }

    /**
     * Asks the system for the microphone through the keyboard's permission activity; once it has
     * been asked, the message explains more. The panel shows the outcome.
     */
    fun requestMicPermission() {
        val host = this.host ?: return
        // Set before launching so the refresh after the request already shows the fuller message.
        hasPendingPrompt = true
        // refresh runs in the coroutine after the requestPermission call returns, so the panel
        // shows whether permission was granted.
        host.service.scope.launch {
            host.service.service.requestPermission(Manifest.permission.RECORD_AUDIO)
            refresh()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A pending deferred request is handled from a posted runnable, after attachment has
        // finished rather than during it.
        if (lastTouchTime != 0L) post(FlushRunnable(this, 0))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        languageMenu.dismiss()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Becoming visible again with a pending request posts the same kind of runnable, with a
        // different argument.
        if (visibility == View.VISIBLE && lastTouchTime != 0L) post(FlushRunnable(this, 1))
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        collapseIcon.rotation = if (layoutDirection == LAYOUT_DIRECTION_RTL) 90f else 270f
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The delegate is rebuilt after every layout from the four small buttons, so it sees their
        // current positions inside the transcript area.
        transcriptView.touchDelegate = ExpandedTouchDelegate(transcriptView, listOf(firstSmallButton, secondSmallButton, retryButton, loginButton))
    }

    // Uses a fixed 264dp height unless the parent demands an exact one.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example at density 2: an EXACTLY spec passes through unchanged, AT_MOST 300 gives
        // min(528, 300) = 300, and UNSPECIFIED gives the 528px preferred height.
        val measuredHeight = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            heightMeasureSpec
        } else {
            val preferredHeight = (264f * density).toInt()
            val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                minOf(preferredHeight, MeasureSpec.getSize(heightMeasureSpec))
            } else {
                preferredHeight
            }
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, measuredHeight)
    }

    companion object {
        const val INITIAL_MODE = 0

        /**
         * Saves the dialect only when one is given, always saves the language, and refreshes the
         * service's voice toolbar; it then clears any shown notice and refreshes the given
         * toolbar.
         */
        fun applyDialectSelection(host: KeyboardActions, toolbar: VoiceToolbarView, language: String, dialect: TibetanDialect?) {
            host.service.let { ime ->
                if (dialect != null) {
                    ime.graph.settings.prefs.edit().putString("tibetan_dialect", dialect.code).apply()
                }
                ime.graph.settings.saveVoiceLanguage(language)
                ime.voiceToolbar?.refresh()
            }
            host.voiceFlow.apply {
                if (notice != null) {
                    // The session is reset only when a commit is pending or a retry session
                    // exists; a plain notice is just cleared.
                    if (hasPendingCommit() || retrySession != null) reset()
                    notice = null
                    keepComposing = false
                    // notifyChanged runs only when a notice was actually cleared, so a selection
                    // with no notice leaves the controller untouched.
                    notifyChanged()
                }
            }
            toolbar.refresh()
        }
    }
}
