/*
 * Runs the keyboard as an Android input method: onCreate builds one ImeController, connects the
 * typing session, clipboard store, phrase sync, voice controller, settings events and startup
 * loading to it, and every later framework callback hands its work to that controller. Shared
 * state lives on the controller, notably generation counters bumped at input, selection and
 * connection boundaries so queued work can tell it belongs to an earlier editor. onCreate must run
 * before any other callback, because the controller is assigned there. Start callbacks record the
 * editor and selection before refreshing views, while finish, unbind and destroy clear them and
 * drop the connection. Back presses close menus, surfaces and panels first, and the matching
 * key-up is swallowed.
 */
package cn.alsano.ime.keyboard

import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.inputmethodservice.InputMethodService
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodSubtype
import android.widget.FrameLayout
import android.widget.LinearLayout
import ai.panel.CommitMode
import ai.panel.VoiceTranslateController
import app.accessibility2.MenuLayout
import app.ime.BackupItem
import app.ime.Language
import app.ime.LocaleUtils
import app.ime.findLanguageOption
import app.support.InputSource
import app.support.KeyboardVisibility
import app.support.PermissionBridge
import app.support.PermissionResult
import cn.alsano.ime.keyboard.model.KeyboardLayoutLoader
import cn.alsano.ime.keyboard.panel.ClipboardStore
import config.ImeGraph
import control.PanelMode
import control.SettingsChangeHandler
import control.StartupLoader
import engine.QueryTrace
import engine.SettingsListener
import engine.Subscription
import ime.session.ClipboardSaver
import ime.session.DefaultSurface
import ime.session.GraphLoader
import ime.session.GraphSettingsWatcher
import ime.session.ImeController
import ime.session.InitializerLauncher
import ime.session.LanguageUnloader
import ime.session2.InputController
import ime.session2.VerificationCodeExtractor
import app.engine.session.CommitTrigger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.FileDescriptor
import java.io.PrintWriter

class ImeService : InputMethodService() {
    /**
     * Assigned once in onCreate; every override below reads it, so a callback arriving before
     * onCreate would throw for an uninitialized property.
     */
    lateinit var controller: ImeController

    /**
     * Suspends until something completes the deferred parked on PermissionBridge.pending, normally
     * the permission screen started here. A successful await returns that result unchanged; a
     * failed launch, for example no matching activity, returns DENIED instead.
     */
    suspend fun requestPermission(permission: String): PermissionResult {
        val deferred = CompletableDeferred<PermissionResult>()
        // Stored before the activity starts, so the deferred is already reachable when the
        // permission screen reports back.
        PermissionBridge.pending = deferred
        val intent = Intent().apply {
            setClassName(packageName, "cn.alsano.ime.app.PermissionActivity")
            // Needed because the context is a service rather than an activity, and Android
            // requires a new task for starts from a non-activity context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("permission", permission)
        }
        // Any failure while launching or waiting counts as a denial; cancellation propagates
        return runCatching {
            startActivity(intent)
            deferred.await()
        }.onFailure {
            // The deferred is cancelled so a late result from the bridge has no effect, and the
            // exception is rethrown so the caller's coroutine still sees the cancellation.
            if (it is CancellationException) {
                deferred.cancel()
                throw it
            }
        }.getOrDefault(PermissionResult.DENIED)
    }

    /**
     * Starts the capture screen without waiting for it. CAMERA maps to "camera" and every other
     * InputSource to "gallery"; the request id is passed along unchanged as an extra.
     */
    fun openMediaCapture(source: InputSource, mediaRequestId: String) {
        val intent = Intent().apply {
            setClassName(packageName, "cn.alsano.ime.app.MediaCaptureActivity")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("source", if (source == InputSource.CAMERA) "camera" else "gallery")
            putExtra("media_request_id", mediaRequestId)
        }
        startActivity(intent)
    }

