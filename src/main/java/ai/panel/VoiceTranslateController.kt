/*
 * Coordinates one voice input at a time: start creates a VoiceSession and moves state from
 * STARTING through listening, finishing or translating back to IDLE, while recognized text is
 * written to the editor through the keyboard service. A session checks isCurrent after calls that
 * may replace it, so a superseded session stops without touching shared state. Text that could not
 * be written is kept in pendingCommit, and a finished translate session in retrySession, so
 * translateTo can retry or re-translate when canFinish allows. onChanged is called after visible
 * changes so the UI can redraw from these public fields.
 */
package ai.panel

import ime.session.ImeController
import ime.session.KeyboardActions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// 语音识别、翻译和编辑区语音提交的总调度器
class VoiceTranslateController(val scope: CoroutineScope, val env: KeyboardActions) {
    /**
     * The active session; resetToIdle keeps it only while a pendingCommit still needs it.
     */
    var session: VoiceSession? = null
    var onChanged: (() -> Unit)? = null

    var pendingCommit: PendingCommit? = null
    var pendingText: String? = null
    /**
     * The last translate session, kept after it ends so its client can be reused for another
     * target language.
     */
    var retrySession: VoiceSession? = null

    var translateJob: Job? = null
    var voiceJob: Job? = null

    /**
     * Changed only through setMode and start.
     */
    var mode: CommitMode = CommitMode.DICTATE
        private set
    var sourceLang: String = ""
    var targetLang: String = ""
    var state: RecognizerState = RecognizerState.IDLE
    var composingText: String = ""
    var notice: Failure? = null
    var dictateAfterFinish: Boolean = false
    var restartRequested: Boolean = false
    var keepComposing: Boolean = false

    /**
     * Clears the session and pending work, cancels both jobs and closes the service session, but
     * keeps mode and languages and does not notify; cancelSession adds the notification.
     */
    fun reset() {
        session = null
        pendingCommit = null
        retrySession = null
        notice = null
        translateJob?.cancel()
        translateJob = null
        cancelVoiceJob()
        state = RecognizerState.IDLE
        composingText = ""
        pendingText = null
        env.service.closeSession()
    }

    fun cancelSession() {
        // A no-op when idle with nothing pending or kept for retry.
        if (!isBusy() && !hasPendingCommit() && retrySession == null) {
            return
        }
        reset()
        notifyChanged()
    }

    fun notifyChanged() {
        onChanged?.invoke()
    }

    fun showStatusMessage(voiceSession: VoiceSession, isError: Boolean) {
        val currentVoiceSession = voiceSession
        // An error drops the session's client; the notice is set only if the session is still
        // current.
        if (isError) {
            currentVoiceSession.client = null
        }
        val message = env.service.localeContext.getString(2131427396)
        if (currentVoiceSession.isCurrent) {
            this.notice = Failure(message, 0, null, false)
        }
    }

    fun handleResult(voiceSession: VoiceSession, message: String, code: Int, closeComposition: Boolean) {
        // Stale or unstarted sessions are ignored, and started is cleared first so a second result
        // for the same session is dropped.
        if (!voiceSession.isCurrent || !voiceSession.started) return
        voiceSession.started = false
        cancelVoiceJob()
        val lang = voiceSession.lang

        // The last Failure flag is set only for code 402 while the language is "mn_cyrl".
        val cyrillicFailure = code == 402 && lang == "mn_cyrl"
        val failure = Failure(message, code, null, cyrillicFailure)
        val commitMode = voiceSession.mode
        // Dictation still commits the rendered text on failure, passing the failure to be shown
        // afterwards.
        if (commitMode == CommitMode.DICTATE) {
            val languageRules = voiceSession.languageRules
            val normalizedString = env.normalizeText(languageRules.render(languageRules.text), lang, true)
            commitText(voiceSession, normalizedString, failure, false, closeComposition)
            return
        }

        if (closeComposition) {
            env.service.closeSession()
        }
        // isCurrent is read again after closeSession, so a session no longer current by then
        // leaves notice and state unchanged.
        if (!voiceSession.isCurrent) return
        notice = failure
        resetToIdle()
    }

    fun stopListening() {
        val current = session ?: return
        val state = state
        // A stop during STARTING cancels the whole session and records dictateAfterFinish.
        if (state == RecognizerState.STARTING) {
            dictateAfterFinish = true
            this.cancelSession()
            return
        }
        if (state != RecognizerState.LISTENING || !current.started) {
            return
        }
        // FINISHING is set before the recorder stops, so a second stop call returns at the
        // LISTENING check.
        this.state = RecognizerState.FINISHING
        notifyChanged()
        if (!current.isCurrent) return
        if (!current.started) {
            return
        }

        cancelVoiceJob()
        val voiceJob = scope.launch { delayedToast(this@VoiceTranslateController, current) }
        this.voiceJob = voiceJob
        val impeService = env.service
        impeService.trace("voice stop", null, null)
        val recorder = impeService.voiceRecorder
        if (recorder != null) {
            recorder.stopRecording()
        }
        // The recorder is cleared after stopping it, so later stop and commit paths do not stop
        // it twice.
        impeService.voiceRecorder = null
        // The request is asked for its final result; the timeout above ends it otherwise.
        val pendingRequest = impeService.voiceRequest
        if (pendingRequest != null) {
            pendingRequest.endStream()
        }
    }

