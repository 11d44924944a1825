package ime.session

import ai.panel.AudioRecorder
import ai.panel.DeferredCommit
import ai.panel.InputMode
import ai.panel.PunctuationSets
import ai.panel.VoiceMode
import ai.panel.VoiceSession
import ai.panel.VoiceTranslateController
import android.graphics.Typeface
import android.os.SystemClock
import android.view.inputmethod.ExtractedTextRequest
import app.accessibility2.ImeActions
import app.accessibility2.ValueListener
import app.compose.ui.FingerLine
import app.compose.ui.PendingRequest
import app.engine.session.Candidate
import app.ime.Language
import app.ime.VoicePunctStyle
import app.offline.RoutingAiClient
import app.support.PendingRegistry
import app.support.PendingToken
import app.ui2.RequestAction
import app.ui3.ActionLambda
import app.ui3.DelayedAction
import coroutine.CancelHandle
import coroutine.newCancelHandle
import ime.bar.FontRegistry
import ime.session2.CandidateSourceType
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Input-method actions backed by the controller in service; every text edit here runs inside a
 * nestingDepth increment that is undone in a finally block.
 */
class KeyboardActions(
    val service: ImeController
) : ImeActions, ValueListener {

    /**
     * Get the currently selected text, or all text if no selection.
     */
    override fun getSelectedText(): String {
        val connection = service.imeService.currentInputConnection ?: return ""

        val selected = connection.getSelectedText(0)
        if (selected != null && selected.isNotEmpty()) return selected.toString()

        val request = ExtractedTextRequest().apply {
            hintMaxChars = 10000
            hintMaxLines = 1000
        }
        // The extracted text is used only if it starts at offset 0 and is not a partial update;
        // otherwise up to 5000 characters on each side of the cursor are joined.
        val extracted = connection.getExtractedText(request, 0)
        if (extracted != null && extracted.text != null &&
            extracted.startOffset == 0 && extracted.partialStartOffset < 0) {
            return extracted.text.toString()
        }

        // A missing side counts as empty, so with no text at all the result is "".
        val before = connection.getTextBeforeCursor(5000, 0)?.toString() ?: ""
        val after = connection.getTextAfterCursor(5000, 0)?.toString() ?: ""
        return before + after
    }

    /** Returns the stored OCR language code, or falls back to the current language and stores it. */
    override fun getOcrLanguage(): String {
        // An unknown stored code, or a known but unavailable language, falls through to the
        // fallback.
        val stored = service.graph.settings.prefs.getString("ocr_language", null)
            ?.takeIf { Language.isKnownCode(it) } ?: ""

        Language.findLanguageByCode(stored)?.takeIf { it.isAvailable }?.let { return it.code }

        // The fallback is written back, so the next call returns it from the stored value; ZH is
        // used when the current language is unavailable.
        val fallback = service.language.takeIf { it.isAvailable } ?: Language.ZH
        service.graph.settings.prefs.edit()
            .putString("ocr_language", fallback.code.trim())
            .apply()
        return fallback.code
    }

    override val voiceFlow: VoiceTranslateController
        get() = service.voiceFlow

    /**
     * Runs the session's delete handling, then updates shift state and the candidate surface.
     *
     * @param isWordMutation when false, a key sound is played
     */
    override fun updateSession(isWordMutation: Boolean) {
        // Any voice session is finished before the edit; the key sound plays only for non-word
        // edits.
        service.maybeFinishVoice()

        if (!isWordMutation) {
            service.playKeySound()
        }
        service.lastActionTime = SystemClock.uptimeMillis()

        // Invalidate stale generation before the edit
        val shift = service.shiftState
        shift.generation = null
        val shiftBefore = shift.isEnabled

        service.nestingDepth++
        try {
            service.session.handleDelete()
        } finally {
            // The nested try still decrements nestingDepth if updateInputState or refreshKeyboard
            // throws.
            try {
                // Refresh only if shift changed during the edit but not during updateInputState
                val shiftAfter = shift.isEnabled
                service.updateInputState()
                if (shiftAfter == shift.isEnabled) {
                    if (shiftBefore != shift.isEnabled) {
                        service.refreshKeyboard()
                    }
                }
            } finally {
                service.nestingDepth--
            }
        }

        // An empty session returns to the Latin surface; otherwise candidates are recomputed.
        if (!service.session.hasInput()) {
            service.showLatinSurface()
        } else {
            service.launchCandidateJob()
        }
    }

    override fun commitCandidate(candidate: Candidate) {
        val result = service.findCachedResult() ?: return
        // Identity check: the candidate must be the very object held in the current cached result,
        // so a candidate from an older result is ignored even if it is equal.
        if (!result.candidates.any { it === candidate }) return

        service.maybeFinishVoice()

        service.playKeySound()
        service.lastActionTime = SystemClock.uptimeMillis()

        // Invalidate stale generation before commit
        val shift = service.shiftState
        shift.generation = null
        val shiftBefore = shift.isEnabled

        // Capture surrounding text before commit; only needed when shift is in once mode
        val textToCommit = candidate.word
        // When shift is not in once mode, or the candidate has no word, preCtx stays null and the
        // post-commit check is skipped.
        val preCtx = if (textToCommit != null && shift.isOnceMode) service.extractSurroundingText() else null

        service.nestingDepth++
        try {
            service.session.commitCandidate(candidate, result)

            // Notify shift if the surrounding text changed
            if (textToCommit != null && preCtx != null) {
                val postCtx = service.extractSurroundingText()
                // If the text after the commit cannot be read, shift is not notified.
                if (postCtx != null && postCtx != preCtx) {
                    shift.onTextChanged(textToCommit)
                }
            }
        } finally {
            try {
                // Refresh only if shift changed during the edit but not during updateInputState
                val shiftAfter = shift.isEnabled
                service.updateInputState()
                if (shiftAfter == shift.isEnabled) {
                    if (shiftBefore != shift.isEnabled) {
                        service.refreshKeyboard()
                    }
                }
            } finally {
                service.nestingDepth--
            }
        }

        if (service.session.hasInput()) {
            service.launchCandidateJob()
        } else {
            service.showLatinSurface()
        }
    }

    override fun calculateCandidate(candidate: Candidate) {
        val result = service.findCachedResult() ?: return
        if (!result.candidates.any { it === candidate }) return
        // No popup for results from calculation, or for emoji or English candidates.
        if (result.source == CandidateSourceType.CALCULATE || result.containsEmoji(candidate) || result.containsEnglish(candidate)) return
        service.showPopup(candidate, result.query)
    }

    override fun commitEmoji(emoji: String) {
        service.maybeFinishVoice()

        service.playKeySound()
        service.lastActionTime = SystemClock.uptimeMillis()

        // Invalidate stale generation before commit
        val shift = service.shiftState
        shift.generation = null
        val shiftBefore = shift.isEnabled

        // Capture surrounding text before commit; only needed when shift is in once mode
        val preCtx = if (shift.isOnceMode) service.extractSurroundingText() else null

        service.nestingDepth++
        try {
            val connection = service.imeService.currentInputConnection
            // The emoji is added to recents only when commitText reports success; without a
            // connection nothing is committed, but the shift refresh still runs.
            if (connection != null && connection.commitText(emoji, 1)) {
                service.panelHost?.emojiPanel?.recents?.addRecent(emoji)
            }

            // Notify shift if the surrounding text changed
            if (preCtx != null) {
                val postCtx = service.extractSurroundingText()
                if (postCtx != null && postCtx != preCtx) {
                    shift.onTextChanged(emoji)
                }
            }
        } finally {
            try {
                // Refresh only if shift changed during the edit but not during updateInputState
                val shiftAfter = shift.isEnabled
                service.updateInputState()
                if (shiftAfter == shift.isEnabled) {
                    if (shiftBefore != shift.isEnabled) {
                        service.refreshKeyboard()
                    }
                }
            } finally {
                service.nestingDepth--
            }
        }
    }

    override fun setKeyboardMode(mode: Int) {
        service.fontScale = null
        // This must be compared before saving, otherwise it would always read as unchanged. The
        // keyboard is refreshed here only when the saved value is the same as before.
        val baseChanged = service.graph.settings.keyboardRowBaseDp != mode
        service.graph.settings.saveKeyboardRowBaseDp(mode)
        if (!baseChanged) {
            service.refreshKeyboard()
        }
    }

    override fun sendAction(route: String) {
        val request = service.currentRequest
        // The pending-request path runs only with a current request, in photo mode, for the
        // "account" or "member" routes; every other case just opens the route.
        if (request != null && service.activeMode == ModePanel(InputMode.PHOTO) && route in listOf("account", "member")) {
            val text = service.graph.packStore.currentKey()

            val local = ActionLambda(service, request, text, 13)

            val stand = newCancelHandle()
            // One random token is shared by the registry entry, commitBuffer and openScreen, which
            // lets the opened screen be matched to this request.
            val random = UUID.randomUUID().toString()
            val token = PendingToken(random, stand)

            // Replace the pending request and cancel the previous one
            val pending: PendingRequest?
            synchronized(PendingRegistry.lock) { pending = PendingRegistry.current; PendingRegistry.current = PendingRequest(token, stand, local, 11) }
            // The previous request is swapped out under the lock but cancelled after the lock is
            // released.
            if (pending != null) {
                (pending.sink as CancelHandle).cancel(null)
            }

            service.commitBuffer = random
            service.openScreen(route, random)
            return
        }

        service.openScreen(route)
    }

    override fun getDefaultTypeface(): Typeface? {
        // Falls back to LATIN when the code matches no language.
        return FontRegistry.typefaceFor(service, Language.findLanguageByCode("mvf") ?: Language.LATIN)
    }

    override val isEnabled: Boolean
        get() = service.graph.settings.privacyAccepted2

    override fun normalizeText(text: String, language: String, isFinal: Boolean): String {
        // Normalize user-facing transcription output according to the voice settings.
        var result = text
        val locale = Language.findLanguageByCode(language) ?: Language.LATIN
        val store = service.graph.settings
        val style = store.voicePunctStyle
        val translateDigits = store.voiceArabicDigits
        val stripEnder = store.voiceStripSentenceEnd && isFinal
        // Translate digits into Latin arabic numerals before punctuation processing and optional trimming
        if (translateDigits && text.isNotEmpty()) {
            val sb = StringBuilder(text.length)
            for (ch in text) {
                val cp = ch.code
                // Each base is the zero of a ten-code-point digit run. With a base of 0x0660,
                // 0x0663 becomes 0x0663 - 0x0660 + '0' = '3'. This works per UTF-16 unit, so a
                // base above U+FFFF never matches. Characters outside every run are kept.
                val mapped = PunctuationSets.digitCodePoints.firstOrNull { base -> cp in base..base + 9 }
                val latin = mapped?.let { ( cp - it + '0'.code ).toChar() } ?: ch
                sb.append(latin)
            }
            result = sb.toString()
        }
        when (style) {
            VoicePunctStyle.KEEP -> {}
            VoicePunctStyle.NO_NEARBY_SPACES -> {
                if (result.isNotEmpty()) {
                    val sb = StringBuilder(result.length)
                    for (ch in result) {
                        // Each punctuation mark becomes a space. For example, "a, b." becomes "a
                        // b " and then, after collapsing and trimming, "a b".
                        val shouldExpand = ch in PunctuationSets.punctuation
                        if (shouldExpand) {
                            sb.append(' ')
                        } else {
                            sb.append(ch)
                        }
                    }
                    val expanded = sb.toString()
                    // Collapse consecutive spaces and then trim at the end
                    val collapsed = buildString {
                        for (ch in expanded) {
                            if (ch != ' ' || this.lastOrNull() != ' ') append(ch)
                        }
                    }.trim()
                    result = collapsed
                }
            }
            VoicePunctStyle.PREFER_LOCALE -> {
                if (result.isNotEmpty()) {
                    // Characters missing from the chosen map pass through unchanged.
                    val unique: Map<Char, Char> = when (locale) {
                        // Commas, stops and marks → Tibetan shad
                        Language.TIBETAN -> mapOf(
                            ',' to '\u0F0D',
                            '\uFF0C' to '\u0F0D',
                            '\u3001' to '\u0F0D',
                            '.' to '\u0F0D',
                            '\u3002' to '\u0F0D',
                            '?' to '\u0F0D',
                            '\uFF1F' to '\u0F0D',
                            '!' to '\u0F0D',
                            '\uFF01' to '\u0F0D',
                            ';' to '\u0F0D',
                            '\uFF1B' to '\u0F0D'
                        )
                        // Commas, stops and colons → Mongolian punctuation
                        Language.MONGOLIAN -> mapOf(
                            ',' to '\u1802',
                            '\uFF0C' to '\u1802',
                            '\u3001' to '\u1802',
                            '.' to '\u1803',
                            '\u3002' to '\u1803',
                            ':' to '\u1804',
                            '\uFF1A' to '\u1804',
                            '\uFF1F' to '?',
                            '\uFF01' to '!',
                            '\uFF1B' to ';'
                        )
                        // Fullwidth → halfwidth
                        Language.LATIN, Language.KOREAN -> mapOf(
                            '\uFF0C' to ',',
                            '\u3002' to '.',
                            '\uFF1F' to '?',
                            '\uFF01' to '!',
                            '\uFF1A' to ':',
                            '\uFF1B' to ';',
                            '\u3001' to ','
                        )
                        // Arabic-script punctuation
                        Language.UYGHUR, Language.KAZAKH -> mapOf(
                            ',' to '\u060C',
                            '\uFF0C' to '\u060C',
                            '\u3001' to '\u060C',
                            ';' to '\u061B',
                            '\uFF1B' to '\u061B',
                            '?' to '\u061F',
                            '\uFF1F' to '\u061F',
                            '\u3002' to '.',
                            '\uFF01' to '!',
                            '\uFF1A' to ':'
                        )
                        // Halfwidth → fullwidth
                        Language.ZH -> mapOf(
                            ',' to '\uFF0C',
                            '.' to '\u3002',
                            '?' to '\uFF1F',
                            '!' to '\uFF01',
                            ':' to '\uFF1A',
                            ';' to '\uFF1B'
                        )
                    }
                    val sb = java.lang.StringBuilder(result.length)
                    // At most one mapping per character, remove a consecutive duplicate mapping
                    for (ch in result) {
                        val mapped = unique[ch]
                        // Only mapped characters are dropped, and only when the mapping equals the
                        // last appended character. In Tibetan ",." yields a single shad, and in ZH
                        // "。." keeps only the first mark.
                        if (mapped != null && mapped == sb.lastOrNull()) continue
                        sb.append(mapped ?: ch)
                    }
                    result = sb.toString()
                }
            }
        }
        // Remove a single trailing sentence ender from final results when enabled
        if (stripEnder) {
            // Trailing whitespace is trimmed first so the ender is found, then exactly one ender
            // and the whitespace before it are removed: "Hi.. " becomes "Hi.". Whitespace-only
            // input comes back unchanged.
            val stripped = result.trimEnd()
            result = stripped.lastOrNull()?.let { ch ->
                if (ch in PunctuationSets.sentenceEnders) {
                    val shortened = stripped.dropLast(1).trimEnd()
                    shortened
                } else {
                    stripped
                }
            } ?: result
        }
        return result
    }

    override fun startVoiceInput(
        languageCodes: String, commit: VoiceSession, deferred: DeferredCommit
    ): Long {
        service.resetComposition()

        val conn = service.activeInputConnection
        val info = if (conn != null) service.imeService.currentInputEditorInfo else null
        // No animator when there is no active connection or editor info.
        service.activeAnimator = if (conn != null && info != null) {
            val fieldInfo = ImeController.createFieldInfo(info)
            val surrounding = ImeController.readSurroundingText(conn, 0)
            FingerLine().also {
                it.fieldInfo = fieldInfo
                it.connection = conn
                it.surrounding = surrounding
                it.text = ""
            }
        } else null
        service.currentLanguage = Language.findLanguageByCode(languageCodes) ?: Language.LATIN
        service.layoutMode = service.session.inputMode
        service.logEvent("voice start", null, null)

        val startSerial = service.composeSerial
        val earlyCancel = AtomicBoolean(false)

        val voiceChannel = DigitMap(service, startSerial, commit, earlyCancel)
        val voiceRequest = (service.candidateManager as RoutingAiClient).startRequest(languageCodes, voiceChannel)

        // Set if the channel cancelled, or the composition moved on, while the request was being
        // started. Such a request is cancelled and never stored, but the serial is still returned.
        if (earlyCancel.get() || startSerial != service.composeSerial) {
            voiceRequest.cancel()
        } else {
            service.voiceRequest = voiceRequest
            val ref = FrameFunction(
                earlyCancel, voiceRequest, kotlin.jvm.internal.t_2(), service, startSerial, deferred
            )

            val recorder = AudioRecorder(
                ref,
                RequestAction(voiceChannel, 15, voiceRequest),
                service.getLocalizedString(R.string.voice_loading_model),
                service.getLocalizedString(R.string.voice_prompt_tap_to_stop),
                service.getLocalizedString(R.string.voice_recording_title),
                DelayedAction(3, startSerial, service)
            )
            service.candidateBar = recorder
            recorder.startRecording()
        }

        return startSerial
    }

    override fun setVoiceMode(mode: VoiceMode) {
        // A true result means the task was queued or handled, and nothing else happens here.
        val needsEnd = service.session.runOrQueue(DispatchTask(this, 0, mode))
        if (needsEnd) return
        // A null result counts as not finished.
        if (service.session.finishInput() != true) return
        service.cancelPendingTask()
        service.voiceFlow.start(
            mode,
            service.languageCode,
            service.translateLanguagePair,
            false
        )
    }

    override fun getTypeface(langCode: String): Typeface? {
        return FontRegistry.typefaceFor(service, Language.findLanguageByCode(langCode) ?: Language.LATIN)
    }
}