    /**
     * The steps run in this order because each reads what an earlier one set: graph needs the
     * controller, keyboardMode comes from graph settings, and currentLanguage is read from
     * keyboardMode.
     */
    override fun onCreate() {
        super.onCreate()
        controller = ImeController(this)
        controller.graph = ImeGraph.create(controller)
        controller.keyboardMode = controller.graph.settings.getKeyboardState()
        controller.currentLanguage = controller.keyboardMode.language
        controller.localeContext = LocaleUtils.wrapContext(controller, controller.graph.settings.getUiLanguage())
        controller.keyboardLayout = controller.computeKeyboardLayout()
        controller.layoutLoader = KeyboardLayoutLoader(controller)

        // The session reports back only through these callbacks: a commit marks the phrase used in
        // imeCore, and candidate or state changes are pushed to the controller.
        val session = InputController(controller.scope, controller)
        controller.session = session
        session.userPhrases = controller.graph.imeCore
        session.onCommit = { phraseId -> controller.graph.imeCore.markUsed(phraseId) }
        session.onCandidatesChanged = { list, source -> controller.setCandidates(list, source) }
        session.onStateChanged = { controller.updateInputState() }

        val clipboardStore = ClipboardStore(controller)
        controller.clipboardStore = clipboardStore
        // The enabled flag is copied from settings once, at creation.
        clipboardStore.enabled = controller.graph.settings.clipboardEnabled
        controller.clipboardStore.onChanged = { controller.updateClipboardPanel() }
        controller.clipboardStore.textListener = { text -> controller.onClipboardText(text) }

        // Clips synced from the user's other devices go into the clipboard history.
        val phraseSyncer = controller.graph.phraseSyncer
        // Each sync change launches its own save on controller.scope, so saving happens after the
        // callback returns and ends when that scope is cancelled in onDestroy.
        phraseSyncer.changeListener = { clips -> controller.scope.launch { ClipboardSaver(controller, clips).save() } }

        val voiceController = VoiceTranslateController(controller.scope, controller.keyboardActions)
        voiceController.onChanged = { controller.onVoiceChanged() }
        controller.voiceFlow = voiceController

        // The watcher runs on graph.ioScope, not controller.scope, so the
        // controller.scope.cancel() in onDestroy does not reach it.
        controller.graph.ioScope.launch { GraphSettingsWatcher(controller).watch() }
        controller.scope.launch { InitializerLauncher(controller).launch() }

        val handler = SettingsChangeHandler(controller)
        val settingsEvents = controller.graph.settingsEvents
        val listener = SettingsListener(handler)
        settingsEvents.listeners.add(listener)
        // The listener is added first; the Subscription keeps the event source and listener
        // together so onDestroy can close it.
        controller.settingsSubscription = Subscription(settingsEvents, 0, listener)

        // Launched last, after the session, clipboard, voice and settings wiring above already
        // exist.
        controller.scope.launch { StartupLoader(controller).load() }
    }

    override fun onCreateInputView(): View {
        return controller.createInputView()
    }

    /**
     * The window always fills the screen; onComputeInsets then decides which part is touchable and
     * where the app content ends.
     */
    override fun onConfigureWindow(win: Window, isFullscreen: Boolean, isCandidatesOnly: Boolean) {
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Stretches the framework's input area to full height with bottom gravity, so the keyboard
     * view sits at the bottom of the full-height window. The cast assumes the input area sits in a
     * LinearLayout.
     */
    override fun setInputView(view: View) {
        super.setInputView(view)
        window?.window?.findViewById<android.view.View?>(android.R.id.inputArea)?.apply {
            val params = layoutParams as android.widget.LinearLayout.LayoutParams
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = android.view.Gravity.BOTTOM
            layoutParams = params
        }
        view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.BOTTOM)
    }