    fun isBusy(): Boolean {
        return state != RecognizerState.IDLE
    }

    fun hasPendingCommit(): Boolean = pendingCommit != null

    fun canFinish(): Boolean {
        return when {
            this.state != RecognizerState.IDLE -> false
            // Dictation can finish only with a pending commit, or with a notice while
            // keepComposing is false; e.g. a notice with keepComposing true returns false.
            sourceLang.isNotEmpty() && this.mode == CommitMode.DICTATE -> {
                val pendingCommit = this.hasPendingCommit()
                val keepComposing = this.keepComposing
                val isNotice = notice != null
                if (pendingCommit || (isNotice && !keepComposing)) true else false
            }
            // Other modes need a kept client plus a notice, or non-blank composing text with no
            // pendingText.
            sourceLang.isNotEmpty() -> {
                if (retrySession?.client != null && (notice != null || !composingText.isBlank() && pendingText == null)
                ) true else false
            }

            else -> false
        }
    }

    fun translateTo(target: String) {
        if (!this.canFinish()) return
        val pendingCommit = this.pendingCommit
        if (pendingCommit != null) {
            // A pending commit is retried with the current session instead of starting a new
            // recording.
            val current = session ?: return
            this.state = RecognizerState.FINISHING
            this.notifyChanged()
            if (!current.isCurrent) return
            this.commitText(
                current,
                pendingCommit.text,
                pendingCommit.failure,
                pendingCommit.polishFailed,
                false
            )
        } else {
            val stringText = composingText.trim()
            // Translate mode with composed text re-translates it to the new target, reusing the
            // retry session's client.
            if (mode == CommitMode.TRANSLATE && stringText.isNotEmpty()) {
                val voiceSession = retrySession ?: return
                val translating = VoiceSession(
                    this,
                    CommitMode.TRANSLATE, sourceLang, target, voiceSession.client
                ).also { session = it }
                retrySession = null
                targetLang = target
                notice = null
                pendingText = null
                this.runTranslation(translating, stringText)
                return
            }
            // Otherwise a fresh recording starts with the current mode and source language.
            this.start(mode, sourceLang, target, false)
        }
    }

    fun setMode(mode: CommitMode) {
        // Mode changes are refused while busy; pending or retry work is dropped because it belongs
        // to the old mode.
        if (isBusy()) return
        if (this.mode != mode) {
            if (hasPendingCommit() || retrySession != null) {
                reset()
            }
            this.mode = mode
            composingText = ""
            pendingText = null
            notice = null
            keepComposing = false
            notifyChanged()
        }
    }

    fun start(mode: CommitMode, lang: String, target: String, restart: Boolean) {
        // Any running or pending work is dropped so only one session is active.
        if (isBusy() || hasPendingCommit() || retrySession != null) {
            reset()
        }
        val session = VoiceSession(this, mode, lang, target, null)
        this.session = session
        this.mode = mode
        sourceLang = lang
        targetLang = target
        // A restart is kept only for dictation.
        restartRequested = restart && mode == CommitMode.DICTATE
        composingText = ""
        pendingText = null
        notice = null
        keepComposing = false
        dictateAfterFinish = false
        state = RecognizerState.STARTING
        val impeService = env.service

        if (mode == CommitMode.TRANSLATE) {
            // Translate mode needs a composition client first; without one it shows the status
            // notice and returns to idle.
            val composingClient = impeService.startCompositionSession(true)
            if (!session.isCurrent) return
            session.client = composingClient
            if (composingClient == null) {
                showStatusMessage(session, true)
                if (session.isCurrent) {
                    resetToIdle()
                }
                return
            }
        }
        this.notifyChanged()
        if (!session.isCurrent) return

        if (session.isCurrent) {
            session.started = true
            try {
                // startVoiceInput returns the serial stored in startedAt, which commitText later
                // compares with composeSerial.
                session.startedAt = env.startVoiceInput(lang, session, DeferredCommit(session, this))
            } catch (e: Exception) {
                session.pendingActions = null
                // On failure the session is closed and a notice set, but only if this session is
                // still current and started.
                if (session.isCurrent) {
                    if (session.isCurrent && session.started) {
                        session.started = false
                        cancelVoiceJob()
                        impeService.closeSession()
                        if (!session.isCurrent) {
                            return
                        }
                        val message = impeService.localeContext.getString(2131427458)
                        this.notice = Failure(message, 0, null, false)
                        this.resetToIdle()
                        return
                    }
                    return
                }
                return
            }
            // Actions queued before binding are cleared, then run once in order.
            session.bound = true
            val pendingActions = session.pendingActions
            if (pendingActions != null) {
                session.pendingActions = null
                pendingActions.forEach { it.invoke() }
                if (!session.isCurrent && this.session == null) {
                    impeService.closeSession()
                }
            }
        }
    }

