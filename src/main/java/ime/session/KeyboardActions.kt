package ime.session

import ai.panel.AudioRecorder
import ai.panel.CameraPermissionContinuation
import ai.panel.CommitMode
import ai.panel.DeferredCommit
import ai.panel.IconId
import ai.panel.VoiceSession
import ai.panel.VoiceTranslateController
import android.graphics.Typeface
import android.view.inputmethod.ExtractedTextRequest
import app.ai.Err
import app.ai.Ok
import app.compose.ui.FingerLine
import app.engine.session.Candidate
import app.ime.Language
import app.ime.VoicePunctStyle
import app.network.ApiException
import app.support.openAppSettings
import cn.alsano.ime.keyboard.model.KeySpec
import cn.alsano.ime.keyboard.model.KeyType
import cn.alsano.ime.R
import ime.bar.FontRegistry
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Input-method actions backed by the controller in service; every text edit here runs inside a
 * nestingDepth increment that is undone in a finally block. The members the keyboard's other
 * panels call are in src/pending/ime/session/KeyboardActions.kt.
 */
class KeyboardActions(
    val service: ImeController
) : app.accessibility2.CandidateViewListener {

    // The expanded candidate panel's keys. Other forms of onBackspace and onCandidateHeld are in
    // src/pending/ime/session/KeyboardActions.kt.

    /** The panel's backspace; an emptied composition returns to the keys, else the larger page is fetched again. */
    override fun onBackspace(isRepeat: Boolean) {
        if (!isRepeat) service.playKeySound()
        service.handleBackspace(KeySpec(KeyType.BACKSPACE), !isRepeat)
        if (!service.session.hasInput()) service.showLatinSurface()
        else service.requestPanelUpdate(30, false, null)
    }

    /** A candidate tapped on the panel: committed as from the bar; keys left get the panel's larger page fetched. */
    override fun selectCandidate(candidate: Candidate) {
        service.commitCandidate(candidate, service.session.queryIdentity)
        if (!service.session.hasInput()) service.showLatinSurface()
        else service.requestPanelUpdate(30, false, null)
    }

    override fun onCandidateHeld(candidate: Candidate) = service.confirmUnlearn(candidate)

    /**
     * Get the currently selected text, or all text if no selection.
     */
    val selectedText: String get() {
        val connection = service.service.currentInputConnection ?: return ""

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
    val ocrLanguage: String get() {
        // An unknown stored code, or a known but unavailable language, falls through to the
        // fallback.
        val stored = service.graph.settings.prefs.getString("ocr_language", null)
            ?.takeIf { Language.isKnownCode(it) } ?: ""

        Language.findLanguageByCode(stored)?.let { return it.code }

        // The fallback is written back, so the next call returns it from the stored value.
        val fallback = service.currentLanguage
        service.graph.settings.prefs.edit()
            .putString("ocr_language", fallback.code.trim())
            .apply()
        return fallback.code
    }

    val voiceFlow: VoiceTranslateController
        get() = service.voiceFlow

    val defaultTypeface: Typeface get() {
        // Falls back to LATIN when the code matches no language.
        return FontRegistry.typefaceFor(service, Language.findLanguageByCode("mvf") ?: Language.LATIN)
    }

    val isEnabled: Boolean
        get() = service.graph.settings.privacyAccepted

    fun normalizeText(text: String, language: String, isFinal: Boolean): String {
        // Normalize user-facing transcription output according to the voice settings.
        var result = text
        val locale = Language.findLanguageByCode(language) ?: Language.LATIN
        val store = service.graph.settings
        val style = store.getVoicePunctStyle()
        val translateDigits = store.voiceArabicDigits
        val stripEnder = store.voiceTrimTrailingPunct && isFinal
        // Translate digits into Latin arabic numerals before punctuation processing and optional trimming
        if (translateDigits && text.isNotEmpty()) {
            val sb = StringBuilder(text.length)
            for (ch in text) {
                val cp = ch.code
                // Each base is the zero of a ten-code-point digit run. With a base of 0x0660,
                // 0x0663 becomes 0x0663 - 0x0660 + '0' = '3'. This works per UTF-16 unit, so a
                // base above U+FFFF never matches. Characters outside every run are kept.
                val mapped = IconId.digitCodePoints.firstOrNull { base -> cp in base..base + 9 }
                val latin = mapped?.let { ( cp - it + '0'.code ).toChar() } ?: ch
                sb.append(latin)
            }
            result = sb.toString()
        }
        when (style) {
            VoicePunctStyle.AS_IS -> {}
            VoicePunctStyle.NONE -> {
                if (result.isNotEmpty()) {
                    val sb = StringBuilder(result.length)
                    for (ch in result) {
                        // Each punctuation mark becomes a space. For example, "a, b." becomes "a
                        // b " and then, after collapsing and trimming, "a b".
                        val shouldExpand = ch in IconId.punctuation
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
            VoicePunctStyle.NATIVE -> {
                if (result.isNotEmpty()) {
                    // Characters missing from the chosen map pass through unchanged.
                    val unique: Map<Char, Char> = when (locale) {
                        // Commas, stops and marks → Tibetan shad
                        Language.BO -> mapOf(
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
                        Language.MVF -> mapOf(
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
                        Language.LATIN, Language.MN_CYRL -> mapOf(
                            '\uFF0C' to ',',
                            '\u3002' to '.',
                            '\uFF1F' to '?',
                            '\uFF01' to '!',
                            '\uFF1A' to ':',
                            '\uFF1B' to ';',
                            '\u3001' to ','
                        )
                        // Arabic-script punctuation
                        Language.UG, Language.KK_ARAB -> mapOf(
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
                if (ch in IconId.sentenceEnders) {
                    val shortened = stripped.dropLast(1).trimEnd()
                    shortened
                } else {
                    stripped
                }
            } ?: result
        }
        return result
    }

    /**
     * Starts recording for [session] in [languageCodes]: the audio streams to a recognition
     * session of the AI server, the level meter follows the microphone, and [deferred] runs once
     * the first frame is sent. Returns the compose serial the session writes under.
     */
    fun startVoiceInput(
        languageCodes: String, commit: VoiceSession, deferred: DeferredCommit
    ): Long {
        service.resetComposition()

        val conn = service.activeInputConnection()
        val info = if (conn != null) service.service.currentInputEditorInfo else null
        // No preview when there is no active connection or editor info.
        service.preview = if (conn != null && info != null) {
            FingerLine(ImeController.editorKeyOf(info), conn, service.readSurroundingText(conn, 0))
        } else null
        service.trace("voice start", null, null)

        // Each session writes under a serial of its own; an edit that ends it bumps the serial.
        val startSerial = ++service.composeSerial
        val earlyCancel = AtomicBoolean(false)

        val voiceChannel = VoiceChannel(service, startSerial, commit, earlyCancel)
        val voiceRequest = service.aiClient.startRequest(languageCodes, voiceChannel)

        // Set if the channel cancelled, or the composition moved on, while the request was being
        // started. Such a request is cancelled and never stored, but the serial is still returned.
        if (earlyCancel.get() || startSerial != service.composeSerial) {
            voiceRequest.cancel()
        } else {
            service.voiceRequest = voiceRequest
            val sent = Ref.BooleanRef()
            // Frames go to the request; the first one sent tells the session that listening began.
            val frames = BufferCallback(earlyCancel, voiceRequest, sent, service, startSerial, deferred)
            // A microphone failure stops the recorder, drops this request and reports the error.
            val onError = { message: String ->
                service.scope.launch {
                    val recorder = service.voiceRecorder
                    service.voiceRecorder = null
                    recorder?.stopRecording()
                    if (service.voiceRequest === voiceRequest) service.voiceRequest = null
                    voiceRequest.cancel()
                    commit.reportError(0, message)
                }
                Unit
            }
            // Levels reach the meter on the main thread, and only while this session is current.
            val onLevel = { level: Float ->
                service.scope.launch { LevelUpdateRunnable(startSerial, service, level).run() }
                Unit
            }

            val recorder = AudioRecorder(
                frames,
                onError,
                service.getLocalizedString(R.string.voice_mic_unavailable),
                service.getLocalizedString(R.string.voice_mic_failed),
                service.getLocalizedString(R.string.voice_mic_read_failed),
                onLevel
            )
            service.voiceRecorder = recorder
            recorder.startRecording()
        }

        return startSerial
    }

    /** Starts a voice session in [mode], once the composition before it is committed. */
    fun setVoiceMode(mode: CommitMode) {
        // A true result means the call was queued behind the session's pending work, which runs
        // it again later.
        val needsEnd = service.session.runOrQueue { setVoiceMode(mode) }
        if (needsEnd) return
        if (!service.session.commitComposing(false, app.engine.session.CommitTrigger.ACTION)) return
        service.voiceFlow.start(
            mode,
            service.languageCode,
            service.translateLanguagePair,
            false
        )
    }

    fun getTypeface(langCode: String): Typeface {
        return FontRegistry.typefaceFor(service, Language.findLanguageByCode(langCode) ?: Language.LATIN)
    }

    /** The language the voice panel listens in. */
    fun languageCode(): String = service.languageCode

    fun openLogin() = service.openScreen("account")

    fun openMembership() = service.openScreen("member")

    fun openAppSettings() {
        openAppSettings(service)
    }

    /** Asks for the camera (photo mode); the AI panel redraws with the outcome. */
    fun requestCameraPermission() {
        val panel = service.aiPanel ?: return
        service.scope.launch { CameraPermissionContinuation(panel, this@KeyboardActions).run() }
    }

    /**
     * The AI server's reply to [system] and [user]. A refusal throws an [ApiException] with its
     * message and code (401, 402 …).
     */
    suspend fun askAi(system: String, user: String): String =
        when (val result = service.aiClient.complete(system, user)) {
            is Ok -> result.value as String
            is Err -> throw ApiException(result.code, result.message)
        }
}