    /**
     * Builds the keyboard rectangle from the root view's window position, with its top lowered by
     * visibleContentTop. Example: host at (0, 1000), visibleContentTop 200, size 1080×800 gives
     * Rect(0, 1200, 1080, 1800), so both top insets are 1200 and only that rectangle takes
     * touches.
     */
    override fun onComputeInsets(outInsets: InputMethodService.Insets) {
        super.onComputeInsets(outInsets)
        val visible = controller.rootView?.takeIf { it.isShown }?.let { host ->
            val location = IntArray(2)
            host.getLocationInWindow(location)
            Rect(location[0], location[1] + host.visibleContentTop, location[0] + host.width, location[1] + host.height)
        }?.takeIf { isInputViewShown }

        // With this mode only touchableRegion receives touches; everything else passes through to
        // the app.
        outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION
        // No shown view, or input view not shown: the insets sit at the full window height and the
        // touchable region is empty, so the whole screen stays with the app.
        if (visible == null) {
            val height = window?.window?.decorView?.height ?: 0
            outInsets.contentTopInsets = height
            outInsets.visibleTopInsets = height
            outInsets.touchableRegion.setEmpty()
        } else {
            outInsets.visibleTopInsets = visible.top
            outInsets.contentTopInsets = visible.top
            outInsets.touchableRegion.set(visible)
        }
    }

    /**
     * Never switches to fullscreen extract mode, whatever the orientation or field.
     */
    override fun onEvaluateFullscreenMode(): Boolean = false

    /**
     * selectionGeneration is bumped before the new editor and initial selection are stored.
     * inputGeneration is pre-incremented, so startInput receives the new value.
     */
    override fun onStartInput(attribute: EditorInfo, restarting: Boolean) {
        super.onStartInput(attribute, restarting)
        controller.selectionGeneration++
        controller.pendingEditor = ImeController.editorKeyOf(attribute)
        controller.selection = ImeController.selectionOf(attribute.initialSelStart, attribute.initialSelEnd)
        controller.startInput(attribute, restarting, ++controller.inputGeneration)
    }

    override fun onStartInputView(info: EditorInfo, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        // Any exception from GraphLoader.load is caught inside the launched coroutine, and the
        // rest of this method does not wait for it.
        controller.scope.launch { runCatching { GraphLoader(controller).load() } }
        // Traces whether the starting view belongs to the editor already current.
        controller.trace("startInputView", restarting, ImeController.editorKeyOf(info) == controller.currentEditor)
        controller.windowHidden = false
        // A pending editorRequest survives only when its editor id matches the field now shown.
        if (controller.editorRequest?.editorId != ImeController.editorIdOf(info)) {
            controller.editorRequest = null
        }
        controller.dismissPopups()
        // The keyboard is resized only when the recomputed layout differs from the previous one;
        // an equal layout keeps the current size.
        val previousLayout = controller.keyboardLayout
        controller.keyboardLayout = controller.computeKeyboardLayout()
        controller.rootView?.applyState(controller.graph.settings.getOneHandMode(), controller.theme)
        if (controller.keyboardLayout != previousLayout) {
            controller.resizeKeyboard(controller.panelWidth, controller.panelHeight)
        }
        controller.syncState()
        // The clipboard check runs outside private mode, and only when clipboard history or
        // clipboard sync is on.
        if (!controller.privateMode &&
            (controller.graph.settings.clipboardEnabled || controller.graph.settings.syncClipboard)
        ) {
            controller.clipboardStore.checkClipboard()
        }
        // Offer a verification code found on the clipboard for suitable fields
        if (controller.graph.settings.otpFill && !controller.privateMode &&
            ImeController.acceptsVerificationCode(info)
        ) {
            val clipText = controller.clipboardStore.readClipboardText()
            if (clipText != null) {
                // Returns null when the clip holds no code, and no chip is posted in that case.
                val code = VerificationCodeExtractor.extractCode(clipText)
                if (code != null) {
                    controller.postPasteChip(120000L, code)
                }
            }
        }
        controller.updateCandidates()
        controller.refreshLayout()
        controller.applyLanguage(controller.currentLanguage)
        controller.refreshToolbar()
        val assistSession = controller.assistSession
        // An assist session started for this same editor is marked current again; one for another
        // editor is left as is.
        if (assistSession != null && assistSession.editor == ImeController.editorIdOf(info)) {
            assistSession.stale = false
        }
    }

