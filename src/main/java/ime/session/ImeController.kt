package ime.session

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.os.SystemClock
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import ai.panel.AiPanelView
import ai.panel.AudioRecorder
import ai.panel.InputMode
import ai.panel.OcrEditorId
import app.accessibility2.ActionType
import app.accessibility2.ApiException
import app.accessibility2.Card
import app.accessibility2.ClipboardListener
import app.accessibility2.EmojiLoader
import app.accessibility2.EmojiPanel
import app.accessibility2.EncodingChoice
import app.accessibility2.ImeKeyboardView
import ai.panel.PhotoImportState
import ai.panel.TranslateBar
import ai.panel.VoiceEditorSnapshot
import ai.panel.VoiceToolbarView
import ai.panel.VoiceTranslateController
import app.ai.AiClient
import app.ai.AsrEngine
import app.ai.Err
import app.ai.Ok
import app.compose.ui.FingerLine
import app.accessibility2.MenuLayout
import app.accessibility2.MenuBarListener
import app.accessibility2.MenuMarker
import app.accessibility2.MoreItem
import app.accessibility2.PhraseActionTask
import app.accessibility2.PickerListener
import app.accessibility2.ValueListener
import app.accessibility2.ValueSliderView
import app.ime.MongolianEncodingMode
import app.ime.OneHandMode
import cn.alsano.ime.R
import cn.alsano.ime.app.MainActivity
import cn.alsano.ime.core.UserPhrase
import cn.alsano.ime.core.UserPhraseStore
import ime.bar.ActionKind
import app.engine.session.Candidate
import app.engine.session.CommitTrigger
import app.engine.session.SessionEngine
import app.ime.BackupItem
import app.ime.Language
import app.ime.LocaleUtils
import app.ime.findLanguageOption
import app.pending.PendingEntry
import app.support.AppUtils
import app.support.InputSource
import app.support.MasterKey
import cn.alsano.ime.keyboard.ImeService
import cn.alsano.ime.keyboard.model.KeySpec
import cn.alsano.ime.keyboard.model.KeyType
import cn.alsano.ime.keyboard.model.KeyboardLayoutLoader
import cn.alsano.ime.keyboard.model.KeyboardSpec
import cn.alsano.ime.keyboard.panel.ClipboardStore
import config.ImeGraph
import control.PanelMode
import engine.Subscription
import ime.bar.CandidateBar
import ime.bar.CandidateFlow
import ime.bar.EditorAction
import ime.bar.FontRegistry
import ime.bar.ImeContainerView
import ime.bar.KeyboardListener
import ime.bar.KeyboardTheme
import ime.bar.KeyboardView
import ime.bar.OffsetFrameLayout
import ime.bar.SurfaceAction
import ime.bar.ToolItem
import ime.bar.resolveTheme
import ime.session2.ArabicLetterJoiner
import ime.session2.CandidateQueryIdentity
import ime.session2.CandidateSourceType
import ime.session2.ComposingState
import ime.session2.EditorBuffer
import ime.session2.EditorInputConnection
import ime.session2.EditorSessionKey
import ime.session2.ExpandedCandidateResult
import ime.session2.InputController
import ime.session2.TibetanInputRules
import ime.session2.VerificationCodeExtractor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The keyboard's controller: ImeService hands every callback to it, and the key area and the
 * candidate bar report to it. It is a Context over the service, with the service's resources.
 */