    fun cancelVoiceJob() {
        voiceJob?.cancel()
        voiceJob = null
    }

    fun runTranslation(session: VoiceSession, text: String) {
        state = RecognizerState.TRANSLATING
        notifyChanged()
        val currentSession = session
        if (!session.isCurrent) return
        val client = session.client
        // The client is used only when prepareEdit returns true.
        val availableClient = client?.takeIf { it.prepareEdit() }
        if (!session.isCurrent) return

        if (availableClient == null) {
            showStatusMessage(session, true)
            if (currentSession.isCurrent) {
                resetToIdle()
            }
            return
        }
        // The job is created lazily and started only after it is stored, so translateJob already
        // holds it when the task begins.
        translateJob = scope.launch(start = CoroutineStart.LAZY) {
            translateTask(this@VoiceTranslateController, text, currentSession, availableClient)
        }
        translateJob?.start()
    }


    fun resetToIdle() {
        val current = session
        // A translate session is kept for retry only when no pendingText exists and it has a
        // notice or non-blank composing text; e.g. a translate session with text "hi" and no
        // pendingText is kept.
        retrySession = if (current != null && current.mode == CommitMode.TRANSLATE && this.pendingText == null &&
            (this.notice != null || !this.composingText.isBlank())
        ) current else null
        if (!this.hasPendingCommit()) {
            session = null
        }
        translateJob = null
        state = RecognizerState.IDLE
        notifyChanged()
    }

    fun finishVoiceInput(voiceSession: VoiceSession, text: String) {
        val currentVoiceSession = voiceSession
        if (!voiceSession.isCurrent || !voiceSession.started) return
        composingText = text
        val commitMode = CommitMode.DICTATE
        // 翻译模式下编辑区已有组合文本时不再写入
        val skipWrite = currentVoiceSession.mode != commitMode &&
            currentVoiceSession.client?.composingText?.isNotEmpty() == true
        if (!skipWrite) {
            val env = this.env
            // Only dictation normalizes the text; translate mode writes it unchanged.
            val processedText = if (currentVoiceSession.mode == commitMode) env.normalizeText(
                text,
                currentVoiceSession.lang,
                false
            ) else text
            // The session's serial is passed with the text to commitOrCompose.
            env.service.commitOrCompose(currentVoiceSession.startedAt, processedText, false)
        }
        notifyChanged()
    }

    fun commitText(
        voiceSession: VoiceSession,
        text: String,
        failure: Failure? = null,
        keepComposing: Boolean = false,
        closeComposition: Boolean = false
    ) {
        val controller = this
        val currentVoiceSession = voiceSession
        val serial = currentVoiceSession.startedAt
        val env = controller.env
        val impeService = env.service
        var committed = false
        // Writing is tried only when the serial still matches and the preview's editor key and
        // connection equal the active ones; any mismatch toggles voice instead.
        if (serial == impeService.composeSerial) {
            val animator = impeService.preview
            if (animator != null) {
                val widget = impeService.service.currentInputEditorInfo
                if (widget != null) {
                    val key = ImeController.editorKeyOf(widget)
                    val activeIC = impeService.activeInputConnection()
                    if (activeIC != null) {
                        if (key == animator.key && activeIC === animator.connection) {
                            // With a pending commit, a null result from replaceIfMatches toggles
                            // voice instead of writing.
                            if (impeService.voiceFlow.hasPendingCommit() && animator.replaceIfMatches(key, impeService.readSurroundingText(activeIC, animator.text.length)) == null) {
                                impeService.toggleVoice()
                            } else {
                                committed = impeService.commitOrCompose(serial, text, true)
                            }
                        } else {
                            impeService.toggleVoice()
                        }
                    }
                }
            }
        }
        if (voiceSession.isCurrent) {
            // When committed, closeComposition closes the session; when not, recorder and request
            // are cleared from the service before being stopped.
            if (closeComposition || !committed) {
                if (committed) {
                    impeService.closeSession()
                } else {
                    val recorder = impeService.voiceRecorder
                    val pendingRequest = impeService.voiceRequest
                    impeService.voiceRecorder = null
                    impeService.voiceRequest = null
                    recorder?.stopRecording()
                    pendingRequest?.cancel()
                }
                if (!voiceSession.isCurrent) {
                    return
                }
            }
            if (committed) {
                controller.pendingCommit = null
                controller.notice = failure
                controller.keepComposing = keepComposing
                if (text.isBlank()) {
                    controller.composingText = ""
                }
                // dictateAfterFinish is set only when the text is blank and there was no failure.
                controller.dictateAfterFinish = text.isBlank() && failure == null
            } else {
                // Unwritten text is kept with a notice, so translateTo can retry it later.
                controller.pendingCommit = PendingCommit(text, failure, keepComposing)
                controller.notice = Failure(
                    impeService.getLocalizedString(2131427386),
                    0,
                    null,
                    false
                )
            }
            // resetToIdle keeps the session while pendingCommit is set.
            controller.resetToIdle()
        }
    }

    companion object
}
