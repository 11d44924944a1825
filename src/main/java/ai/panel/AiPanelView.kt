/*
 * Builds the keyboard's AI panel as a vertical layout whose contentFrame is emptied and refilled
 * by rebuildContent from mutable state fields such as mode, loading, statusText, retryAction and
 * actionButton. In assistant mode it shows the selected text and a grid of AI actions, and
 * runAiAction builds prompts, launches a request on the service scope and commits the reply into
 * the editor. In photo mode it shows a recognition-language chip and camera or gallery tiles, and
 * startImport hands the work to the service's photo import. Every state change is followed by
 * rebuildContent to redraw, and requestId makes sure a reply can only update state if no newer
 * request or cancelRequest came after it. Text containing Mongolian characters is drawn as
 * vertical columns with VerticalTextView, while other text uses ordinary TextViews and Buttons.
 */
package ai.panel

import handlers.LanguagePickAction
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.RippleDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ai.AccessGate
import app.ai.AiAction
import app.ai.LanguageRegistry
import app.bridge.AppUiHelpers
import app.ime.Language
import app.network.ApiException
import ime.bar.ActionKind
import ime.bar.FontRegistry
import ime.bar.KeyboardTheme
import ime.session.ImeController
import ime.session.KeyboardActions
import app.support.InputSource
import cn.alsano.ime.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The panel keeps no view state between redraws; everything visible is rebuilt from the fields
 * below, so a field change shows only after the next rebuildContent.
 */
class AiPanelView(context: Context) : LinearLayout(context) {

    /**
     * Source of the service, languages, selected text and navigation actions; most methods return
     * early or fall back to defaults while it is null.
     */
    var session: KeyboardActions? = null
    /**
     * True while an AI request or photo import is being prepared; tiles and action views are built
     * disabled at half alpha, and the status area shows a spinner instead of text and buttons.
     */
    var loading = false
    /**
     * Shown as a Retry button under the status when not loading; runAiAction sets it to rerun the
     * same action, and an access or sign-in button clears it.
     */
    var retryAction: (() -> Unit)? = null
    /**
     * Label and click handler for an extra button under the status text, such as sign in or
     * upgrade membership.
     */
    var actionButton: Pair<String, () -> Unit>? = null
    /**
     * Set when the grant-camera button is tapped; while the permission is still missing, the next
     * rebuild adds the denied text and an open-settings button. It is cleared as soon as a rebuild
     * finds the permission granted.
     */
    var showPermissionHint = false
    var scope: Job? = null
    /**
     * Coroutine of the current AI request; it is cancelled when a newer request starts or in
     * cancelRequest.
     */
    var requestJob: Job? = null
    /**
     * Bumped for every request and every cancel, while each request coroutine keeps the value it
     * started with. Example: a request captures 3, cancelRequest raises the counter to 4, and the
     * late reply finds 3 != 4 and is dropped.
     */
    var requestId = 0L
    /**
     * Cancelled and cleared when the view leaves the window.
     */
    var detachJob: Job? = null
    /**
     * While loading outside photo mode, the status label shows the transcribing string instead of
     * statusText.
     */
    var isTranscribing = false
    /**
     * Both references are reset to null by every createStatusArea call, so they only ever point
     * into the most recently built status area.
     */
    var progressLabel: TextView? = null
    var photoHint: TextView? = null
    var theme: KeyboardTheme = KeyboardTheme.LIGHT
    /**
     * Chooses which of the two layouts rebuildContent builds.
     */
    var mode: InputMode = InputMode.ASSISTANT
    /**
     * Trimmed selected text last read from the session; when blank, the assistant layout shows a
     * hint card instead of a preview.
     */
    var inputText = ""
    var statusText = ""

    /**
     * Multiplier from dp to pixels; every size below is written as dp * density and truncated,
     * e.g. 12 dp at density 2.0 gives 24 px.
     */
    val density = resources.displayMetrics.density
    /**
     * rebuildContent removes and replaces all of this frame's children on every call.
     */
    val contentFrame = FrameLayout(context)
    /**
     * Opened from the language chip in photo mode and dismissed when the view is detached.
     */
    val choicePopup = ChoicePopup(context)