    /**
     * Feedback is switched on unless the user muted it; onWindowHidden switches it off again.
     */
    override fun onWindowShown() {
        super.onWindowShown()
        KeyboardVisibility.update(this, true)
        controller.windowHidden = false
        val graph = controller.graph
        graph.feedback.setActive(!graph.settings.feedbackMuted)
        controller.updateCandidates()
        controller.refreshToolbar()
    }

    /**
     * Transient state is torn down before super runs: touch pointers in progress are dropped,
     * voice released, preview cleared, assist state nulled and overlays dismissed.
     */
    override fun onWindowHidden() {
        KeyboardVisibility.update(this, false)
        controller.selectionGeneration++
        controller.trace("windowHidden", null, null)
        controller.windowHidden = true
        controller.keyboardView?.pointers?.clear()
        controller.releaseVoice()
        controller.clearPreview()
        controller.assistSession?.state?.update { null }
        controller.dismissOverlays()
        controller.graph.feedback.setActive(false)
        super.onWindowHidden()
    }

    /**
     * Handles selection changes in three stages: deciding whether the change only reflects the
     * keyboard's own translation preview, revalidating an open translate bar, and then
     * invalidating session edits and refreshing candidates.
     */
    override fun onUpdateSelection(oldSelStart: Int, oldSelEnd: Int, newSelStart: Int, newSelEnd: Int, candidatesStart: Int, candidatesEnd: Int) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd)
        val selection = ImeController.selectionOf(newSelStart, newSelEnd)
        val preview = controller.preview
        val translating = controller.voiceFlow.mode == CommitMode.TRANSLATE && controller.selection == selection
        // True when the update only reflects the translation preview written by the keyboard itself
        val ownUpdate = if (controller.voiceFlow.mode == CommitMode.TRANSLATE) {
            if (controller.committedPreview == null) {
                if (preview == null) {
                    false
                } else {
                    // Example: a preview starting at 10 with text "hola" counts as own only if the
                    // composing span is 10..14 and the caret sits collapsed at 14. While
                    // translating, any committed preview also counts as own.
                    val start = preview.startOffset()
                    preview.isActive() && start != null && candidatesStart == start &&
                        candidatesEnd == preview.text.length + start &&
                        newSelStart == candidatesEnd && newSelEnd == candidatesEnd
                }
            } else {
                true
            }
        } else {
            false
        }
        // The selection generation moves only for a real change, not for own preview updates or
        // while the controller suppresses bumps.
        if (!ownUpdate && !controller.suppressSelectionBump && controller.selection != selection) {
            controller.selectionGeneration++
        }
        if (!ownUpdate) {
            // A selection is kept only while an editor is pending; after finish clears
            // pendingEditor it stays null.
            controller.selection = if (controller.pendingEditor == null) null else selection
        }

        if (controller.activePanel == PanelMode.TRANSLATE) {
            val translateBar = controller.translateBar
            if (translateBar != null) {
                val request = translateBar.request
                val requestId = translateBar.requestId
                if (request != null) {
                    val stillValid = request.prepareEdit()
                    // The bar is changed only when it still holds the same request and id after
                    // prepareEdit returned.
                    if (requestId == translateBar.requestId && translateBar.request == request) {
                        // A request that is no longer valid clears the bar and shows a status
                        // string; otherwise only the header is refreshed.
                        if (!stillValid) {
                            translateBar.reset()
                            translateBar.statusText = translateBar.context.getString(2131428194)
                            translateBar.updateHeader()
                        } else {
                            translateBar.updateHeader()
                        }
                    }
                } else {
                    translateBar.updateHeader()
                }
            }
        }

        // While emoji search is open, all of the following is skipped, including the candidate
        // update.
        if (controller.activePanel != PanelMode.EMOJI_SEARCH) {
            val session = controller.session
            val anchor = session.pendingEdit?.anchor
            // A pending edit survives only while the caret is collapsed at its anchor. Example:
            // anchor 12, caret 12..12 keeps it; caret 13, or a selection 10..12, invalidates it.
            // If it survives, lastCommit and lastCorrection are dropped by the same test against
            // their own anchors.
            if (anchor != null && (newSelStart != newSelEnd || newSelEnd != anchor.position)) {
                session.invalidate()
            } else {
                val lastCommit = session.lastCommit
                if (lastCommit != null && (newSelStart != newSelEnd || newSelEnd != lastCommit.anchor.position)) {
                    session.lastCommit = null
                }
                val lastCorrection = session.lastCorrection
                if (lastCorrection != null && (newSelStart != newSelEnd || newSelEnd != lastCorrection.anchor.position)) {
                    session.lastCorrection = null
                }
            }
            controller.onSelectionChanged(translating, newSelStart, newSelEnd, candidatesStart, candidatesEnd)
            // True when the last commit happened under 600 ms ago by uptime clock.
            val recentCommit = SystemClock.uptimeMillis() - controller.lastCommitTime < 600L

            // Checks whether the tracked word around the cursor can no longer be found
            val trackedSession = controller.session
            // Only a session that is active, tracking and has no composing span (-1, -1) can lose
            // its word. Any selection change, or a caret that is not collapsed at a non-negative
            // offset, counts as lost. An unmoved collapsed caret instead looks the word up in the
            // text around it.
            val wordLost = if (trackedSession.isActive()) {
                if (trackedSession.isTracking() && candidatesStart == -1 && candidatesEnd == -1) {
                    if (newSelStart == oldSelStart && newSelEnd == oldSelEnd) {
                        if (trackedSession.isActive() && newSelStart >= 0 && newSelStart == newSelEnd) {
                            if (!trackedSession.isTracking()) {
                                false
                            } else {
                                val connection = trackedSession.connectionProvider?.activeInputConnection()
                                if (connection == null) {
                                    false
                                } else {
                                    // The window before the caret is the longer of composing and
                                    // committed text plus 64 chars, so the tracked word fits; for
                                    // example lengths 5 and 12 read 76 chars.
                                    val textBeforeCursor = connection.getTextBeforeCursor(
                                        Math.max(trackedSession.composingText.length, trackedSession.committedText.length) + 64, 0
                                    )
                                    val textAfterCursor = connection.getTextAfterCursor(64, 0)
                                    // If the editor returns no text on either side, the word is
                                    // treated as still present.
                                    if (textBeforeCursor != null && textAfterCursor != null) {
                                        val word = trackedSession.wordBeforeCursor(newSelStart, newSelEnd, textBeforeCursor, textAfterCursor)
                                        if (word == null) {
                                            true
                                        } else {
                                            // The range ends at the caret: caret 20 with word
                                            // "cat" gives 17..20.
                                            trackedSession.wordRange = IntRange(newSelStart - word.length, newSelStart)
                                            false
                                        }
                                    } else {
                                        false
                                    }
                                }
                            }
                        } else {
                            true
                        }
                    } else {
                        true
                    }
                } else {
                    false
                }
            } else {
                false
            }

            // Since && binds tighter than ||, this fires on a non-empty selection, a lost word, or
            // a caret move with no commit in the last 600 ms.
            if (newSelStart != newSelEnd || wordLost || !recentCommit && newSelStart != oldSelStart) {
                val moved = !(newSelStart == oldSelStart && newSelEnd == oldSelEnd)
                val voiceController = controller.voiceFlow
                val dictating = voiceController.mode == CommitMode.DICTATE
                val currentPreview = controller.preview
                // The committed preview is never cleared here, nor any preview just after a
                // commit. Otherwise it is cleared when dictating or when the selection moved.
                if (currentPreview != null && currentPreview != controller.committedPreview && !recentCommit && (dictating || moved)) {
                    controller.clearPreview()
                }
                // The session is invalidated in every case that reaches here, even when the
                // preview is kept.
                controller.session.invalidate()
            }
            controller.updateCandidates()
        }
    }

    /**
     * Generation and connection are taken at entry. If committing changes connectionGeneration,
     * the method returns early and skips the flush, reset, assist and surface cleanup and
     * finishComposingText.
     */
    override fun onFinishInputView(finishingInput: Boolean) {
        val generation = controller.connectionGeneration
        val connection = controller.connection
        controller.selectionGeneration++
        if (finishingInput) {
            controller.pendingEditor = null
            controller.selection = null
        }
        controller.trace("finishInputView finishing=$finishingInput", null, null)
        controller.windowHidden = true
        controller.keyboardView?.pointers?.clear()
        controller.dismissOverlays()
        controller.dismissPopups()
        if (!finishingInput) {
            if (controller.activePanel != null) {
                controller.closePanel()
                controller.restorePanel(true)
            } else {
                controller.session.commitComposing(false, CommitTrigger.FINISH_INPUT)
            }
            if (generation != controller.connectionGeneration) {
                return
            }
            controller.session.flushComposition()
            controller.resetState()
        }
        controller.assistSession?.state?.update { null }
        if (controller.assistSession == null && controller.surface !is DefaultSurface) {
            controller.showSurface(DefaultSurface, false)
        }
        if (!finishingInput) {
            // Uses the connection captured at entry, not whatever controller.connection holds now.
            connection?.finishComposingText()
        }
    }

    /**
     * Commits composing text or closes the panel first. The session, state and connection are
     * reset only when that left connectionGeneration unchanged. The bump then marks work tied to
     * the old connection as outdated.
     */
    override fun onFinishInput() {
        val generation = controller.connectionGeneration
        val connection = controller.connection
        controller.inputGeneration++
        controller.selectionGeneration++
        controller.pendingEditor = null
        controller.selection = null
        controller.trace("finishInput", null, null)
        controller.clearPreview()
        if (controller.activePanel != null) {
            controller.closePanel()
        } else {
            controller.session.commitComposing(false, CommitTrigger.FINISH_INPUT)
        }
        if (generation == controller.connectionGeneration) {
            controller.session.reset()
            controller.resetState()
            controller.connectionGeneration++
            controller.connection = null
            controller.currentEditor = null
            connection?.finishComposingText()
        }
    }

    /**
     * Unlike onFinishInput, this teardown does not check generations; it bumps all three counters
     * and resets unconditionally.
     */
    override fun onUnbindInput() {
        controller.inputGeneration++
        controller.connectionGeneration++
        controller.selectionGeneration++
        controller.pendingEditor = null
        controller.selection = null
        controller.trace("unbindInput", null, null)
        controller.clearPreview()
        controller.closePanel()
        controller.session.reset()
        controller.resetState()
        controller.connection = null
        controller.currentEditor = null
        super.onUnbindInput()
    }

    /**
     * Settings events are unsubscribed first, generations bumped so running work sees itself
     * outdated, then jobs cancelled and clipboard and sync listeners detached before
     * controller.scope is cancelled.
     */
    override fun onDestroy() {
        controller.settingsSubscription?.close()
        controller.settingsSubscription = null
        controller.inputGeneration++
        controller.connectionGeneration++
        controller.session.reset()
        controller.connection = null
        controller.currentEditor = null
        controller.releaseVoice()
        controller.dismissOverlays()
        controller.dismissPopups()
        controller.previewJob?.cancel()
        // Bumping warmupGeneration as well as cancelling the job lets a warmup step that already
        // started see that it is outdated.
        controller.warmupGeneration++
        controller.warmupJob?.cancel()
        controller.warmupRunning = false
        controller.engineRetryJob?.cancel()
        controller.clearPreview()
        val clipboardStore = controller.clipboardStore
        clipboardStore.clipboardManager.removePrimaryClipChangedListener(clipboardStore.clipListener)
        clipboardStore.onChanged = null
        clipboardStore.textListener = null
        val graph = controller.graph
        graph.phraseSyncer.changeListener = null
        graph.feedback.setActive(false)
        controller.scope.cancel()
        KeyboardVisibility.update(this, false)
        super.onDestroy()
    }

    /**
     * Back is handled in priority order: an open popup menu, then a non-default surface, then an
     * active panel, and only while the input view is shown and the window is not hidden. Each path
     * sets backConsumed so the matching key-up is swallowed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val host = controller.rootView?.findViewWithTag<MenuLayout>(ImeController.POPUP_HOST_TAG)
        val service = controller.service
        if (keyCode == KeyEvent.KEYCODE_BACK && service.isInputViewShown && !controller.windowHidden && host != null) {
            val activeMenu = host.activeMenu
            // A menu counts as open only while its container is still attached to a parent.
            if (activeMenu != null && activeMenu.container?.parent != null) {
                controller.backConsumed = true
                host.activeMenu?.dismiss()
                return true
            }
        }
        return when {
            keyCode == KeyEvent.KEYCODE_BACK && service.isInputViewShown && !controller.windowHidden && controller.surface !is DefaultSurface -> {
                controller.backConsumed = true
                controller.closeSurface()
                true
            }

            keyCode == KeyEvent.KEYCODE_BACK && service.isInputViewShown && !controller.windowHidden && controller.activePanel != null -> {
                controller.backConsumed = true
                controller.exitPanel()
                true
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Swallows one Back key-up after a consumed key-down and clears the flag; any other key-up
        // goes to super.
        return if (keyCode == KeyEvent.KEYCODE_BACK && controller.backConsumed) {
            controller.backConsumed = false
            true
        } else {
            super.onKeyUp(keyCode, event)
        }
    }

    override fun onCurrentInputMethodSubtypeChanged(newSubtype: InputMethodSubtype) {
        super.onCurrentInputMethodSubtypeChanged(newSubtype)
        // Subtypes whose lang extra names no known language are ignored entirely.
        val language = Language.findLanguageByCode(newSubtype.getExtraValueOf("lang").orEmpty())
        if (language != null) {
            controller.trace("subtype callback=${language.code}", null, null)
            val expected = controller.pendingLanguage
            // While a switch is awaited, callbacks for other languages are dropped. Example:
            // pending French, callback German returns; a later French callback clears the pending
            // value and continues.
            if (expected != null) {
                if (language == expected) controller.pendingLanguage = null else return
            }
            if (language != controller.currentLanguage) {
                // Only LATIN or a language of the keyboard (switched on, pack installed) changes
                // mode; any other language leaves the keyboard as it is, and its pack uninstalled.
                if (language == Language.LATIN ||
                    controller.graph.engine.keyboardLanguages().contains(language)
                ) {
                    // The Chinese layout mode and split Latin setting choose which option of the
                    // language is switched to.
                    val layoutVariant = controller.graph.settings.getZhLayoutMode()
                    val splitLayout = controller.graph.settings.mvfLatinKeyboard
                    controller.switchMode(BackupItem.findLanguageOption(language, layoutVariant, splitLayout))
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Does nothing until the graph exists. layoutCache is cleared so the layout is rebuilt,
        // and the input view is recreated only if one was already built.
        if (controller.isGraphInitialized) {
            val graph = controller.graph
            controller.localeContext = LocaleUtils.wrapContext(controller, graph.settings.getUiLanguage())
            controller.keyboardLayout = controller.computeKeyboardLayout()
            controller.layoutCache = null
            if (controller.rootView != null) {
                controller.dismissPopups()
                controller.service.setInputView(controller.createInputView())
                controller.refreshLayout()
                controller.resizeKeyboard(controller.panelWidth, controller.panelHeight)
            }
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Unloads at background level or above, or on running-critical memory pressure; other
        // levels keep the language loaded.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND ||
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            // The code is read now, so the unload targets the language current at trim time even
            // if it changes before the coroutine runs.
            val language = controller.currentLanguage.code
            controller.scope.launch { LanguageUnloader(controller, language).unload() }
        }
    }

    override fun dump(fd: FileDescriptor, writer: PrintWriter, args: Array<out String>?) {
        if (args != null && args.contentEquals(arrayOf("ezen-query-trace"))) {
            // Only makes sure the trace object is initialized
            QueryTrace
        }
        // Written for every dump call, whatever arguments were given.
        writer.println("Ezen query diagnostics unavailable for this request")
    }

    companion object
}