class ImeController(val service: ImeService) : ContextWrapper(service), KeyboardListener, PickerListener,
    ClipboardListener, MenuMarker, MenuBarListener, ValueListener {
    lateinit var graph: ImeGraph
    val isGraphInitialized: Boolean get() = ::graph.isInitialized

    /** Lives as long as the service; onDestroy cancels it. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** The layout choice (language, zh layout mode, Mongolian Latin keyboard). */
    lateinit var keyboardMode: BackupItem
    lateinit var currentLanguage: Language
    var previousLanguage: Language? = null

    /** A language switch whose subtype callback has not arrived yet. */
    var pendingLanguage: Language? = null

    /** This context in the UI language of the settings; views and strings are made with it. */
    lateinit var localeContext: Context

    /** Asset name of the layout the keyboard shows (`layouts/<name>.json`). */
    var keyboardLayout: String? = null
    lateinit var layoutLoader: KeyboardLayoutLoader

    /** The loaded layout of [keyboardLayout]; null makes refreshLayout load it again. */
    var layoutCache: KeyboardSpec? = null
    lateinit var session: InputController
    lateinit var clipboardStore: ClipboardStore
    var settingsSubscription: Subscription? = null
    var theme: KeyboardTheme = KeyboardTheme.LIGHT

    // Generations: work tagged with an older value is stale.
    var inputGeneration = 0L
    var selectionGeneration = 0L
    var connectionGeneration = 0L
    var warmupGeneration = 0L
    var warmupJob: Job? = null
    var warmupRunning = false

    /** Bumped on each language switch; engine loads for an older token are dropped. */
    var languageToken = 0L
    var engineLoadFailures = 0
    var engineRetryJob: Job? = null
    var dictLoaded = false

    /** The engine of the current language, once loaded. */
    var activeEngine: SessionEngine? = null
    var hasManifest = false

    /** The editor being started (set in onStartInput) and the one input started on. */
    var pendingEditor: EditorSessionKey? = null
    var currentEditor: EditorSessionKey? = null
    var editorInfo: EditorInfo? = null
    var selection: TranslationSelection? = null
    var connection: InputConnection? = null
    var windowHidden = true
    var privateMode = false
    var incognito = false
    var autoCorrectDisabled = false
    var backConsumed = false
    var lastCommitTime = 0L
    var lastActionTime = 0L
    var suppressSelectionBump = false
    var enterAction = EditorAction.ENTER

    // Views, built by createInputView.
    var rootView: ImeContainerView? = null
    var keyboardView: KeyboardView? = null
    var candidateBar: CandidateBar? = null
    var panelWidth = 0
    var panelHeight = 0

    /** What the keyboard area shows instead of the keys, if anything. */
    var surface: KeyboardMode = DefaultSurface
    val activeMode: KeyboardMode get() = surface
    var activePanel: PanelMode? = null

    // Keyboard state.
    var activeLayer = "base"
    val shiftState = ComposingState()
    var composingActive = false
    var spaceHoldToken: Any? = null

    // Candidate bar state.
    var candidates: List<Candidate> = emptyList()
    var candidateSource = CandidateSourceType.NONE
    var pasteChipText: String? = null
    var pasteChipJob: Job? = null
    var expandedPanel: View? = null
    var expansionSuppressed = false
    /** The list the expanded panel was opened on, then its larger page once fetched. */
    var expandedQuery: ExpandedCandidateResult? = null
    /** The expanded panel asks for single characters only; no key turns it on in the build. */
    var charactersOnly = false
    /** The larger page for the expanded panel is being fetched (ExpandCandidatesJob). */
    var expansionLoading = false
    var expansionJob: Job? = null
    var batchEditDepth = 0
    /** Panel animation count: a ViewRunnable kind 0 posted for an older animation leaves its view alone. */
    var animationDepth = 0

    // Lifecycle ---------------------------------------------------------------------------------

    /** The editor's connection, or null while no input is started. */
    fun activeInputConnection(): InputConnection? =
        if (activePanel == PanelMode.EMOJI_SEARCH) emojiSearchConnection.value else service.currentInputConnection

    fun trace(message: String, first: Any?, second: Any?) {
        android.util.Log.d("ImeController", "$message ${first ?: ""} ${second ?: ""}".trim())
    }

    /** The layout of the current keyboard mode: its asset name. */
    fun computeKeyboardLayout(): String = keyboardMode.layoutId

    fun startInput(info: EditorInfo, restarting: Boolean, generation: Long) {
        editorInfo = info
        connection = activeInputConnection()
        connectionGeneration++
        currentEditor = editorKeyOf(info)
        // The AI panel's session is revived by onStartInputView when this is its editor.
        assistSession?.stale = true
        val inputClass = info.inputType and InputType.TYPE_MASK_CLASS
        val variation = info.inputType and InputType.TYPE_MASK_VARIATION
        // Passwords and fields that ask for no suggestions get no learning, prediction or clipboard
        // chip.
        privateMode = isPasswordField(info) ||
            (info.imeOptions and EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) != 0
        incognito = privateMode
        autoCorrectDisabled = privateMode || inputClass != InputType.TYPE_CLASS_TEXT ||
            (info.inputType and InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0 ||
            variation == InputType.TYPE_TEXT_VARIATION_URI ||
            variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        enterAction = editorActionOf(info)
        // Numbers and phones start on the symbols layer, other fields on the base layer.
        activeLayer = if (inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE) "symbols" else "base"
        if (!restarting || generation != inputGeneration) shiftState.reset()
        val before = connection?.getTextBeforeCursor(64, 0)
        session.startInput(currentLanguage, activeEngine, before)
        applySessionSettings(autoCorrectDisabled)
        applyAutoCapitalize()
        refreshKeyboard()
    }

    /** Which enter glyph and action the editor asks for. */
    private fun editorActionOf(info: EditorInfo): EditorAction {
        if (info.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION != 0) return EditorAction.ENTER
        return when (info.imeOptions and EditorInfo.IME_MASK_ACTION) {
            EditorInfo.IME_ACTION_GO -> EditorAction.GO
            EditorInfo.IME_ACTION_SEARCH -> EditorAction.SEARCH
            EditorInfo.IME_ACTION_SEND -> if (graph.settings.enterSends) EditorAction.SEND else EditorAction.ENTER
            EditorInfo.IME_ACTION_NEXT -> EditorAction.NEXT
            EditorInfo.IME_ACTION_DONE -> EditorAction.DONE
            EditorInfo.IME_ACTION_PREVIOUS -> EditorAction.PREVIOUS
            else -> EditorAction.ENTER
        }
    }

    /** Brings the keyboard's state up to date with the session after the input view was shown. */
    fun syncState() {
        updateInputState()
    }

    /** Clears keyboard state tied to the finished editor. */
    fun resetState() {
        shiftState.reset()
        activeLayer = "base"
        composingActive = false
        spaceHoldToken = null
        pasteChipJob?.cancel()
        pasteChipJob = null
        pasteChipText = null
        setCandidates(emptyList(), CandidateSourceType.NONE)
    }

    fun dismissPopups() {
        keyboardView?.cancelAllTouches()
        rootView?.findViewWithTag<MenuLayout>(POPUP_HOST_TAG)?.activeMenu?.dismiss()
    }

    fun dismissOverlays() {
        keyboardView?.updatePopupOverlay()
    }

    fun closePanel() {
        closeEmojiSearch(false)
        activePanel = null
        updatePanelViews()
    }

    fun restorePanel(keepSurface: Boolean) {
        if (!keepSurface) showSurface(DefaultSurface, false)
    }

    fun exitPanel() {
        closePanel()
        showSurface(DefaultSurface, true)
    }

    fun showSurface(target: KeyboardMode, animate: Boolean) {
        // Leaving the panel drops its larger page still being fetched, so the bar keeps its own.
        if (target !is CandidatesState && target !is UnlearnConfirm) {
            expansionJob?.cancel()
            expansionJob = null
            expansionLoading = false
        }
        surface = target
        updatePanelViews()
        refreshCandidateBar(candidates, candidateSource)
        onSurfaceShown(target, animate)
    }

    fun closeSurface() = showSurface(DefaultSurface, true)

    /** Offers [text] as a paste chip in the candidate bar for [durationMs]. */
    fun showClipboardSuggestion(durationMs: Long, text: String) {
        if (!graph.settings.clipboardChip) return
        postPasteChip(durationMs, text)
    }

    /** Shows [text] as the paste chip for [durationMs], whatever the chip setting. */
    internal fun postPasteChip(durationMs: Long, text: String) {
        pasteChipJob?.cancel()
        pasteChipText = text
        refreshCandidateBar(candidates, candidateSource)
        pasteChipJob = scope.launch {
            kotlinx.coroutines.delay(durationMs)
            pasteChipText = null
            pasteChipJob = null
            refreshCandidateBar(candidates, candidateSource)
        }
    }

    /**
     * Clipboard text seen by the clipboard store: queued for phrase sync, and offered as a paste
     * chip. A verification code in an OTP field gets a 120 s chip, other text 30 s.
     */
    fun onClipboardText(text: String) {
        // Phrase sync is skipped in incognito and for sensitive inputs.
        if (!incognito && !privateMode) {
            graph.phraseSyncer.launchSync()
        }
        val settings = graph.settings
        val info = service.currentInputEditorInfo
        // A code is extracted only when the setting is on and the editor is an OTP field.
        val otpCode = if (settings.otpFill && info != null && acceptsVerificationCode(info)) {
            VerificationCodeExtractor.extractCode(text)
        } else {
            null
        }
        if (otpCode != null) {
            postPasteChip(120_000L, otpCode)
        } else if (settings.clipboardChip && !privateMode) {
            showClipboardSuggestion(30_000L, text)
        }
    }

    /** Puts [text] on the system clipboard; without a clipboard service this does nothing. */
    fun setPrimaryClip(text: CharSequence) {
        (getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
            ?.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    /** Labels of the account's devices by id (the name, or the model when unnamed); empty when signed out or offline. */
    suspend fun fetchSuggestionMap(): Map<String, String> {
        val engine = graph.engine
        if (!engine.accountStore.isLoggedIn || graph.settings.offlineMode) return emptyMap()
        return runCatching {
            val items = engine.apiClient.get("/api/v1/devices").optJSONArray("items") ?: return emptyMap()
            (0 until items.length()).map { items.getJSONObject(it) }
                .associate { it.optString("device_id") to it.optString("name").ifEmpty { it.optString("model") } }
        }.getOrDefault(emptyMap())
    }

    fun updateClipboardPanel() {
        refreshCandidateBar(candidates, candidateSource)
        if (surface == ToolState(EditAction.CLIPBOARD)) updateVisiblePanel()
    }

    fun onSelectionChanged(translating: Boolean, start: Int, end: Int, composingStart: Int, composingEnd: Int) {
        selection = selectionOf(start, end)
        // An editor that moved the cursor decides the caps state anew.
        if (!session.hasInput()) applyAutoCapitalize()
        updateInputState()
    }

    fun applyLanguage(language: Language) {
        session.language = language
        keyboardView?.useMongolianFont = language == Language.MVF
        // Keys and candidates draw in the language's script font.
        keyboardView?.mainTypeface = FontRegistry.typefaceFor(this, language)
        candidateBar?.typeface = FontRegistry.typefaceFor(this, language)
        candidateBar?.setComposingRowReservation(language == Language.ZH)
        if (activeEngine == null || activeEngine?.dictName != language.code) {
            languageToken++
            activeEngine = null
            dictLoaded = false
            refreshDictionary(languageToken, language)
        }
    }

    /** Switches to [mode]'s layout and language. */
    fun switchMode(mode: BackupItem) {
        val language = mode.language
        keyboardMode = mode
        applyInputMode(mode)
        if (language != currentLanguage) {
            previousLanguage = currentLanguage
            currentLanguage = language
            resetComposition()
        }
        graph.settings.saveKeyboard(mode)
        activeLayer = "base"
        shiftState.reset()
        keyboardLayout = computeKeyboardLayout()
        layoutCache = null
        // The engine stays when the language does (another layout of it).
        session.startInput(language, activeEngine?.takeIf { it.dictName == language.code }, activeInputConnection()?.getTextBeforeCursor(64, 0))
        applyLanguage(language)
        refreshLayout()
        applyAutoCapitalize()
        refreshKeyboard()
        refreshToolbar()
    }

    /**
     * Moves to the next keyboard language (the globe key): the next of the languages switched on
     * with their pack installed, in Language order, so a pack the user removed is not installed
     * again by the switch. With no other such language the keyboard stays as it is.
     */
    fun cycleMode() {
        val languages = graph.engine.keyboardLanguages()
        val next = languages.firstOrNull { it.ordinal > currentLanguage.ordinal } ?: languages.firstOrNull() ?: return
        if (next == currentLanguage) return
        pendingLanguage = null
        switchMode(BackupItem.findLanguageOption(next, graph.settings.getZhLayoutMode(), graph.settings.mvfLatinKeyboard))
    }

    fun resetComposition() {
        session.commitComposing(false, CommitTrigger.ACTION)
        session.reset()
    }

    /** Ends any voice session and lets go of the microphone (the keyboard is hidden or gone). */
    fun releaseVoice() {
        if (::voiceFlow.isInitialized) voiceFlow.cancelSession()
        closeSession()
    }

    /** Stops following the voice text in the field; what is written there stays. */
    fun clearPreview() {
        preview?.clear()
        preview = null
    }

    // Engine ------------------------------------------------------------------------------------

    fun isCurrentLanguage(language: Language, token: Long): Boolean =
        language == currentLanguage && token == languageToken

    /** Loads the engine of [language] for [token] and hands it to the session. */
    fun refreshDictionary(token: Long, language: Language) {
        engineRetryJob?.cancel()
        warmupJob?.cancel()
        warmupRunning = true
        val generation = ++warmupGeneration
        warmupJob = scope.launch {
            try {
                // The pack is installed (or found installed) before its engine is asked for; a
                // failed install shows in the loader, which retries. An install superseded by
                // another one for the same pack ends in a cancellation that is not this job's.
                try {
                    graph.awaitPack(language.code)
                } catch (e: Exception) {
                    if (!isActive) throw e
                    android.util.Log.w("ImeService", "pack not ready lang=${language.code}", e)
                }
                EngineLoader(this@ImeController, language, token).load()
            } finally {
                if (generation == warmupGeneration) warmupRunning = false
            }
        }
    }

    /** The engine spec of [language] from its installed pack (null while none is installed). */
    fun engineSpecFor(language: Language) = graph.engine.engineSpecFor(language)

    /** An engine opened for the current language: its pack's manifest is in place. */
    fun updateTask() {
        hasManifest = true
    }

    fun prepareEngine(language: Language, pack: SessionEngine, token: Long) {
        activeEngine = pack
        dictLoaded = true
        engineLoadFailures = 0
        session.attachEngine(pack)
        session.updateCandidates()
    }

    fun flushPendingActions() = Unit

    fun resetPendingInput(clearDisplay: Boolean) {
        session.clearCachedCandidates()
        if (clearDisplay) setCandidates(emptyList(), CandidateSourceType.NONE) else session.updateCandidates()
    }

    // Settings ----------------------------------------------------------------------------------

    fun loadTheme(): KeyboardTheme = resolveTheme(
        localeContext,
        graph.settings.prefs.getString("theme", "system") ?: "system",
        graph.settings.prefs.getString("keyboard_skin", "paper") ?: "paper",
    )

    fun applyPreferences() {
        session.autoComplete = graph.settings.predictAfterCommit
        session.shiftState = graph.settings.getSpaceSelectMode()
    }

    fun applySessionSettings(suppress: Boolean) {
        val settings = graph.settings
        session.latinAutoCorrect = settings.latinAutoCorrect && !suppress
        session.doubleSpacePeriod = settings.doubleSpacePeriod && !suppress
        session.autoSpace = settings.autoSpaceMixed
        session.autoPairEnabled = settings.pairComplete && !suppress
        session.enabled = settings.learningEnabled && !suppress
        session.fullWidthSpace = settings.zhFullwidthAscii
        session.inputMode = settings.getMongolianEncodingMode()
        session.useTsheg = settings.boAutoTsheg
        ArabicLetterJoiner.simplifyForMixedLanguage = settings.ugAutoHamza
        applyChineseSettings()
        applyPreferences()
    }

    /** Turns auto-shift on at the start of a sentence, when the setting and the editor ask for it. */
    fun applyAutoCapitalize() {
        val info = editorInfo
        val layer = layoutCache?.layers?.get(activeLayer)
        val caps = graph.settings.autoCapitalize && !privateMode && layer?.autoShift == true && info != null &&
            info.inputType and InputType.TYPE_MASK_CLASS == InputType.TYPE_CLASS_TEXT &&
            (activeInputConnection()?.getCursorCapsMode(info.inputType) ?: 0) != 0
        shiftState.autoCommitFlag = caps
        shiftState.generation = selectionGeneration
    }

    // Views -------------------------------------------------------------------------------------

    /**
     * The input view: the one-hand container holding the popup host, in which the candidate bar
     * sits on top of the keys.
     */
    fun createInputView(): View {
        val context = localeContext
        theme = loadTheme()
        val bar = CandidateBar(context, currentLanguage == Language.ZH)
        bar.listener = this
        bar.palette = theme
        bar.correctionMark = graph.settings.correctionMark
        bar.textScale = graph.settings.getCandidateTextScale().scale
        candidateBar = bar
        val keys = KeyboardView(context)
        keys.listener = this
        keys.useMongolianFont = currentLanguage == Language.MVF
        keys.mainTypeface = FontRegistry.typefaceFor(this, currentLanguage)
        bar.typeface = keys.mainTypeface
        keyboardView = keys
        val frame = OffsetFrameLayout(context, { reservedTop(bar) + translateBarHeight() }, { child -> panelOffset(child) })
        frame.addView(keys, android.widget.FrameLayout.LayoutParams(-1, -2))
        frame.addView(bar, android.widget.FrameLayout.LayoutParams(-1, -2))
        attachPanels(frame)
        val popupHost = MenuLayout(context)
        popupHost.tag = POPUP_HOST_TAG
        popupHost.addView(frame, android.widget.FrameLayout.LayoutParams(-1, -2))
        keys.popupHost = popupHost
        val root = ImeContainerView(context)
        root.setImeContent(popupHost)
        root.onSwitchSide = EdgeSwitchTask(this, root, 0)
        root.onExitOneHand = EdgeSwitchTask(this, root, 1)
        root.applyState(graph.settings.getOneHandMode(), theme)
        rootView = root
        refreshLayout()
        refreshToolbar()
        return root
    }

    /** Loads the current layout (once) and puts its active layer on the keys. */
    fun refreshLayout() {
        val name = keyboardLayout ?: computeKeyboardLayout().also { keyboardLayout = it }
        val spec = layoutCache ?: layoutLoader.loadKeyboard(name).also { layoutCache = it }
        if (!spec.layers.containsKey(activeLayer)) activeLayer = spec.defaultLayer
        refreshKeyboard()
    }

    /** Redraws the keys for the active layer, shift state and enter action. */
    fun refreshKeyboard() {
        val keys = keyboardView ?: return
        val spec = layoutCache ?: return
        val layer = spec.layers[activeLayer] ?: spec.layers.getValue(spec.defaultLayer)
        val layerChanged = keys.layer !== layer || keys.keyboard !== spec
        keys.keyboard = spec
        keys.layer = layer
        keys.theme = theme
        keys.enterAction = enterAction
        // A row size previewed by the height overlay wins over the saved one.
        val rowBase = previewRowDp ?: graph.settings.getKeyboardRowBaseDp().toFloat()
        val resized = keys.rowBaseDp != rowBase
        keys.rowBaseDp = rowBase
        keys.applyState(uppercase = shiftState.isEnabled, raised = shiftState.isLocked)
        if (layerChanged || resized) keys.requestLayout()
        keys.invalidate()
    }

    fun resizeKeyboard(width: Int, height: Int) {
        panelWidth = width
        panelHeight = height
        keyboardView?.requestLayout()
    }

    /** The bar's tools when nothing is being composed. */
    fun refreshToolbar() {
        val bar = candidateBar ?: return
        val settings = graph.settings
        val tools = ToolItem.toolbarButtons(localeContext, settings.getToolbarItems(), currentLanguage == Language.MVF, settings.getMongolianEncodingMode())
        bar.layoutState = bar.layoutState.copy(tools = tools)
        bar.requestLayout()
        bar.invalidate()
    }

    /** Shows [list] in the candidate bar, with the composing text and paste chip as they stand. */
    fun setCandidates(list: List<Candidate>, source: CandidateSourceType) {
        candidates = list
        candidateSource = source
        refreshCandidateBar(list, source)
        if (surface is CandidatesState) showCandidates()
    }

    /** Fills the expanded candidate panel with the candidates shown for the composition. */
    fun showCandidates() {
        val host = panelHost ?: return
        host.correctionMark = graph.settings.correctionMark
        host.textScale = graph.settings.getCandidateTextScale().scale
        val panel = host.candidatesPanel
        panel.theme = theme
        panel.typeface = keyboardView?.mainTypeface
        panel.setContent(candidates, candidateSource, session.compositionHint())
    }

    /** A candidate held on the expanded panel: the card asking to unlearn it, over that panel. */
    fun confirmUnlearn(candidate: Candidate) {
        val host = panelHost ?: return
        playKeySound()
        host.showCandidate(candidate, currentLanguage == Language.MVF, keyboardView?.mainTypeface, theme)
        showSurface(UnlearnConfirm(candidate, surface, session.queryIdentity, null), false)
    }

    /** The unlearn card's confirm: the engine forgets the word, and the panel it came from shows again. */
    fun unlearnCandidate() {
        val confirm = surface as? UnlearnConfirm ?: return
        playKeySound()
        val engine = session.engine
        showSurface(confirm.returnTo, false)
        if (engine == null) return
        scope.launch {
            runCatching { engine.unlearnWords(listOf(confirm.candidate.word)) }
                .onFailure { android.util.Log.w("ImeController", "unlearn failed: ${it.javaClass.simpleName}") }
            session.updateCandidates()
        }
    }

    fun refreshCandidateBar(list: List<Candidate>, source: CandidateSourceType) {
        val bar = candidateBar ?: return
        val composing = session.segmentText() + session.composingBuffer.toString()
        bar.layoutState = bar.layoutState.copy(
            candidates = list,
            source = source,
            composingHint = if (currentLanguage == Language.ZH) session.compositionHint() else "",
            hasComposing = currentLanguage == Language.ZH && composing.isNotEmpty(),
            pasteChip = pasteChipText,
            surface = surface,
            flow = CandidateFlow.HORIZONTAL_LTR,
            queryIdentity = session.queryIdentity,
            predictionPage = session.predictionPage,
        )
        bar.requestLayout()
        bar.invalidate()
    }

    fun updateCandidates() {
        session.updateCandidates()
    }

    /** Brings the keys in line with the session: shift state, composing highlight, bar. */
    fun updateInputState() {
        if (shiftState.generation != selectionGeneration && !session.hasInput()) applyAutoCapitalize()
        keyboardView?.let { keys ->
            keys.applyState(uppercase = shiftState.isEnabled, raised = shiftState.isLocked)
            keys.highlighted = session.hasInput()
            updateSyllableStrip(keys)
        }
        refreshCandidateBar(candidates, candidateSource)
    }

    // Keys --------------------------------------------------------------------------------------

    override fun sendKey(key: KeySpec) {
        handleKeyInput(key, null)
    }

    override fun handleKeyInput(key: KeySpec, text: String?) {
        playKeySound()
        lastActionTime = SystemClock.uptimeMillis()
        when (key.type) {
            KeyType.CHAR -> handleTextKey(stackedText(text ?: keyText(key)), text != null)
            KeyType.SHIFT -> toggleShift()
            KeyType.BACKSPACE -> handleBackspace(key, false)
            KeyType.SPACE -> session.onSpaceKey(SystemClock.uptimeMillis())
            KeyType.ENTER -> session.onEnter { handled -> performEditorAction(handled) }
            KeyType.LAYER -> switchLayer(key.target ?: "symbols")
            KeyType.SYMBOLS -> onToolbarAction(EditAction.SYMBOLS)
            KeyType.GLOBE -> cycleMode()
            KeyType.STACK -> keyboardView?.let { it.applyState(stack = !it.stackActive) }
            else -> text?.let { handleTextKey(it, true) }
        }
        updateInputState()
    }

    /** The text a character key types: its own, in upper case while shift is on. */
    private fun keyText(key: KeySpec): String {
        val text = key.text ?: return ""
        val layer = layoutCache?.layers?.get(activeLayer)
        return if (shiftState.isEnabled && layer?.autoShift == true) text.uppercase() else text
    }

    fun handleTextKey(text: String, alternate: Boolean) {
        val shiftBefore = shiftState.isEnabled
        shiftState.generation = null
        session.onInputText(text)
        shiftState.onTextChanged(text)
        if (shiftBefore != shiftState.isEnabled) refreshKeyboard()
    }

    /** Shift: off → once → locked → off; with auto-shift on, a tap turns it off for one letter. */
    fun toggleShift() {
        shiftState.mode = when (shiftState.mode) {
            ComposingState.Mode.AUTO -> if (shiftState.isEnabled) ComposingState.Mode.ONCE_OFF else ComposingState.Mode.ONCE_ON
            ComposingState.Mode.ONCE_OFF -> ComposingState.Mode.ONCE_ON
            ComposingState.Mode.ONCE_ON -> ComposingState.Mode.LOCKED
            ComposingState.Mode.LOCKED -> ComposingState.Mode.AUTO.also { shiftState.autoCommitFlag = false }
        }
        refreshKeyboard()
    }

    /**
     * Tibetan stacking: while the stack key is on, a consonant goes under the letter before it (its
     * subjoined form); any other text turns stacking off.
     */
    fun stackedText(text: String): String {
        val keys = keyboardView ?: return text
        if (!keys.stackActive) return text
        val subjoined = TibetanInputRules.subjoined(text)
        if (subjoined == null) keys.applyState(stack = false)
        return subjoined ?: text
    }

    fun switchLayer(target: String) {
        val spec = layoutCache ?: return
        if (!spec.layers.containsKey(target)) return
        activeLayer = target
        refreshKeyboard()
    }

    override fun handleBackspace(key: KeySpec, first: Boolean) {
        val shiftBefore = shiftState.isEnabled
        shiftState.generation = null
        session.handleDelete()
        if (!session.hasInput()) applyAutoCapitalize()
        if (shiftBefore != shiftState.isEnabled) refreshKeyboard()
        updateInputState()
    }

    override fun moveCursor(steps: Int) {
        val ic = activeInputConnection() ?: return
        session.commitComposing(false, CommitTrigger.ACTION)
        val request = android.view.inputmethod.ExtractedTextRequest()
        val extracted = ic.getExtractedText(request, 0) ?: return
        val text = extracted.text ?: return
        val cursor = extracted.selectionEnd
        var position = cursor
        // Steps move by code points so surrogate pairs stay whole.
        repeat(kotlin.math.abs(steps)) {
            position = if (steps < 0) {
                if (position > 0) Character.offsetByCodePoints(text, position, -1) else position
            } else {
                if (position < text.length) Character.offsetByCodePoints(text, position, 1) else position
            }
        }
        if (position != cursor) ic.setSelection(extracted.startOffset + position, extracted.startOffset + position)
    }

    /** A space hold that outlasted the session's pending work ([token] is still current). */
    fun onSpaceHold(token: Any) {
        if (token !== spaceHoldToken) return
        keyboardView?.invalidate()
    }

    override fun onSpaceLongPressEnd() {
        spaceHoldToken = null
    }

    override fun onSyllableSelected(item: String, active: Boolean) {
        // While composing the strip holds syllables, which lock into the keys; otherwise it holds
        // punctuation, which is typed.
        if (active) {
            session.commitCandidate(item)
            updateInputState()
            return
        }
        handleTextKey(item, true)
    }

    override fun onToolbarAction(action: EditAction) {
        val target = ToolState(action)
        showSurface(if (surface == target) DefaultSurface else target, true)
    }

    /** A bar tool or button. */
    fun handleAction(action: SurfaceAction) {
        when (action) {
            SurfaceAction.CLOSE_SURFACE, SurfaceAction.COLLAPSE -> closeSurface()
            SurfaceAction.KEYBOARD -> onToolbarAction(EditAction.KEYBOARD)
            SurfaceAction.CLIPBOARD -> onToolbarAction(EditAction.CLIPBOARD)
            SurfaceAction.EMOJI -> onToolbarAction(EditAction.EMOJI)
            SurfaceAction.EDIT -> onToolbarAction(EditAction.EDIT)
            SurfaceAction.PHRASE -> onToolbarAction(EditAction.PHRASE)
            SurfaceAction.SKIN -> onToolbarAction(EditAction.THEME)
            SurfaceAction.ENCODING -> onToolbarAction(EditAction.ENCODING)
            SurfaceAction.MORE -> onToolbarAction(EditAction.ACTIONS)
            SurfaceAction.ONE_HAND -> setOneHandMode(graph.settings.getOneHandMode() == OneHandMode.OFF)
            SurfaceAction.HEIGHT -> showHeightOverlay()
            SurfaceAction.CLIPBOARD_SETTINGS -> candidateBar?.let { panelHost?.clipboardPanel?.showSettings(it) }
            SurfaceAction.PHRASE_ADD -> panelHost?.let { PhraseActionTask(it.phrasePanel, selectedText(), 1).invoke() }
            SurfaceAction.VOICE -> openVoicePanel()
            SurfaceAction.TRANSLATE -> openTranslateBar()
            SurfaceAction.AI -> openAiPanel(InputMode.ASSISTANT)
            SurfaceAction.PHOTO -> openAiPanel(InputMode.PHOTO)
            else -> Unit
        }
    }

    override fun flushSession(keepComposing: Boolean) {
        handleBackspace(KeySpec(KeyType.BACKSPACE), false)
    }

    override fun playKeySound() {
        if (isGraphInitialized) graph.feedback.keyPressed()
    }

    override fun showImePicker() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showInputMethodPicker()
    }

    override fun selectCandidate(candidate: Candidate, identity: CandidateQueryIdentity?) {
        onCandidateSelected(candidate, identity)
    }

    /** A candidate held down: it is committed like a tap. */
    fun onCandidateSelected(candidate: Candidate, identity: CandidateQueryIdentity?) {
        commitCandidate(candidate, identity)
    }

    override fun commitCandidate(candidate: Candidate, identity: CandidateQueryIdentity?) {
        playKeySound()
        lastCommitTime = SystemClock.uptimeMillis()
        val shiftBefore = shiftState.isEnabled
        session.selectCandidate(candidate, identity)
        shiftState.onTextChanged(candidate.word)
        if (shiftBefore != shiftState.isEnabled) refreshKeyboard()
        updateInputState()
    }

    /**
     * Enter's callback from the session: with [handled] set nothing more happens. Otherwise the
     * editor's action runs when the field declares one (send only with enter-sends on), and a
     * newline is committed in every other case.
     */
    fun performEditorAction(handled: Boolean) {
        if (!handled) {
            val info = service.currentInputEditorInfo
            val action = (info?.imeOptions ?: 0) and EditorInfo.IME_MASK_ACTION
            val noAction = (info?.imeOptions ?: 0) and EditorInfo.IME_FLAG_NO_ENTER_ACTION != 0
            // Send is suppressed unless enter-sends is on, which falls back to a newline.
            val enterSendSettingDisables = action == EditorInfo.IME_ACTION_SEND && !graph.settings.enterSends
            val ic = service.currentInputConnection
            // The editor action runs only when one is declared and the no-enter-action flag is
            // unset.
            if (info != null && action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED &&
                !noAction && !enterSendSettingDisables
            ) {
                ic?.performEditorAction(action)
            } else {
                ic?.commitText("\n", 1)
                lastCommitTime = SystemClock.uptimeMillis()
            }
        }
        updateInputState()
    }

    /** The bar's composing hint or paste chip was tapped: the composition is committed as typed. */
    fun terminateComposing() {
        session.commitComposing(false, CommitTrigger.ACTION)
    }

    fun resetTransientState() {
        spaceHoldToken = null
    }

    /** Sends the app the selection as it is now. */
    fun syncSelection() {
        session.commitComposing(false, CommitTrigger.ACTION)
    }

    /** The editor's selection as it is now, or null when the editor does not report it. */
    fun selectionSnapshot(): TranslationSelection? {
        val extracted = activeInputConnection()?.getExtractedText(android.view.inputmethod.ExtractedTextRequest(), 0) ?: return null
        if (extracted.selectionStart < 0) return null
        return selectionOf(extracted.startOffset + extracted.selectionStart, extracted.startOffset + extracted.selectionEnd)
    }

    /** Enter held while it shows the newline hint: a newline instead of the editor's action. */
    fun refreshEditorInfo() {
        session.onEnter { handled ->
            if (!handled) activeInputConnection()?.commitText("\n", 1)
            updateInputState()
        }
    }

    /** Closes the open panel and returns to the keys. */
    fun dismissPanel(reopenLatin: Boolean) {
        closePanel()
        showSurface(DefaultSurface, true)
    }

    fun switchSurface(target: KeyboardMode, animate: Boolean) = showSurface(target, animate)

    /**
     * Opens the expanded candidate panel, or shows that no candidates are ready. The open panel
     * shows the bar's candidates at once; after [delayMs] a larger page of them is fetched from
     * the engine (a newer action makes it stale).
     */
    fun requestPanelUpdate(delayMs: Int, empty: Boolean, result: ExpandedCandidateResult?) {
        if (empty) {
            session.updateCandidates()
            return
        }
        expansionJob?.cancel()
        val token = lastActionTime
        expansionLoading = true
        expansionJob = scope.launch {
            kotlinx.coroutines.delay(delayMs.toLong())
            ExpandCandidatesJob(this@ImeController, EXPANDED_PAGE, charactersOnly, token, false, result).invoke(this)
        }
    }

    // Panels ------------------------------------------------------------------------------------

    /** A mode the emoji picker can switch the keyboard to. */
    enum class Mode { EMOJI_SEARCH }

    /** The panels that replace the keys under the candidate bar (built by createInputView). */
    var panelHost: ImeKeyboardView? = null

    /** The keyboard-height overlay over the bar and the keys; hidden until the height tool opens it. */
    var heightOverlay: ValueSliderView? = null

    /** The row size (dp) the height overlay previews while its handle is dragged; null shows the saved one. */
    var previewRowDp: Float? = null

    /** The candidate bar, which the phrase panel's notes anchor on. */
    val candidateRoot: CandidateBar? get() = candidateBar

    /** Puts the panel host and the height overlay over the bar and the keys of [frame]. */
    private fun attachPanels(frame: OffsetFrameLayout) {
        val host = ImeKeyboardView(frame.context)
        host.listener = this
        host.emojiPanel.listener = this
        host.clipboardPanel.listener = this
        host.editPanel.listener = this
        host.phrasePanel.listener = this
        host.candidatesPanel.listener = keyboardActions
        expandedPanel = host.candidatesPanel
        host.visibility = View.GONE
        frame.addView(host, android.widget.FrameLayout.LayoutParams(-1, -1))
        panelHost = host
        val overlay = ValueSliderView(frame.context)
        overlay.listener = this
        overlay.visibility = View.GONE
        frame.addView(overlay, android.widget.FrameLayout.LayoutParams(-1, -1))
        heightOverlay = overlay
        val strip = EmojiPanel(frame.context)
        strip.actions = this
        strip.editor.editState = compositionTracker
        strip.visibility = View.GONE
        frame.addView(strip, android.widget.FrameLayout.LayoutParams(-1, (96 * resources.displayMetrics.density).toInt()))
        candidatePanelHolder = strip
    }

    /** The height above the keys: the emoji search strip's while it is open, else the bar's. */
    private fun reservedTop(bar: CandidateBar): Int {
        val strip = candidatePanelHolder
        return if (strip != null && strip.visibility == View.VISIBLE) strip.layoutParams.height else bar.typingReservedHeight
    }

    /** The emoji search strip, over the bar while the emoji search has the keys. */
    var candidatePanelHolder: EmojiPanel? = null

    /** The emoji search's query, which the keys type into while the search is open. */
    val compositionTracker = EditorBuffer().also { buffer ->
        buffer.onChange = {
            if (activePanel == PanelMode.EMOJI_SEARCH) {
                candidatePanelHolder?.updateSuggestions()
                updateInputState()
            }
        }
    }

    /** The connection the session types into while the emoji search is open. */
    val emojiSearchConnection = lazy {
        EditorInputConnection(compositionTracker, { clipboardStore.readClipboardText() }, { setPrimaryClip(it) })
    }

    /** The emoji picker's search control: the keys type a query and the strip shows matching emojis. */
    fun openEmojiSearch() {
        session.commitComposing(false, CommitTrigger.ACTION)
        showSurface(DefaultSurface, false)
        compositionTracker.clear()
        activePanel = PanelMode.EMOJI_SEARCH
        session.startInput(currentLanguage, activeEngine, null)
        val strip = candidatePanelHolder ?: return
        strip.theme = theme
        strip.setBackgroundColor(theme.candidateBackground)
        strip.editor.colors = theme
        strip.editor.hint = localeContext.getString(R.string.emoji_search_hint)
        strip.visibility = View.VISIBLE
        candidateBar?.visibility = View.INVISIBLE
        strip.updateSuggestions()
        rootView?.requestLayout()
        updateInputState()
    }

    /** Leaves the emoji search for the editor, back on the emoji picker when [reopenPicker] is set. */
    fun closeEmojiSearch(reopenPicker: Boolean) {
        if (activePanel != PanelMode.EMOJI_SEARCH) return
        session.commitComposing(false, CommitTrigger.ACTION)
        activePanel = null
        compositionTracker.clear()
        candidatePanelHolder?.visibility = View.GONE
        candidateBar?.visibility = View.VISIBLE
        session.startInput(currentLanguage, activeEngine, service.currentInputConnection?.getTextBeforeCursor(64, 0))
        rootView?.requestLayout()
        if (reopenPicker) showSurface(ToolState(EditAction.EMOJI), true) else updateInputState()
    }

    /** An emoji of the search strip: committed to the editor and remembered among the recents. */
    fun commitEmoji(emoji: String) {
        playKeySound()
        lastActionTime = SystemClock.uptimeMillis()
        val ic = service.currentInputConnection
        if (ic != null && ic.commitText(emoji, 1)) {
            lastCommitTime = SystemClock.uptimeMillis()
            panelHost?.emojiPanel?.recents?.addRecent(emoji)
        }
    }

    /** Shows the panel of [target] (none for the keys), with its content, in place of the keys. */
    private fun onSurfaceShown(target: KeyboardMode, animate: Boolean) {
        val host = panelHost ?: return
        host.showSurface(target, theme, animate)
        if (target is CandidatesState || target is UnlearnConfirm) {
            host.visibility = View.VISIBLE
            keyboardView?.visibility = View.INVISIBLE
            if (target is CandidatesState) showCandidates()
            // No page title over the candidates: a tool page's title would stay in the bar over the card.
            candidateBar?.let { it.layoutState = it.layoutState.copy(surfaceTitle = ""); it.invalidate() }
            return
        }
        val page = (target as? ToolState)?.page
        // Surfaces without a panel leave the panels as they were, so the host itself hides; the
        // keys' own visibility is then updatePanelViews' (hidden under the voice and AI panels).
        // The keys stay laid out under a panel, so the keyboard keeps its height.
        host.visibility = if (page != null) View.VISIBLE else View.GONE
        if (page == null) return
        keyboardView?.visibility = View.INVISIBLE
        candidateBar?.let { bar ->
            bar.layoutState = bar.layoutState.copy(surfaceTitle = localeContext.getString(pageTitle(page)))
            bar.invalidate()
        }
        updateVisiblePanel()
    }

    private fun pageTitle(page: EditAction): Int = when (page) {
        EditAction.CLIPBOARD -> R.string.tool_clipboard
        EditAction.EMOJI -> R.string.tool_emoji
        EditAction.EDIT -> R.string.tool_edit
        EditAction.PHRASE -> R.string.tool_phrase
        EditAction.ACTIONS -> R.string.tool_more
        EditAction.KEYBOARD, EditAction.SELECT -> R.string.tool_keyboard
        EditAction.SYMBOLS, EditAction.NAVIGATION -> R.string.panel_symbols
        EditAction.THEME -> R.string.tool_skin
        EditAction.ENCODING -> R.string.panel_encoding
    }

    /** Fills the shown panel with what it lists now. */
    fun updateVisiblePanel() {
        val host = panelHost ?: return
        val page = (surface as? ToolState)?.page ?: return
        val settings = graph.settings
        val height = (host.height - (48 * resources.displayMetrics.density).toInt()).coerceAtLeast(0)
        when (page) {
            EditAction.CLIPBOARD ->
                host.clipboardPanel.setContent(theme, height, clipboardStore.entries.toList(), settings.clipboardEnabled)
            EditAction.PHRASE ->
                host.phrasePanel.setContent(theme, height, UserPhraseStore.sortPhrases(graph.imeCore.snapshot.value, settings.phraseRecentFirst))
            EditAction.EMOJI -> {
                val panel = host.emojiPanel
                val catalog = EmojiLoader.getCatalog(this)
                panel.theme = theme
                panel.setData(catalog, catalog.groups.map { (_, symbols) -> symbols.filter(catalog.cache) })
                panel.refreshRecents()
            }
            EditAction.EDIT -> {
                host.editPanel.theme = theme
                host.editPanel.invalidate()
            }
            EditAction.ACTIONS -> host.setSymbols(moreItems(), theme)
            EditAction.KEYBOARD, EditAction.SELECT ->
                host.setLayouts(BackupItem.entries.map { Card(it, it == keyboardMode) }, theme)
            EditAction.SYMBOLS, EditAction.NAVIGATION -> {
                val panel = host.navigationPanel
                panel.theme = theme
                panel.setBackgroundColor(theme.background)
                // The first tab starts with the symbols the settings keep for this language.
                panel.candidates = settings.loadCustomSymbols(currentLanguage)
                panel.refreshRunnable.run()
            }
            EditAction.THEME -> host.actionBarPanel.setContent(
                theme,
                settings.prefs.getString("theme", "system") ?: "system",
                settings.prefs.getString("keyboard_skin", "paper") ?: "paper",
            )
            EditAction.ENCODING -> host.setEncodings(
                MongolianEncodingMode.all.map { EncodingChoice(it, localeContext.getString(ToolItem.encodingLabel(it))) },
                settings.getMongolianEncodingMode(),
                theme,
            )
        }
    }

    /** Rebuilds the shown panel after its data changed, staying on it. */
    fun rebuildPanelPreservingState() = updateVisiblePanel()

    /** The tiles of the more grid; the encoding only for traditional Mongolian. */
    fun moreItems(): List<MoreItem> {
        val oneHand = graph.settings.getOneHandMode() != OneHandMode.OFF
        return listOfNotNull(
            MoreItem(ActionType.ASSISTANT, ActionKind.ASSISTANT, localeContext.getString(R.string.tool_ai), false),
            MoreItem(ActionType.PHOTO, ActionKind.PHOTO, localeContext.getString(R.string.tool_photo), false),
            MoreItem(ActionType.CLIPBOARD, ActionKind.CLIPBOARD, localeContext.getString(R.string.tool_clipboard), false),
            MoreItem(ActionType.EMOJI, ActionKind.EMOJI, localeContext.getString(R.string.tool_emoji), false),
            MoreItem(ActionType.ONE_HAND, ActionKind.ONE_HAND, localeContext.getString(R.string.tool_one_hand), oneHand),
            MoreItem(ActionType.TRANSLATE, ActionKind.TRANSLATE, localeContext.getString(R.string.tool_translate), false),
            MoreItem(ActionType.EDIT, ActionKind.EDIT, localeContext.getString(R.string.tool_edit), false),
            MoreItem(ActionType.PHRASE, ActionKind.PHRASE, localeContext.getString(R.string.tool_phrase), false),
            MoreItem(ActionType.IME_PICKER, ActionKind.IME_PICKER, localeContext.getString(R.string.more_ime_picker), false),
            MoreItem(ActionType.VOICE_INPUT, ActionKind.VOICE, localeContext.getString(R.string.tool_voice), false),
            MoreItem(ActionType.CLOSE, ActionKind.COLLAPSE, localeContext.getString(R.string.tool_collapse), false),
            MoreItem(ActionType.THEME, ActionKind.THEME, localeContext.getString(R.string.tool_skin), false),
            MoreItem(ActionType.SETTINGS, ActionKind.SETTINGS, localeContext.getString(R.string.more_settings), false),
            if (currentLanguage == Language.MVF) {
                MoreItem(ActionType.ENCODING, ActionKind.ENCODING, localeContext.getString(R.string.panel_encoding), false)
            } else {
                null
            },
        )
    }

    /** A tile of the more grid. */
    fun onMoreAction(action: ActionType) {
        when (action) {
            ActionType.ASSISTANT -> handleAction(SurfaceAction.AI)
            ActionType.PHOTO -> handleAction(SurfaceAction.PHOTO)
            ActionType.CLIPBOARD -> onToolbarAction(EditAction.CLIPBOARD)
            ActionType.EMOJI -> onToolbarAction(EditAction.EMOJI)
            ActionType.ONE_HAND -> setOneHandMode(graph.settings.getOneHandMode() == OneHandMode.OFF)
            ActionType.TRANSLATE -> handleAction(SurfaceAction.TRANSLATE)
            ActionType.EDIT -> onToolbarAction(EditAction.EDIT)
            ActionType.PHRASE -> onToolbarAction(EditAction.PHRASE)
            ActionType.IME_PICKER -> showImePicker()
            ActionType.VOICE_INPUT -> handleAction(SurfaceAction.VOICE)
            ActionType.CLOSE -> {
                closeSurface()
                service.requestHideSelf(0)
            }
            ActionType.THEME -> onToolbarAction(EditAction.THEME)
            ActionType.SETTINGS -> openScreen("settings")
            ActionType.ENCODING -> onToolbarAction(EditAction.ENCODING)
        }
    }

    /** Leaves any panel or overlay for the keys. */
    override fun showLatinSurface() = showKeyboard()

    fun showKeyboard() {
        hideOverlay()
        showSurface(DefaultSurface, true)
        refreshKeyboard()
    }

    /** One-hand mode on (the right one; the handle switches sides) or off. */
    fun setOneHandMode(enabled: Boolean) {
        val side = if (enabled) OneHandMode.RIGHT else OneHandMode.OFF
        graph.settings.saveOneHandMode(side)
        rootView?.applyState(side, theme)
        showSurface(DefaultSurface, true)
    }

    /** The layout picker's choice: switches to it and returns to the keys. */
    fun switchLayout(item: BackupItem) {
        playKeySound()
        if (item != keyboardMode) switchMode(item)
        showSurface(DefaultSurface, true)
    }

    /** Opens the phrase screen to add a phrase, with [prefill] as its text. */
    fun showPhrases(prefill: String) {
        openScreen("phrases", null, mapOf("phrase_prefill" to prefill))
    }

    /** The editor's selected text, or "" when nothing is selected. */
    fun selectedText(): String = activeInputConnection()?.getSelectedText(0)?.toString().orEmpty()

    /** Commits [text] as it is (a clipboard entry or a symbol), after any composition. */
    fun commitPlainText(text: String) {
        playKeySound()
        lastActionTime = SystemClock.uptimeMillis()
        session.commitText(text, true, false, false)
        lastCommitTime = SystemClock.uptimeMillis()
        shiftState.onTextChanged(text)
        updateInputState()
    }

    /** Commits a user phrase and records its use. */
    fun commitPhrase(phrase: UserPhrase) {
        commitPlainText(phrase.text)
        graph.imeCore.markUsed(phrase.id)
        if (surface == ToolState(EditAction.PHRASE)) updateVisiblePanel()
    }

    override fun commitTextWithCallback(text: String, onCommitted: () -> Unit) {
        playKeySound()
        lastActionTime = SystemClock.uptimeMillis()
        session.commitComposing(false, CommitTrigger.ACTION)
        val ic = activeInputConnection()
        // The callback runs only when the editor took the text.
        if (ic != null && ic.commitText(text, 1)) {
            lastCommitTime = SystemClock.uptimeMillis()
            onCommitted()
        }
        shiftState.onTextChanged(text)
        updateInputState()
    }

    override fun deleteBackward(first: Boolean) {
        handleBackspace(KeySpec(KeyType.BACKSPACE), first)
    }

    override fun setMode(mode: Mode) {
        when (mode) {
            Mode.EMOJI_SEARCH -> openEmojiSearch()
        }
    }

    // Chinese input ------------------------------------------------------------------------------

    /**
     * The input mode of [mode]'s layout: the zh layout mode decides how keys compose (the nine-key
     * layout types digits that spell pinyin) and how the session queries them.
     */
    fun applyInputMode(mode: BackupItem) {
        val layout = if (mode.language == Language.ZH) mode.zhLayoutMode ?: 0 else 0
        ime.session2.InputLanguageRules.mode = layout
        if (::session.isInitialized) session.zhLayout = layout
    }

    /** The Chinese settings of the session: fuzzy rules, traditional output, punctuation, inline mix. */
    fun applyChineseSettings() {
        val settings = graph.settings
        applyInputMode(keyboardMode)
        session.zhFuzzyMask = settings.snapshot().zhFuzzyMask
        session.zhTraditional = settings.zhTraditionalOutput
        session.chinesePunctuation = settings.zhPunctuationChinese
        session.slashToComma = settings.zhSlashComma
        session.mixedEnglish = settings.zhMixedEnglish
        session.composingWasEmpty = settings.emojiSuggest
    }

    /** The nine-key strip: the syllables of the composition, the locked ones first. */
    fun updateSyllableStrip(keys: KeyboardView) {
        val composing = currentLanguage == Language.ZH && session.hasInput()
        keys.updateComposition(composing, if (composing) session.syllableStrip() else emptyList(), session.lockedSyllables().size)
    }

    // Voice, translation and AI ----------------------------------------------------------------

    /** The voice panel's recogniser: dictation and voice translation. */
    lateinit var voiceFlow: VoiceTranslateController

    /** What the voice, translate and AI panels call on the keyboard. */
    val keyboardActions by lazy { KeyboardActions(this) }

    /** The AI server (translation, writing, OCR, speech). */
    val aiClient: AiClient get() = graph.engine.aiClient

    /** The voice panel, the translate bar and the AI panel, made when first opened. */
    var voiceToolbar: VoiceToolbarView? = null
    var translateBar: TranslateBar? = null
    var aiPanel: AiPanelView? = null

    /** The microphone and the recognition request of the voice session under way. */
    var voiceRecorder: AudioRecorder? = null
    var voiceRequest: AsrEngine? = null

    /** Bumped for each voice session and when one ends; a session writes only under its own serial. */
    var composeSerial = 0L

    /** The voice text composing in the field; [committedPreview] while the keyboard writes over it. */
    var preview: FingerLine? = null
    var committedPreview: FingerLine? = null
    var previewJob: Job? = null

    /** The AI panel's hold on the editor it was opened for. */
    var assistSession: AssistSession? = null

    /** A request of a keyboard panel that a settings screen answers for one editor. */
    var editorRequest: EditorRequest? = null

    /** The language the voice panel listens in: its own setting, else the keyboard's. */
    val languageCode: String get() = graph.settings.getVoiceLanguage().ifEmpty { currentLanguage.code }

    /** The language voice translation writes: the saved target, never the source itself. */
    val translateLanguagePair: String
        get() = ai.panel.LocaleUtils.resolveLanguage(languageCode, graph.settings.prefs.getString("translate_target", null).orEmpty())

    fun getLocalizedString(resId: Int, vararg args: Any?): String = localeContext.getString(resId, *args)

    /**
     * Opens the settings app on [route] (account, member, voice, settings …), with [token] as the
     * media request the screen answers and [extras] as further intent extras.
     */
    @JvmOverloads
    fun openScreen(route: String, token: String? = null, extras: Map<String, Any?>? = null) {
        val info = service.currentInputEditorInfo
        if (token != null && info != null) editorRequest = EditorRequest(editorIdOf(info), token)
        val intent = android.content.Intent().apply {
            setClassName(packageName, "cn.alsano.ime.app.MainActivity")
            addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("screen", route)
            if (token != null) putExtra("media_request_id", token)
            extras?.forEach { (key, value) -> if (value != null) putExtra(key, value.toString()) }
        }
        runCatching { startActivity(intent) }
        service.requestHideSelf(0)
    }

    fun openVoicePanel() {
        val toolbar = voiceToolbar ?: VoiceToolbarView(localeContext).also { voiceToolbar = it }
        closePanel()
        showSurface(VoiceSurface, true)
        toolbar.applyTheme(keyboardActions, theme)
    }

    fun openAiPanel(mode: InputMode) {
        val panel = aiPanel ?: AiPanelView(localeContext).also { aiPanel = it }
        val info = service.currentInputEditorInfo
        assistSession = info?.let { AssistSession(editorIdOf(it), mode) }
        closePanel()
        panel.session = keyboardActions
        panel.theme = theme
        panel.mode = mode
        panel.inputText = keyboardActions.selectedText.trim()
        showSurface(AiMode(mode), true)
        panel.rebuildContent()
    }

    /** The translate bar, under the candidate bar; the keys stay for typing the text. */
    fun openTranslateBar() {
        val bar = translateBar ?: TranslateBar(localeContext).also { translateBar = it }
        showSurface(DefaultSurface, true)
        bar.keyboard = keyboardActions
        bar.colors = theme
        bar.loadDefaultLanguages()
        activePanel = PanelMode.TRANSLATE
        updatePanelViews()
        bar.updateHeader()
    }

    /** Puts the views of the open panels in the keyboard, under the bar, and takes the others out. */
    fun updatePanelViews() {
        val keys = keyboardView ?: return
        val frame = keys.parent as? ViewGroup ?: return
        val shown: View? = when (surface) {
            VoiceSurface -> voiceToolbar
            is AiMode -> aiPanel
            else -> null
        }
        for (view in listOfNotNull(voiceToolbar, aiPanel)) {
            if (view !== shown && view.parent === frame) {
                frame.removeView(view)
                if (view === voiceToolbar && ::voiceFlow.isInitialized) voiceFlow.cancelSession()
                if (view === aiPanel) aiPanel?.cancelRequest()
            }
        }
        if (shown != null && shown.parent == null) frame.addView(shown, 1, android.widget.FrameLayout.LayoutParams(-1, -1))
        val bar = translateBar
        if (bar != null) {
            if (activePanel != PanelMode.TRANSLATE && bar.parent === frame) {
                frame.removeView(bar)
                bar.reset()
            } else if (activePanel == PanelMode.TRANSLATE && bar.parent == null) {
                frame.addView(bar, android.widget.FrameLayout.LayoutParams(-1, -2))
            }
        }
        keys.visibility = if (shown == null) View.VISIBLE else View.INVISIBLE
    }

    /** Height the open translate bar takes between the candidate bar and the keys. */
    private fun translateBarHeight(): Int {
        val bar = translateBar?.takeIf { it.parent != null } ?: return 0
        val width = (bar.parent as View).measuredWidth.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
        bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        return bar.measuredHeight
    }

    /** Where a child of the keyboard frame starts: panels right under the bar, the translate bar under the candidates. */
    private fun panelOffset(child: View): Int = when {
        child === translateBar -> candidateBar?.typingReservedHeight ?: 0
        child === voiceToolbar || child === aiPanel -> candidateBar?.rowHeight()?.toInt() ?: 0
        else -> 0
    }

    /**
     * Called whenever the voice session changes: the voice panel follows it. A restart asked for
     * with the session brings the keys back once it ends, and a notice that needs the user
     * (text left to write, sign-in or membership) closes a panel shown over the keys.
     */
    fun onVoiceChanged() {
        val voice = voiceFlow
        if (!voice.isBusy() && voice.restartRequested.also { voice.restartRequested = false } &&
            !voice.dictateAfterFinish && surface == VoiceSurface
        ) {
            closeSurface()
            return
        }
        if (surface == VoiceSurface) voiceToolbar?.refresh()
        val pending = voice.notice
        if (voice.dictateAfterFinish && !voice.isBusy() && pending != null && surface != VoiceSurface &&
            (voice.hasPendingCommit() || pending.recovery != null || pending.code == 401 || pending.code == 402)
        ) {
            dismissPanel(false)
        }
    }

    /**
     * An edit pad key: moves the cursor (extending the selection while the pad selects), selects
     * all, copies, cuts, pastes, deletes or enters. [repeat] is set for the repeats of a held key.
     */
    fun performEditAction(action: ApiException, repeat: Boolean) {
        if (!repeat) playKeySound()
        lastActionTime = SystemClock.uptimeMillis()
        session.commitComposing(false, CommitTrigger.ACTION)
        val ic = activeInputConnection() ?: return
        val selecting = panelHost?.editPanel?.selecting == true
        when (action) {
            ApiException.LEFT, ApiException.RIGHT -> {
                val extracted = ic.getExtractedText(android.view.inputmethod.ExtractedTextRequest(), 0) ?: return
                val text = extracted.text ?: return
                val anchor = extracted.selectionStart
                val focus = extracted.selectionEnd
                val next = when {
                    // Without selecting, a selection collapses to its edge in that direction.
                    !selecting && anchor != focus -> if (action == ApiException.LEFT) minOf(anchor, focus) else maxOf(anchor, focus)
                    action == ApiException.LEFT -> if (focus > 0) Character.offsetByCodePoints(text, focus, -1) else focus
                    else -> if (focus < text.length) Character.offsetByCodePoints(text, focus, 1) else focus
                }
                val start = if (selecting) anchor else next
                ic.setSelection(extracted.startOffset + start, extracted.startOffset + next)
            }
            ApiException.UP, ApiException.DOWN -> {
                val code = if (action == ApiException.UP) android.view.KeyEvent.KEYCODE_DPAD_UP else android.view.KeyEvent.KEYCODE_DPAD_DOWN
                val meta = if (selecting) android.view.KeyEvent.META_SHIFT_ON else 0
                val time = SystemClock.uptimeMillis()
                ic.sendKeyEvent(android.view.KeyEvent(time, time, android.view.KeyEvent.ACTION_DOWN, code, 0, meta))
                ic.sendKeyEvent(android.view.KeyEvent(time, time, android.view.KeyEvent.ACTION_UP, code, 0, meta))
            }
            ApiException.SELECT_TOGGLE -> {
                // Ending the selection mode leaves the cursor where the selection ended.
                if (!selecting) {
                    val extracted = ic.getExtractedText(android.view.inputmethod.ExtractedTextRequest(), 0)
                    if (extracted != null && extracted.selectionStart != extracted.selectionEnd) {
                        ic.setSelection(extracted.startOffset + extracted.selectionEnd, extracted.startOffset + extracted.selectionEnd)
                    }
                }
            }
            ApiException.SELECT_ALL -> ic.performContextMenuAction(android.R.id.selectAll)
            ApiException.COPY -> ic.getSelectedText(0)?.takeIf { it.isNotEmpty() }?.let { setPrimaryClip(it) }
            ApiException.CUT -> ic.getSelectedText(0)?.takeIf { it.isNotEmpty() }?.let {
                setPrimaryClip(it)
                ic.commitText("", 1)
            }
            ApiException.PASTE -> clipboardStore.readClipboardText()?.let { ic.commitText(it, 1) }
            ApiException.BACKSPACE -> {
                val selected = ic.getSelectedText(0)
                if (!selected.isNullOrEmpty()) ic.commitText("", 1) else session.handleDelete()
            }
            ApiException.ENTER -> performEditorAction(false)
        }
        updateInputState()
    }

    /** The height tool: the overlay over the bar and the keys, at the saved row size. */
    fun showHeightOverlay() {
        val overlay = heightOverlay ?: return
        showSurface(DefaultSurface, false)
        overlay.value = graph.settings.getKeyboardRowBaseDp().toFloat()
        overlay.colors = theme
        overlay.visibility = View.VISIBLE
        overlay.touchHelper.invalidateRoot()
        overlay.invalidate()
    }

    fun hideOverlay() {
        heightOverlay?.visibility = View.GONE
    }

    /** The height overlay settled on [dp] dp per row: saved, and the keys take it. */
    override fun setRowBaseDp(dp: Int) {
        previewRowDp = null
        graph.settings.saveKeyboardRowBaseDp(dp)
        refreshKeyboard()
    }

    /**
     * An edit of the field's text for a panel: the voice text at the cursor ([expandToWord]), or
     * the selection, else the whole text around the cursor (null when that is blank). The
     * keyboard's composition is committed first.
     */
    fun startCompositionSession(expandToWord: Boolean): ComposingEdit? {
        val ic = activeInputConnection() ?: return null
        val info = service.currentInputEditorInfo ?: return null
        session.commitComposing(false, CommitTrigger.ACTION)
        val editor = editorKeyOf(info)
        val snapshot = resolveEditState(expandToWord, ic, service, connectionGeneration, editor) ?: return null
        val edit = ComposingEdit(expandToWord, snapshot, this, service, connectionGeneration, editor, ic)
        if (!expandToWord && edit.composingText.isBlank()) return null
        return edit
    }

    /** True while [connection] and [editor] are still the field of [range] this edit began in ([timestamp]). */
    fun isSameEditor(range: android.inputmethodservice.InputMethodService, timestamp: Long, editor: EditorSessionKey, connection: InputConnection): Boolean {
        val info = range.currentInputEditorInfo ?: return false
        return range.currentInputConnection === connection && timestamp == connectionGeneration && editorKeyOf(info) == editor
    }

    /**
     * True when the field's composing text is as the keyboard left it: the voice text right
     * before the cursor ([expandToWord]), or no composition of the keyboard's own.
     */
    fun isComposingUnchanged(expandToWord: Boolean, connection: InputConnection, editor: EditorSessionKey): Boolean {
        if (!expandToWord) return !session.hasInput()
        val line = preview ?: return true
        if (!line.isActive()) return true
        return line.key == editor && line.connection === connection && readSurroundingText(connection, line.text.length)?.before == line.text.toString()
    }

    /** The field's state now: its selection with the selected text and the text on each side. */
    fun resolveEditState(expandToWord: Boolean, connection: InputConnection, range: android.inputmethodservice.InputMethodService, timestamp: Long, editor: EditorSessionKey): EditSession? {
        if (!isSameEditor(range, timestamp, editor, connection)) return null
        return snapshotText(connection)
    }

    /** Selection (start, end), selected text and up to 16384 characters on each side, or null when unreadable. */
    fun snapshotText(connection: InputConnection): EditSession? {
        val selection = readSelection(connection) ?: return null
        val selected = connection.getSelectedText(0)?.toString().orEmpty()
        val before = connection.getTextBeforeCursor(16384, 0)?.toString() ?: return null
        val after = connection.getTextAfterCursor(16384, 0)?.toString() ?: return null
        return EditSession(minOf(selection.start, selection.end), maxOf(selection.start, selection.end), selected, before, after)
    }

    /** The selection of [connection] in field offsets, or null when the field does not report it. */
    fun readSelection(connection: InputConnection): TranslationSelection? {
        val extracted = connection.getExtractedText(android.view.inputmethod.ExtractedTextRequest(), 0) ?: return null
        if (extracted.selectionStart < 0) return null
        return selectionOf(extracted.startOffset + extracted.selectionStart, extracted.startOffset + extracted.selectionEnd)
    }

    /** The [length] characters before the cursor, as many after it, and where the cursor is. */
    fun readSurroundingText(connection: InputConnection, length: Int): VoiceEditorSnapshot? {
        val cursor = readSelection(connection)?.let { minOf(it.start, it.end) } ?: -1
        val before = connection.getTextBeforeCursor(length, 0)?.toString() ?: return null
        val after = connection.getTextAfterCursor(length, 0)?.toString().orEmpty()
        return VoiceEditorSnapshot(before, cursor, after)
    }

    /**
     * Writes voice [text] for the session of [serial] into the field of the preview: as composing
     * text, or committed ([commit]) over the composing text (or over the same text still before
     * the cursor). False when the session or the field is no longer current.
     */
    fun commitOrCompose(serial: Long, text: String, commit: Boolean): Boolean {
        if (serial != composeSerial) return false
        val line = preview ?: return false
        val ic = activeInputConnection() ?: return false
        if (ic !== line.connection) return false
        lastActionTime = SystemClock.uptimeMillis()
        lastCommitTime = lastActionTime
        if (!commit) {
            if (!ic.setComposingText(text, 1)) return false
            val start = line.startOffset() ?: line.surrounding?.cursor?.takeIf { it >= 0 } ?: readSelection(ic)?.let { minOf(it.start, it.end) - text.length } ?: 0
            line.update(start, text)
            return true
        }
        committedPreview = line
        ic.beginBatchEdit()
        val committed = try {
            if (!line.isActive() && line.text.isNotEmpty() && readSurroundingText(ic, line.text.length)?.before == line.text.toString()) {
                val cursor = readSelection(ic)?.start ?: -1
                if (cursor >= line.text.length) ic.setComposingRegion(cursor - line.text.length, cursor)
            }
            ic.commitText(text, 1)
        } finally {
            ic.endBatchEdit()
            committedPreview = null
        }
        if (committed) line.clear()
        return committed
    }

    /** Ends the voice composition: the microphone and request stop, and the text written stays. */
    fun closeSession() {
        val recorder = voiceRecorder
        voiceRecorder = null
        recorder?.stopRecording()
        val request = voiceRequest
        voiceRequest = null
        request?.cancel()
        val line = preview
        preview = null
        composeSerial++
        if (line != null && line.isActive() && activeInputConnection() === line.connection) line.connection.finishComposingText()
        line?.clear()
    }

    /**
     * The field no longer holds the voice text where the session left it: the microphone and
     * request stop and the text stays as it is, no longer composing.
     */
    fun toggleVoice() {
        val recorder = voiceRecorder
        voiceRecorder = null
        recorder?.stopRecording()
        voiceRequest?.cancel()
        voiceRequest = null
        val line = preview ?: return
        if (line.isActive() && activeInputConnection() === line.connection) line.connection.finishComposingText()
        line.clear()
    }

    /** The photo import under way (AI panel, photo mode), its job and the text it wrote. */
    var importState: PhotoImportState? = null
    var importJob: Job? = null
    var importResult: String? = null

    /**
     * Imports text from photos into the field of [state]: the media capture screen is asked for
     * images from [source] (it answers through AppUtils.pending), the AI server reads each in
     * [language], and the texts, one per line, are written at the cursor while the field is as it
     * was. The AI panel shows the outcome.
     */
    suspend fun runPhotoImport(source: InputSource, state: PhotoImportState, language: Language) {
        state.inProgress = true
        val key = java.util.UUID.randomUUID().toString()
        val images = CompletableDeferred<List<ByteArray>?>()
        val entry = PendingEntry(MasterKey(key, images), images, null, 11)
        val previous = synchronized(AppUtils.lock) { AppUtils.pending.also { AppUtils.pending = entry } }
        // A superseded request ends with no images.
        previous?.deferred?.complete(null)
        var failure: Err? = null
        var written = ""
        try {
            service.openMediaCapture(source, key)
            val texts = ArrayList<String>()
            for (bytes in images.await().orEmpty()) {
                val result = aiClient.decode(bytes, language.code)
                state.results.trySend(result)
                when (result) {
                    is Ok -> (result.value as String).takeIf { it.isNotBlank() }?.let { texts += it }
                    is Err -> if (failure == null) failure = result
                }
            }
            written = texts.joinToString("\n")
            val ic = activeInputConnection()
            val info = service.currentInputEditorInfo
            val unchanged = ic != null && info != null && editorKeyOf(info) == state.fieldInfo && snapshotText(ic) == state.snapshot
            if (written.isNotEmpty() && (!unchanged || ic?.commitText(written, 1) != true)) written = ""
        } finally {
            state.inProgress = false
            state.results.close()
            synchronized(AppUtils.lock) { if (AppUtils.pending === entry) AppUtils.pending = null }
            importResult = written
            if (importState === state) importState = null
            aiPanel?.let { panel ->
                panel.loading = false
                val error = failure
                panel.statusText = when {
                    error != null -> error.message
                    written.isEmpty() -> getLocalizedString(R.string.photo_no_text)
                    else -> ""
                }
                if (error != null) panel.handleAccessError(error.code, error.recovery)
                panel.rebuildContent()
            }
        }
    }

    /**
     * Writes an AI [reply] into the field it was asked for: over the selection of [textState], or
     * over the whole text when nothing was selected. Nothing is written when the field is another
     * one or its text changed meanwhile.
     */
    fun commitReply(connection: InputConnection, field: EditorSessionKey, textState: EditSession?, language: Language, reply: String): Boolean {
        if (textState == null || assistSession?.stale == true) return false
        val edit = ComposingEdit(false, textState, this, service, connectionGeneration, field, connection)
        return edit.tryFinishComposing() && edit.commitText(reply, language.code)
    }

    companion object {
        const val POPUP_HOST_TAG = "keyboard_panel_popup_host"

        /** How many candidates the expanded panel asks the engine for. */
        const val EXPANDED_PAGE = 60

        /** Delays before the engine load is retried, by the number of failures so far. */
        val RETRY_DELAYS_MS = longArrayOf(500, 1_000, 2_000, 4_000, 8_000, 15_000, 30_000)

        fun editorKeyOf(info: EditorInfo) = EditorSessionKey(
            info.packageName, info.fieldId, info.fieldName, info.inputType, info.imeOptions, info.privateImeOptions,
        )

        fun editorIdOf(info: EditorInfo) = OcrEditorId(info.packageName.orEmpty(), info.fieldId)

        fun selectionOf(start: Int, end: Int) = TranslationSelection(start, end)

        fun isPasswordField(info: EditorInfo): Boolean {
            val variation = info.inputType and (InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION)
            return variation == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                variation == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ||
                variation == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD ||
                variation == InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        }

        /** Number fields and one-time-code fields take a verification code from the clipboard. */
        fun acceptsVerificationCode(info: EditorInfo): Boolean {
            val inputClass = info.inputType and InputType.TYPE_MASK_CLASS
            if (inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE) return true
            val hints = listOfNotNull(info.hintText?.toString(), info.fieldName, info.privateImeOptions)
            return hints.any { VerificationCodeExtractor.containsKeyword(it) }
        }
    }
}