    init {
        orientation = LinearLayout.VERTICAL
        // rebuildContent fills this frame; it takes the panel's whole height.
        addView(contentFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * Resolves which access gate applies: an explicit gate wins; otherwise code 401 means sign in,
     * 402 depends on a stored token, and any other code gives no gate and clears actionButton. It
     * does not redraw, so the caller must call rebuildContent for the button to appear.
     */
    fun handleAccessError(code: Int, gate: AccessGate?) {
        var resolved = gate
        if (resolved == null) {
            resolved = when (code) {
                401 -> AccessGate.LOGIN
                402 -> {
                    val current = session
                    // With a stored sign-in a 402 asks for membership, otherwise for signing in.
                    if (current != null && current.service.graph.engine.accountStore.isLoggedIn) {
                        AccessGate.MEMBERSHIP
                    } else {
                        AccessGate.LOGIN
                    }
                }
                else -> null
            }
        }
        // Handlers read session when clicked, not when built, so a click after the session is gone
        // does nothing.
        val button: Pair<String, () -> Unit>? = when (resolved) {
            null -> null
            AccessGate.LOGIN -> Pair<String, () -> Unit>(
                context.getString(R.string.ai_login),
                { session?.openLogin() }
            )
            AccessGate.MEMBERSHIP -> Pair<String, () -> Unit>(
                context.getString(R.string.ai_upgrade_membership),
                { session?.openMembership() }
            )
        }
        actionButton = button
        // With an access button present the retry is dropped, so the status area offers only the
        // sign-in or upgrade button.
        if (button != null) {
            retryAction = null
        }
    }

    /**
     * Raising requestId first makes a reply that is already past its suspension point fail its id
     * check, even if cancel arrives too late to stop it. statusText is left unchanged and no
     * redraw happens here.
     */
    fun cancelRequest() {
        requestId++
        requestJob?.cancel()
        requestJob = null
        loading = false
    }

    /**
     * Card used behind text previews and hints: 12 dp corners and a 1 dp divider-coloured stroke;
     * at density 1.5 the stroke is 1.5 truncated to 1 px.
     */
    fun createCardBackground(): GradientDrawable {
        return GradientDrawable().apply {
            cornerRadius = 12f * density
            setColor(theme.previewBackground)
            setStroke((1f * density).toInt(), theme.candidateDivider)
        }
    }

    fun createRoundedBackground(color: Int): GradientDrawable {
        return GradientDrawable().apply {
            cornerRadius = 12f * density
            setColor(color)
        }
    }

    /**
     * Returns a full-width view with a 10 dp top margin that runs action on click. Mongolian
     * labels get a framed vertical text column with a ripple and a delegate so accessibility still
     * reports a button; every other label gets a plain Button.
     */
    fun createActionButton(text: String, backgroundColor: Int, textColor: Int, action: () -> Unit): View {
        if (containsMongolian(text)) {
            val layout = FrameLayout(context)
            layout.background = RippleDrawable(
                ColorStateList.valueOf(theme.keyFillPressed),
                createRoundedBackground(backgroundColor),
                null
            )
            layout.contentDescription = text
            layout.isFocusable = true
            layout.setAccessibilityDelegate(buttonAccessibilityDelegate())
            layout.setOnClickListener { action() }
            // The 44 dp text column is centred in a frame at least 52 dp tall, leaving about 4 dp
            // above and below.
            layout.minimumHeight = (52f * density).toInt()
            val height = (44f * density).toInt()
            val verticalText = VerticalTextView(layout.context, height)
            verticalText.setText(text, resolveTypeface("mvf"), textColor, 15f)
            layout.addView(verticalText, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, height, Gravity.CENTER))
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.topMargin = (10f * density).toInt()
            layout.layoutParams = params
            return layout
        }
        val button = Button(context)
        button.text = text
        // The font is chosen from the label's own characters, so mixed-script labels render with a
        // font that covers them.
        button.typeface = AppUiHelpers.typefaceFor(button.context, text)
        button.isAllCaps = false
        button.setTextColor(textColor)
        button.background = createRoundedBackground(backgroundColor)
        // Removes the platform button's press elevation animation so the flat rounded background
        // stays flat.
        button.stateListAnimator = null
        button.setOnClickListener { action() }
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.topMargin = (10f * density).toInt()
        button.layoutParams = params
        return button
    }

    /**
     * Characters are scanned in order and the first one that falls in any listed range decides the
     * script for the whole text; e.g. Arabic followed later by Mongolian yields ARABIC. Text with
     * none of them uses the default typeface.
     */
    fun createMultilineText(text: String, color: Int, maxHeight: Int, maxLines: Int, textSizeSp: Float): View {
        var script = ScriptType.OTHER
        for (ch in text) {
            // Same ranges as containsMongolian, so both checks agree on what counts as Mongolian.
            if (ch in '\u1800' until '\u18b0' || ch in '\ue234' until '\ue350') {
                script = ScriptType.MONGOLIAN
                break
            }
            if (ch in '\u0f00' until '\u1000') {
                script = ScriptType.TIBETAN
                break
            }
            if (ch in '\u0600' until '\u0700' || ch in '\u0750' until '\u0780' || ch in '\u08a0' until '\u0900') {
                script = ScriptType.ARABIC
                break
            }
        }
        // Mongolian text becomes a horizontally scrolling row of vertical columns maxHeight pixels
        // tall; maxLines is not applied in this branch and the text is drawn 2 sp larger.
        if (script == ScriptType.MONGOLIAN) {
            return HorizontalScrollView(context).apply {
                // Forced left-to-right so vertical columns keep their order and start at the left
                // even under a right-to-left locale.
                layoutDirection = View.LAYOUT_DIRECTION_LTR
                isHorizontalScrollBarEnabled = false
                background = createCardBackground()
                val mongolianView = VerticalTextView(context, maxHeight).apply {
                    layoutDirection = View.LAYOUT_DIRECTION_LTR
                    setText(text, resolveTypeface("mvf"), color, textSizeSp + 2f)
                }
                addView(mongolianView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            }
        }
        // Tibetan and Arabic-script text ask resolveTypeface for the "bo" and "ug" tags; all else
        // uses the default typeface.
        val typeface = when (script) {
            ScriptType.TIBETAN -> resolveTypeface("bo")
            ScriptType.ARABIC -> resolveTypeface("ug")
            else -> Typeface.DEFAULT
        }
        return TextView(context).apply {
            setText(text)
            setTextColor(color)
            setTextSize(textSizeSp)
            this.typeface = typeface
            includeFontPadding = false
            setLineSpacing(4f * density, 1.0f)
            // A positive maxLines gives a truncated preview ending in an ellipsis; 0 shows the
            // full text and lets the user select it.
            if (maxLines > 0) {
                this.maxLines = maxLines
                ellipsize = TextUtils.TruncateAt.END
            } else {
                setTextIsSelectable(true)
            }
            // Arabic-script text is laid out right to left and aligned to the end edge.
            if (script == ScriptType.ARABIC) {
                textDirection = View.TEXT_DIRECTION_RTL
                gravity = Gravity.END
            }
            val hPad = (12f * density).toInt()
            val vPad = (10f * density).toInt()
            setPadding(hPad, vPad, hPad, vPad)
            background = createCardBackground()
        }
    }

    /**
     * Vertical labels get a column height of 2.4 times the text size; e.g. 14 at density 2.0 gives
     * 67.2, truncated to 67 px.
     */
    fun createLabelView(text: String, color: Int, textSizeSp: Float): View {
        return if (containsMongolian(text)) {
            VerticalTextView(context, (2.4f * textSizeSp * density).toInt()).apply {
                setText(text, resolveTypeface("mvf"), color, textSizeSp)
            }
        } else {
            TextView(context).apply {
                setText(text)
                setTextColor(color)
                setTextSize(textSizeSp)
                gravity = Gravity.CENTER_VERTICAL
                includeFontPadding = false
            }
        }
    }

    /**
     * Builds a card at least 76 dp tall with an icon above a label. Enabled state and alpha are
     * taken from loading at build time, so the tile only changes after a rebuild.
     */
    fun createActionTile(icon: ActionKind, label: String, action: () -> Unit): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            minimumHeight = (76f * density).toInt()
            val padH = (10f * density).toInt()
            val padV = (8f * density).toInt()
            setPadding(padH, padV, padH, padV)

            background = RippleDrawable(
                ColorStateList.valueOf(theme.keyFillPressed),
                GradientDrawable().apply {
                    cornerRadius = 16f * density
                    setColor(theme.keyFill)
                    // The stroke is kept at one pixel or more: at density 1.0, 0.75 truncates to 0
                    // and maxOf lifts it to 1.
                    setStroke(
                        maxOf(1, (0.75f * density).toInt()),
                        theme.keyStroke
                    )
                },
                null
            )
            contentDescription = label
            isEnabled = !loading
            alpha = if (loading) 0.5f else 1.0f
            isFocusable = true
            setAccessibilityDelegate(buttonAccessibilityDelegate())
            setOnClickListener { action() }
            val iconSize = (28f * density).toInt()
            addView(
                IndicatorView(theme.keyFillAccent, icon, context),
                LinearLayout.LayoutParams(iconSize, iconSize)
            )
            addView(
                createLabelView(label, theme.candidateText, 14f),
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = (6f * density).toInt()
                }
            )
        }
    }

    /**
     * Tags are looked up as language codes, and unknown tags fall back to LATIN; without a session
     * no font registry is consulted and the default typeface is returned.
     */
    fun resolveTypeface(tag: String): Typeface {
        val current = session
        return if (current != null) {
            val lang = Language.findLanguageByCode(tag) ?: Language.LATIN
            FontRegistry.typefaceFor(current.service, lang)
        } else {
            Typeface.DEFAULT
        }
    }

    /** Returns true when the panel cannot go on because the user has to sign in first. */
    fun requireLogin(): Boolean {
        // Without a session it reports true but changes no state and draws nothing.
        val current = session ?: return true
        val graph = current.service.graph
        if (graph.engine.accountStore.isLoggedIn) {
            return false
        }
        // Sets a sign-in status with a sign-in button, drops any retry, and redraws at once, so
        // callers only need to stop.
        loading = false
        retryAction = null
        statusText = context.getString(R.string.ai_sign_in_required)
        val label = context.getString(R.string.ai_sign_in)
        actionButton = Pair<String, () -> Unit>(label, { current.openLogin() })
        rebuildContent()
        return true
    }

    /**
     * Replaces the whole content with a scrolling column built from the current fields. Any
     * pending fade on the frame is cancelled and alpha reset, so a rebuild during an animation is
     * shown fully opaque.
     */
    fun rebuildContent() {
        val frame = contentFrame
        frame.animate().cancel()
        frame.alpha = 1f
        frame.removeAllViews()
        val scroll = ScrollView(context)
        // Filling the viewport lets the column stretch to the frame's height, which is what lets
        // CENTER gravity centre the photo layout vertically.
        scroll.isFillViewport = true
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        val sidePadding = (14f * density).toInt()
        val gap = (8f * density).toInt()
        column.setPadding(sidePadding, gap, sidePadding, sidePadding)
        if (mode == InputMode.PHOTO) {
            column.gravity = Gravity.CENTER
        }
        scroll.addView(column)
        frame.addView(scroll, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        when (mode) {
            InputMode.PHOTO -> {
                val current = session
                // Without a session the chip falls back to the ZH language code.
                val languageCode = if (current != null) current.ocrLanguage else Language.ZH.code

                // Chip showing the recognition language; tapping it opens the language choice.
                val chip = FrameLayout(context)
                val chipHeight = (48f * density).toInt()
                chip.minimumHeight = chipHeight
                val chipLabel = chip.context.getString(R.string.ocr_language)
                // Spoken as the chip label followed by the language name, since the visible pill
                // may be vertical Mongolian text.
                chip.contentDescription = chipLabel + ": " + AppUiHelpers.languageName(chip.context, languageCode)
                chip.isEnabled = !loading
                chip.alpha = if (loading) 0.5f else 1.0f
                chip.isFocusable = true
                val pill = LinearLayout(chip.context)
                pill.orientation = LinearLayout.HORIZONTAL
                pill.gravity = Gravity.CENTER_VERTICAL
                pill.minimumWidth = (72f * density).toInt()
                val pillStart = (12f * density).toInt()
                pill.setPaddingRelative(pillStart, 0, (10f * density).toInt(), 0)
                // The chip receives the click, so the pill copies its pressed state to show its
                // ripple.
                pill.isDuplicateParentStateEnabled = true
                pill.background = RippleDrawable(
                    ColorStateList.valueOf(theme.keyFillPressed),
                    GradientDrawable().apply {
                        cornerRadius = 20f * density
                        setColor(theme.keyFill)
                        setStroke(maxOf(1, (0.75f * density).toInt()), theme.keyStroke)
                    },
                    null
                )
                val languageName = AppUiHelpers.languageName(pill.context, languageCode)
                val nameView: View
                if (containsMongolian(languageName)) {
                    val box = FrameLayout(context)
                    val boxHeight = (40f * density).toInt()
                    val verticalText = VerticalTextView(box.context, boxHeight)
                    verticalText.setText(languageName, resolveTypeface("mvf"), theme.candidateText, 14f)
                    box.addView(verticalText, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, boxHeight, Gravity.CENTER))
                    nameView = box
                } else {
                    val nameText = TextView(context)
                    nameText.text = languageName
                    nameText.typeface = AppUiHelpers.typefaceFor(nameText.context, languageName)
                    nameText.setTextColor(theme.candidateText)
                    nameText.textSize = 15f
                    nameText.gravity = Gravity.CENTER_VERTICAL
                    nameText.includeFontPadding = false
                    nameText.maxLines = 1
                    nameText.ellipsize = TextUtils.TruncateAt.END
                    nameView = nameText
                }
                val rowHeight = (40f * density).toInt()
                val nameParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, rowHeight)
                nameParams.gravity = Gravity.CENTER_VERTICAL
                pill.addView(nameView, nameParams)
                val arrow = IndicatorView(theme.candidateTextDim, ActionKind.COLLAPSE, context)
                val arrowSize = (16f * density).toInt()
                val arrowParams = LinearLayout.LayoutParams(arrowSize, arrowSize)
                arrowParams.marginStart = (6f * density).toInt()
                pill.addView(arrow, arrowParams)
                chip.addView(pill, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, rowHeight, Gravity.CENTER))
                // The language popup is anchored to the pill rather than to the full-width chip.
                chip.setOnClickListener { showOcrLanguages(pill) }
                val chipParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, chipHeight)
                chipParams.bottomMargin = gap
                column.addView(chip, chipParams)

                // Permission is checked on every rebuild; with no session the panel treats the
                // camera as unavailable.
                val cameraSession = session
                val hasCamera = if (cameraSession != null) {
                    ContextCompat.checkSelfPermission(cameraSession.service, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                } else {
                    false
                }
                // Once the permission is granted, the denied hint is turned off so a later loss of
                // permission starts without it.
                if (hasCamera) {
                    showPermissionHint = false
                }
                // Without camera permission only the gallery tile is offered, followed by the
                // status area, an explanation and a grant button.
                if (!hasCamera) {
                    val galleryTile = createActionTile(
                        ActionKind.GALLERY,
                        context.getString(R.string.photo_gallery),
                        { startImport(InputSource.GALLERY) }
                    )
                    val tileParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    tileParams.topMargin = (2f * density).toInt()
                    column.addView(galleryTile, tileParams)
                    column.addView(createStatusArea())
                    val explanation = context.getString(R.string.photo_camera_permission_hint)
                    // maxLines 0 shows the explanation in full and selectable.
                    column.addView(
                        createMultilineText(explanation, theme.candidateText, (140f * density).toInt(), 0, 14f),
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    )
                    val grantLabel = context.getString(R.string.photo_grant_camera)
                    column.addView(
                        createActionButton(grantLabel, theme.keyFillAccent, theme.keyTextOnAccent, {
                            showPermissionHint = true
                            session?.requestCameraPermission()
                        })
                    )
                    if (showPermissionHint) {
                        val deniedText = context.getString(R.string.photo_camera_denied)
                        val hint = createLabelView(deniedText, theme.candidateTextDim, 13f)
                        val hintPad = (4f * density).toInt()
                        hint.setPadding(hintPad, gap, hintPad, 0)
                        column.addView(hint)
                        val settingsLabel = context.getString(R.string.photo_open_settings)
                        column.addView(
                            createActionButton(settingsLabel, theme.keyFillFunction, theme.candidateText, {
                                session?.openAppSettings()
                            })
                        )
                    }
                } else {
                    // Camera and gallery tiles share the row equally through weight 1 with zero
                    // width; the 12 dp pillStart value is reused as the gap between them.
                    val tiles = LinearLayout(context)
                    tiles.orientation = LinearLayout.HORIZONTAL
                    val photoTile = createActionTile(
                        ActionKind.PHOTO,
                        context.getString(R.string.photo_camera),
                        { startImport(InputSource.CAMERA) }
                    )
                    val photoParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    photoParams.marginEnd = pillStart
                    tiles.addView(photoTile, photoParams)
                    val galleryLabel = context.getString(R.string.photo_gallery)
                    tiles.addView(
                        createActionTile(ActionKind.GALLERY, galleryLabel, { startImport(InputSource.GALLERY) }),
                        LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    )
                    val tilesParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    tilesParams.topMargin = (2f * density).toInt()
                    column.addView(tiles, tilesParams)
                    column.addView(createStatusArea())
                }
            }
            // Assistant layout: a tappable input card, rows of AI actions and the status area.
            InputMode.ASSISTANT -> {
                val inputArea = LinearLayout(context)
                inputArea.orientation = LinearLayout.VERTICAL
                inputArea.isClickable = true
                inputArea.isFocusable = true
                inputArea.contentDescription = inputArea.context.getString(R.string.ai_input_description)
                // A tap re-reads and trims the current selection and redraws, but only while a
                // session exists and nothing is loading.
                inputArea.setOnClickListener {
                    val current = session
                    if (current != null && !loading) {
                        inputText = current.selectedText.trim().toString()
                        rebuildContent()
                    }
                }
                // A blank input shows the hint card; whitespace-only text counts as blank.
                if (inputText.isBlank()) {
                    val hint = inputArea.context.getString(R.string.ai_input_hint)
                    if (containsMongolian(hint)) {
                        val box = FrameLayout(inputArea.context)
                        box.background = createCardBackground()
                        val hPad = (12f * density).toInt()
                        val vPad = (10f * density).toInt()
                        box.setPadding(hPad, vPad, hPad, vPad)
                        val boxHeight = (96f * density).toInt()
                        val verticalText = VerticalTextView(box.context, boxHeight)
                        verticalText.setText(hint, resolveTypeface("mvf"), theme.candidateTextDim, 14f)
                        box.addView(verticalText, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, boxHeight, Gravity.CENTER))
                        inputArea.addView(box, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                    } else {
                        val hintText = TextView(inputArea.context)
                        hintText.text = hint
                        hintText.setTextColor(theme.candidateTextDim)
                        hintText.textSize = 14f
                        val pad = (12f * density).toInt()
                        hintText.setPadding(pad, pad, pad, pad)
                        hintText.background = createCardBackground()
                        inputArea.addView(hintText, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                    }
                } else {
                    // The preview is cut to three lines, or to a 110 dp column height for
                    // Mongolian text.
                    val preview = createMultilineText(inputText, theme.candidateText, (110f * density).toInt(), 3, 15f)
                    // The same refresh is attached to the preview itself so tapping the visible
                    // text also re-reads the selection.
                    preview.setOnClickListener {
                        val current = session
                        if (current != null && !loading) {
                            inputText = current.selectedText.trim().toString()
                            rebuildContent()
                        }
                    }
                    inputArea.addView(preview, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                }
                column.addView(inputArea)

                // AI actions, three per row.
                val actions = AiAction.entries
                var rowStart = 0
                while (rowStart < actions.size) {
                    val row = LinearLayout(context)
                    row.orientation = LinearLayout.HORIZONTAL
                    val rowEnd = minOf(rowStart + 3, actions.size)
                    for (index in rowStart until rowEnd) {
                        val action = actions[index]
                        // The exhaustive when means every new AiAction needs a label here before
                        // the code compiles.
                        val label = when (action) {
                            AiAction.POLISH -> context.getString(R.string.ai_polish)
                            AiAction.FIX -> context.getString(R.string.ai_fix)
                            AiAction.CONTINUE -> context.getString(R.string.ai_continue)
                            AiAction.REWRITE -> context.getString(R.string.ai_rewrite)
                            AiAction.TRANSLATE -> context.getString(R.string.ai_translate)
                            AiAction.ANSWER -> context.getString(R.string.ai_answer)
                        }
                        val onAction = { runAiAction(action) }
                        val fill = createRoundedBackground(theme.keyFill)
                        val inset = (6f * density).toInt()
                        // The fill is inset 6 dp above and below, so a 48 dp cell shows a 36 dp
                        // pill with the ripple bound to it.
                        val insetFill = InsetDrawable(fill, 0, inset, 0, inset)
                        val actionView: View
                        // Mongolian labels get the same vertical-column treatment as
                        // createActionButton, keeping the button role for accessibility.
                        if (containsMongolian(label)) {
                            val box = FrameLayout(context)
                            box.minimumHeight = (48f * density).toInt()
                            box.background = RippleDrawable(ColorStateList.valueOf(theme.keyFillPressed), insetFill, null)
                            box.contentDescription = label
                            box.isEnabled = !loading
                            box.alpha = if (loading) 0.5f else 1.0f
                            box.isFocusable = true
                            box.setAccessibilityDelegate(buttonAccessibilityDelegate())
                            box.setOnClickListener { onAction() }
                            val boxHeight = (30f * density).toInt()
                            val verticalText = VerticalTextView(box.context, boxHeight)
                            verticalText.setText(label, resolveTypeface("mvf"), theme.candidateText, 14f)
                            box.addView(verticalText, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, boxHeight, Gravity.CENTER))
                            actionView = box
                        } else {
                            val labelText = TextView(context)
                            labelText.text = label
                            labelText.typeface = AppUiHelpers.typefaceFor(labelText.context, label)
                            labelText.gravity = Gravity.CENTER
                            labelText.textSize = 14f
                            labelText.minimumHeight = (48f * density).toInt()
                            val hPad = (12f * density).toInt()
                            val vPad = (5f * density).toInt()
                            labelText.setPadding(hPad, vPad, hPad, vPad)
                            // Like the tiles, enabled state and alpha come from loading at build
                            // time.
                            labelText.isEnabled = !loading
                            labelText.alpha = if (loading) 0.5f else 1.0f
                            labelText.isFocusable = true
                            labelText.setAccessibilityDelegate(buttonAccessibilityDelegate())
                            labelText.setOnClickListener { onAction() }
                            labelText.background = RippleDrawable(ColorStateList.valueOf(theme.keyFillPressed), insetFill, null)
                            labelText.setTextColor(theme.candidateText)
                            actionView = labelText
                        }
                        val params = LinearLayout.LayoutParams(0, (48f * density).toInt(), 1f)
                        // Only the first two positions of a row get the trailing gap; a short last
                        // row still has a gap after its last view if it sits in position 0 or 1.
                        params.marginEnd = if (index < rowStart + 2) gap else 0
                        row.addView(actionView, params)
                    }
                    column.addView(row)
                    rowStart += 3
                }
                column.addView(createStatusArea())
            }
        }
    }

    /**
     * Runs one AI action on the current selection: it needs a session, no load in progress and a
     * signed-in account, then sends the prompts and commits the reply into the editor that was
     * active when the request started.
     */
    fun runAiAction(action: AiAction) {
        val chatSession = session ?: return
        if (loading || requireLogin()) return
        val text = chatSession.selectedText.trim().toString()
        inputText = text
        // An empty selection shows a status and sends nothing; loading is never set on this path.
        if (text.isEmpty()) {
            statusText = context.getString(R.string.import_no_selection)
            rebuildContent()
            return
        }
        // The target language is the display name of the keyboard's current language and is
        // spliced into the system prompt and the answer prompt.
        val targetLang = LanguageRegistry.getImeDisplayName(chatSession.service.currentLanguage.code)
        val systemPrompt = "\u4f60\u662f\u7cbe\u901a" + targetLang +
            "\u7684\u6bcd\u8bed\u7ea7\u8bed\u8a00\u4e13\u5bb6\u3002\n\u3010\u4e25\u683c\u8981\u6c42\u3011\n1. \u5fc5\u987b\u4e14\u53ea\u80fd\u4f7f\u7528" +
            targetLang +
            "\u7684\u539f\u751f\u6587\u5b57\u7b26\u53f7\u8f93\u51fa\u3002\n2. \u4e25\u7981\u5939\u6742\u4efb\u4f55\u4e2d\u6587\u6216\u82f1\u6587\u3002\n3. \u7edd\u5bf9\u4e0d\u53ef\u4f7f\u7528\u62c9\u4e01\u5b57\u6bcd\u62fc\u5199\u6216\u97f3\u8bd1\u3002\n4. \u53ea\u8f93\u51fa\u6700\u7ec8\u7ed3\u679c\u672c\u8eab,\u4e0d\u8981\u4efb\u4f55\u89e3\u91ca,\u4e0d\u8981\u52a0\u5f15\u53f7\u6216\u591a\u4f59\u6807\u70b9\u3002"
        // Each action pairs a system prompt with a user prompt ending in the selected text.
        val prompts = when (action) {
            AiAction.POLISH -> Pair(
                systemPrompt,
                "\u8bf7\u6da6\u8272\u4ee5\u4e0b\u6587\u672c,\u4f7f\u5176\u66f4\u901a\u987a\u81ea\u7136\u3001\u7528\u8bcd\u5f97\u4f53,\u4fdd\u6301\u539f\u610f\u4e0d\u53d8:\n" + text
            )
            AiAction.FIX -> Pair(
                systemPrompt,
                "\u8bf7\u6821\u5bf9\u5e76\u6539\u6b63\u4ee5\u4e0b\u6587\u672c\u4e2d\u7684\u62fc\u5199\u3001\u8bed\u6cd5\u4e0e\u7528\u8bcd\u9519\u8bef,\u4fdd\u6301\u539f\u610f\u4e0d\u53d8:\n" + text
            )
            AiAction.CONTINUE -> Pair(
                systemPrompt,
                "\u8bf7\u627f\u63a5\u4ee5\u4e0b\u6587\u672c\u81ea\u7136\u7eed\u5199\u4e00\u5230\u4e24\u53e5\u8bdd,\u4fdd\u6301\u98ce\u683c\u4e0e\u8bed\u5883\u4e00\u81f4,\u53ea\u8f93\u51fa\u7eed\u5199\u7684\u5185\u5bb9(\u4e0d\u91cd\u590d\u539f\u6587):\n" + text
            )
            AiAction.REWRITE -> Pair(
                systemPrompt,
                "\u8bf7\u5728\u4fdd\u6301\u539f\u610f\u7684\u524d\u63d0\u4e0b,\u6362\u4e00\u79cd\u8868\u8fbe\u65b9\u5f0f\u6539\u5199\u4ee5\u4e0b\u6587\u672c:\n" + text
            )
            // Translation uses its own fixed system prompt that does not depend on the target
            // language, and sends the selected text alone as the user message.
            AiAction.TRANSLATE -> Pair(
                "\u4f60\u662f\u4e13\u4e1a\u7ffb\u8bd1\u3002\u628a\u7528\u6237\u63d0\u4f9b\u7684\u6587\u672c\u7ffb\u8bd1\u6210\u4e2d\u6587,\u53ea\u8f93\u51fa\u8bd1\u6587\u672c\u8eab,\u4e0d\u8981\u89e3\u91ca\u3001\u4e0d\u8981\u52a0\u5f15\u53f7\u3002",
                text
            )
            AiAction.ANSWER -> Pair(
                systemPrompt,
                "\u8bf7\u7528" + targetLang + "\u7b80\u6d01\u56de\u7b54\u4ee5\u4e0b\u95ee\u9898:\n" + text
            )
        }
        val system = prompts.first
        val user = prompts.second
        val generating = context.getString(R.string.ai_generating)
        // The panel is redrawn in its loading state before the request starts, so actions are
        // disabled during the request.
        loading = true
        statusText = generating
        rebuildContent()
        // The retry re-runs the whole action, so it reads the selection again rather than reusing
        // text.
        retryAction = { runAiAction(action) }
        actionButton = null
        val request: suspend (KeyboardActions) -> String = { it.askAi(system, user) }
        val active = session ?: return
        val service = active.service
        // Result delivery needs the current editor; without one the request is not sent.
        var commit: ((String) -> Unit)? = null
        // Field info, a text snapshot, the language and the engine are captured now, so the reply
        // is committed against the editor state of the moment the request began.
        val connection = service.service.currentInputConnection
        if (connection != null) {
            val editorInfo = service.service.currentInputEditorInfo
            if (editorInfo != null) {
                val field = ImeController.editorKeyOf(editorInfo)
                val textState = service.snapshotText(connection)
                val language = service.currentLanguage
                commit = { reply -> service.commitReply(connection, field, textState, language, reply) }
            }
        }
        val deliver = commit
        // Without an input connection or editor info, loading is undone and the no-selection
        // status is shown.
        if (deliver == null) {
            loading = false
            statusText = context.getString(R.string.import_no_selection)
            rebuildContent()
        } else {
            // The new id is taken and any older request is cancelled before the new coroutine
            // starts, so at most one request job is kept.
            requestId += 1
            val id = requestId
            requestJob?.cancel()
            requestJob = service.scope.launch {
                try {
                    val reply = request(active)
                    // A newer request or a cancel has bumped the id; the stale reply is dropped
                    // without touching state or redrawing.
                    if (requestId != id) return@launch
                    loading = false
                    statusText = ""
                    deliver(reply)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    if (requestId != id) return@launch
                    loading = false
                    statusText = e.message ?: ""
                    // A refusal of the server offers sign-in or membership instead of the retry.
                    if (e is ApiException) handleAccessError(e.code, null)
                }
                // Reached after a delivered reply or a shown error, never after a stale return or
                // cancellation.
                rebuildContent()
            }
        }
    }

    /**
     * Starts a photo import from the camera or gallery after the loading, session and sign-in
     * checks. Without camera permission it only redraws, which shows the permission controls
     * instead of importing.
     */
    fun startImport(source: InputSource) {
        if (loading) return
        val chatSession = session ?: return
        if (requireLogin()) return
        val service = chatSession.service
        if (source == InputSource.CAMERA &&
            ContextCompat.checkSelfPermission(service, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        ) {
            rebuildContent()
            return
        }
        val preparing = context.getString(R.string.photo_preparing)
        // The panel shows the preparing state before the import work is set up.
        loading = true
        statusText = preparing
        rebuildContent()
        val state = service.importState
        // An import that is still in progress is left running.
        if (state == null || !state.inProgress) {
            val running = service.importJob
            if (running != null && running.isActive) {
                service.importJob?.cancel()
                service.importJob = null
            }
            service.importState?.results?.close(null)
            service.importState = null
            val ime = service.service
            val connection = ime.currentInputConnection
            if (connection != null) {
                val editorInfo = ime.currentInputEditorInfo
                if (editorInfo != null) {
                    // An OCR language code that Language does not recognise launches nothing.
                    val language = Language.findLanguageByCode(chatSession.ocrLanguage)
                    if (language != null) {
                        // The import state captures the field info and a text snapshot of the
                        // current editor, as the AI request does.
                        val importState = PhotoImportState(
                            ImeController.editorKeyOf(editorInfo),
                            service.snapshotText(connection)
                        )
                        importState.statusText = service.getLocalizedString(R.string.photo_preparing)
                        service.importState = importState
                        // The previous result is cleared before the new job is stored and
                        // launched.
                        service.importResult = null
                        service.importJob = service.scope.launch {
                            service.runPhotoImport(source, importState, language)
                        }
                    }
                }
            }
            if (service.importState == null) {
                loading = false
                rebuildContent()
            }
        }
    }

    /**
     * Builds the status block from loading, statusText, retryAction and actionButton. Both
     * text-view references are cleared first and set only if a matching TextView is built.
     */
    fun createStatusArea(): LinearLayout {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val topMargin = (10f * density).toInt()
        params.topMargin = topMargin
        layout.layoutParams = params
        photoHint = null
        progressLabel = null
        // While loading, a 20 dp indeterminate spinner is shown; its description falls back to the
        // generating string when statusText is blank.
        if (loading) {
            val row = LinearLayout(layout.context)
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER_VERTICAL
            row.setPadding((4f * density).toInt(), (8f * density).toInt(), 0, 0)
            val bar = ProgressBar(row.context)
            bar.isIndeterminate = true
            var description = statusText
            if (description.isBlank()) {
                description = bar.context.getString(R.string.ai_generating)
            }
            bar.contentDescription = description
            val barSize = (20f * density).toInt()
            row.addView(bar, LinearLayout.LayoutParams(barSize, barSize))
            // Photo mode shows only the spinner; other modes add a text label, which is the
            // transcribing string whenever isTranscribing is set.
            if (mode != InputMode.PHOTO) {
                val text: String
                if (isTranscribing) {
                    text = row.context.getString(R.string.ai_transcribing)
                } else {
                    var status = statusText
                    if (status.isBlank()) {
                        status = row.context.getString(R.string.ai_generating)
                    }
                    text = status
                }
                val label = createLabelView(text, theme.candidateTextDim, 13f)
                // The 10 dp top margin value is reused as the label's start padding to space it
                // from the spinner.
                label.setPadding(topMargin, 0, 0, 0)
                // Stays null when the label is not a TextView, such as a vertical Mongolian label.
                progressLabel = label as? TextView
                row.addView(label)
            }
            layout.addView(row)
        } else {
            // In photo mode a plain status without any button is not shown here.
            val showStatus = !(mode == InputMode.PHOTO && retryAction == null && actionButton == null)
            // Example: in photo mode, a status with no retry and no button shows nothing; setting
            // actionButton shows the text and the button.
            if (!statusText.isBlank() && showStatus) {
                val label = createLabelView(statusText, theme.candidateTextDim, 13f)
                label.setPadding((4f * density).toInt(), (6f * density).toInt(), 0, 0)
                if (mode == InputMode.PHOTO) {
                    photoHint = label as? TextView
                }
                layout.addView(label)
                // The retry button is added before the action button when both are set.
                val retry = retryAction
                if (retry != null) {
                    val retryLabel = layout.context.getString(R.string.ai_retry)
                    layout.addView(createActionButton(retryLabel, theme.keyFillFunction, theme.candidateText, { retry() }))
                }
                val button = actionButton
                if (button != null) {
                    val buttonLabel = button.first
                    val onClick = button.second
                    layout.addView(createActionButton(buttonLabel, theme.keyFillFunction, theme.candidateText, { onClick() }))
                }
            }
        }
        return layout
    }

    /**
     * The recognition language's choices (photo mode): every language, the current one checked;
     * a choice is stored as the OCR language and the panel redraws.
     */
    fun showOcrLanguages(anchor: View) {
        val currentSession = session ?: return
        // Clicks are ignored while the panel is loading, so the picker never opens during a
        // request.
        if (loading) return
        val curLang = currentSession.ocrLanguage
        val choices = Language.all.map { language ->
            val displayName = AppUiHelpers.languageName(context, language.code)
            MenuOption(LanguagePickAction(currentSession, language, this, 14), displayName, curLang == language.code)
        }
        // The picker's typeface comes from the "mvf" language, not from the current language.
        val typeface = FontRegistry.typefaceFor(currentSession.service, Language.MVF)
        choicePopup.show(anchor, theme, choices, typeface)
    }

    /**
     * Leaving the window dismisses the popup and cancels the request; cancelRequest bumps
     * requestId, so a reply that still arrives is ignored.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        choicePopup.dismiss()
        cancelRequest()
        detachJob?.cancel()
        detachJob = null
    }

    /** Makes a clickable container read as a button to accessibility services. */
    private fun buttonAccessibilityDelegate(): View.AccessibilityDelegate {
        return object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = Button::class.java.name
            }
        }
    }

    companion object {
        /** Whether the text has a character of the Mongolian block or of the private-use range U+E234..U+E34F. */
        @JvmStatic
        fun containsMongolian(text: String): Boolean {
            // Stops at the first matching character; an empty string returns false.
            for (ch in text) {
                if (ch in '\u1800' until '\u18b0' || ch in '\ue234' until '\ue350') {
                    return true
                }
            }
            return false
        }
    }
}
