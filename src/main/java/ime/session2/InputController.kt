package ime.session2

import android.os.SystemClock
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import app.engine.session.Candidate
import app.engine.session.CandidateProvider
import app.engine.session.ChineseAnalysis
import app.engine.session.ChineseComposition
import app.engine.session.ChineseKind
import app.engine.session.CommitTrigger
import app.engine.session.PageHandle
import app.engine.session.QueryLambda
import app.engine.session.SessionEngine
import app.engine.session.SnapshotParser
import app.ime.Language
import app.ime.MongolianEncodingMode
import app.ime.SpaceSelectMode
import cn.alsano.ime.core.UserPhrase
import cn.alsano.ime.core.UserPhraseStore
import cn.alsano.ime.engine.NativeBridge
import cn.alsano.ime.engine.NativeOwnerBridge
import control.PanelMode
import ime.session.ImeController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.math.min

/**
 * The typing session of one editor: the composition, its candidates and the commits it makes
 * through the controller's input connection.
 */
class InputController(
    val scope: CoroutineScope,
    val connectionProvider: ImeController?,
) {
    var candidateSpace: CandidateSpace? = null
    var predictionEditor: PredictionEditor? = null
    var inlineCalculation: InlineCalculation? = null
    var activeConnection: InputConnection? = null
    var active: Boolean = false
    var active2: Boolean = false
    var pendingPage: Int? = null
    var active3: Boolean = false
    var batchDepth: Int = 0
    var batchId: Long = 0
    var compositionId: Long = 0
    var learningSnapshot: LearningSnapshot? = null
    var pendingSnapshot: LearningSnapshot? = null
    var pageSnapshot: LearningSnapshot? = null
    var candidateLimit: Int = 0
    var candidateProvider: CandidateProvider? = null
    var ignoreInput: Boolean = false
    var commitLength: Int = 0
    var composingActive: Boolean = false
    var pageHandle: PageHandle? = null
    var isFinished: Boolean = false
    var isFocused: Boolean = false
    var pendingEngine: SessionEngine? = null
    var connection: InputConnection? = null
    var correction: Pair<Any?, Any?>? = null
    var lastTime: Long = 0
    var userPhrases: UserPhraseStore? = null
    var lastCommitTime: Long = 0
    var engine: SessionEngine? = null
    var autoCommit: Boolean = false
    var pendingText: String? = null
    var boundConnection: InputConnection? = null
    var previousText: String? = null
    var autoCorrect: Boolean = false
    var caseStyle: Int = 0
    var cursorPosition: Int? = null
    var pendingFlag: Boolean = false
    var composeStart: Int = 0
    var decoder: IntRange? = null
    var currentCandidate: Candidate? = null
    var identity: Identity? = null
    var composingEnd: Int = 0
    var fullWidthSpace: Boolean = false
    var pendingReset: Boolean = false
    var isPredicting: Boolean = false
    var inputGeneration: Long = 0
    var lastVersion: Long? = null
    var fullWidthSpaceMapping: Boolean = false
    var revision: Long = 0
    var queryJob: Job? = null
    var cursorStart: Int = 0
    var commitIntent: ChineseCommitIntent? = null
    var cursorEnd: Int = 0
    var pendingJob: Job? = null
    var cursorKnown: Boolean = false

    var language: Language = Language.LATIN
    var converter: TextUtils2 = CjkTextRules
    val composingBuffer: StringBuilder = StringBuilder()
    var defaultText: String = ""
    val pageStack: ArrayDeque<Any?> = ArrayDeque()
    val pages: ArrayList<Any?> = ArrayList()
    var candidateList: List<Candidate> = emptyList()
    val commitStack: ArrayDeque<PendingZhSegment> = ArrayDeque()
    var currentRequest: CommitTrigger = CommitTrigger.TAP
    var enabled: Boolean = true
    var inputMode: MongolianEncodingMode = MongolianEncodingMode.ANDROID
    var autoCapitalize: Boolean = true
    var autoSpace: Boolean = true
    var autoComplete: Boolean = true
    var shiftState: SpaceSelectMode = SpaceSelectMode.AUTO
    var isEmojiEnabled: Boolean = true
    var digitMapping: Boolean = true
    var composingWasEmpty: Boolean = true
    var allowAutoSpace: Boolean = true
    var shiftHandling: Boolean = true
    var equationFlag: Boolean = true
    var equationMapping: Boolean = true
    var pendingReplacement: (String) -> Boolean = { true }
    val batchState: TextBuffer = TextBuffer()
    var composingKey: String = ""
    var suggestionList: List<Candidate> = emptyList()
    var acceptsInput: Boolean = true
    var nextQueryId: Long = 1L
    var contextKeyProvider: () -> Any? = { NullAction.INSTANCE.invoke() }
    var lastResult: Any? = emptyList<Any?>()
    var lastText: String = ""
    var predictions: List<Any?> = emptyList()
    val history: ArrayList<Any?> = ArrayList()
    var connectionGeneration: Long = -1L
    var editorRevision: Long = -1L
    var compositionStart: Int = -1
    var selectionEnd: Int = -1
    var connectionId: Long = 1L

    /** A user phrase candidate was committed: its phrase id. */
    var onCommit: ((String) -> Unit)? = null

    /** The candidates to show changed. */
    var onCandidatesChanged: ((List<Candidate>, CandidateSourceType) -> Unit)? = null

    /** The composition or the text around it changed; the keyboard redraws its state. */
    var onStateChanged: (() -> Unit)? = null

    /** Text before the cursor when the composition started, and the text after it. */
    var textBefore: String? = null
    var textAfter: String? = null

    /** Absolute cursor offset where the composition started, when the editor reports one. */
    var cursorAtStart: Int? = null

    /** What is set as composing text in the editor right now. */
    var composingText: String = ""

    /** The composing word found again before the cursor after the editor dropped its region. */
    var wordRange: IntRange? = null

    /** The composition being typed, anchored at its end. */
    var pendingEdit: TrackedEdit? = null

    /** The last commit, while the cursor stays right after it. */
    var lastCommit: TrackedEdit? = null

    /** The last automatic correction ([TrackedEdit.original] typed, replaced by its text). */
    var lastCorrection: TrackedEdit? = null

    /** Recently committed words, the context of the next prediction. */
    val contextWords = ArrayDeque<String>()

    /** Words committed since the context was last read from the editor (learnWords keeps 48). */
    val recentWords = ArrayList<String>()

    /** When the last space was typed; a second space within 500 ms is a double space. */
    var lastSpaceTime = 0L
    var doubleSpacePeriod = false
    var autoPairEnabled = true
    var autoPaired = false
    var autoPairCount = 0

    /** Bo: a tsheg follows each committed syllable. */
    var useTsheg = true

    /** A pending Mongolian space after a word character (MVF). */
    var composingSpan: MvfContinuation? = null

    /** The committed candidate that the next prediction builds on. */
    var candidateCache: Candidate? = null

    /** Bumped whenever the composition is committed or dropped; queries of an older epoch are stale. */
    var epoch = 0L
    var candidateJob: Job? = null

    /** Actions queued while a pending commit or batch runs, run in order by drainQueue. */
    val queuedActions = ArrayDeque<QueuedInputAction>()

    /** The committed text of this editor, as the ghost buffer last saw it. */
    val committedText: String get() = batchState.buffer.toString()

    fun hasInput(): Boolean = composingBuffer.isNotEmpty() || commitStack.isNotEmpty()

    /**
     * Marks an edit this session makes in the editor: the selection update the editor sends for
     * it falls in the controller's post-commit window and is not taken for a cursor move.
     */
    private fun markEdit() {
        connectionProvider?.lastCommitTime = SystemClock.uptimeMillis()
    }

    /** The last correction stays undoable after the space or mark typed behind it: it moves along. */
    private fun reanchorCorrection(connection: InputConnection) {
        val correction = lastCorrection ?: return
        val cursor = cursorOffset(connection) ?: return
        lastCorrection = correction.copy(anchor = TrackedEdit.Anchor(cursor))
    }

    /** A composition is being typed. */
    fun isActive(): Boolean = hasInput()

    /** The composition is shown in the editor as composing text. */
    fun isTracking(): Boolean = usesComposingText() && composingText.isNotEmpty()

    fun usesComposingText(): Boolean =
        language != Language.ZH || connectionProvider?.activePanel == PanelMode.EMOJI_SEARCH

    // Input start and reset ---------------------------------------------------------------------

    fun startInput(language: Language, engine: SessionEngine?, sequence: CharSequence?) {
        // Composition is reset only outside a batch edit.
        if (batchDepth == 0) resetComposition()
        inputGeneration++
        connectionId++
        epoch++
        active3 = true
        isPredicting = false
        activeConnection = connectionProvider?.activeInputConnection()
        this.language = language
        // The converter must be set before the tokenizing at the end of this method.
        converter = LanguageHandlers.forLanguage(language)
        this.engine = engine
        composingBuffer.setLength(0)
        releaseResources()
        contextWords.clear()
        recentWords.clear()
        isFinished = false
        ignoreInput = false
        resetState()
        if (!sequence.isNullOrEmpty()) {
            for (token in converter.tokenize(sequence)) pushHistory(token)
        }
        publishCandidates(emptyList(), CandidateSourceType.NONE)
    }

    fun reset() {
        active3 = false
        active = false
        boundConnection = null
        // Bumping connectionId makes every pending commit bound to the old id fail isCurrent.
        connectionId++
        revision++
        reset2()
        composingBuffer.setLength(0)
        commitStack.clear()
        resetCandidates()
        releaseResources()
        contextWords.clear()
        recentWords.clear()
        isFinished = false
        autoCorrect = false
        resetState()
        publishCandidates(emptyList(), CandidateSourceType.NONE)
    }

    fun resetState() {
        candidateSpace = null
        batchState.buffer.setLength(0)
        batchState.overflow = 0
        batchState.dirty = false
        commitLength = 0
        defaultText = ""
        suggestionList = emptyList()
        resetCandidates()
        composingText = ""
        textBefore = null
        textAfter = null
        cursorAtStart = null
        wordRange = null
        pendingEdit = null
        lastCommit = null
        lastCorrection = null
        composingSpan = null
    }

    /** Drops queued actions and the connection they were bound to. */
    fun reset2() {
        queuedActions.clear()
        commitIntent = null
        connection = null
    }

    /**
     * Drops the composition without committing it: the editor changed under it. Its composing
     * text stays in the editor as plain text.
     */
    fun invalidate() {
        if (composingText.isNotEmpty()) connectionProvider?.activeInputConnection()?.finishComposingText()
        revision++
        epoch++
        composingBuffer.setLength(0)
        commitStack.clear()
        composingText = ""
        pendingEdit = null
        wordRange = null
        lastCommit = null
        lastCorrection = null
        releaseResources()
        resetCandidates()
        isFinished = true
        notifyChanged()
    }

    /** Swaps the engine the session queries; a different engine drops what was built on the old one. */
    fun attachEngine(newEngine: SessionEngine?) {
        // An engine for another dictionary is ignored. A null engine always passes this check.
        if (newEngine != null && newEngine.dictName != language.code) return
        if (engine !== newEngine && engine != null) {
            clearCachedCandidates()
        }
        engine = newEngine
        clearCachedCandidates()
    }

    fun clearCachedCandidates() {
        candidateJob?.cancel()
        candidateJob = null
        candidateList = emptyList()
    }

    fun resetComposition() {
        composingBuffer.setLength(0)
        commitStack.clear()
        composingText = ""
        pendingEdit = null
        releaseResources()
    }

    fun releaseResources() {
        candidateJob?.cancel()
        candidateJob = null
        wordRange = null
    }

    fun resetCandidates() {
        candidateList = emptyList()
        currentCandidate = null
    }

    fun clearComposingState() {
        isPredicting = false
        notifyChanged()
    }

    fun clearSuggestions() {
        suggestionList = emptyList()
    }

    // Queue ---------------------------------------------------------------------------------------

    fun runOrQueue(action: () -> Unit): Boolean {
        // Inside drainQueue or an accepted callback composingActive is true, so false is returned
        // and the caller runs the action directly instead of queueing it again.
        if (composingActive) return false
        if (active || commitIntent != null || !queuedActions.isEmpty()) {
            if (connectionProvider?.activeInputConnection() !== connection) {
                reset2()
                // The queue belongs to a connection that is gone, so it is dropped and true keeps
                // the caller from running the action.
                return true
            }
            queuedActions.addLast(QueuedInputAction(action, createStateKey()))
            return true
        }
        return false
    }

    fun drainQueue() {
        if (active || isPredicting || composingActive) return
        while (commitIntent == null && queuedActions.isNotEmpty()) {
            if (connectionProvider?.activeInputConnection() !== connection) {
                reset2()
                return
            }
            val request = queuedActions.removeFirst()
            // Actions run FIFO with the request's learning state installed; the loop stops as soon
            // as an action starts a new pending commit.
            composingActive = true
            learningSnapshot = request.learning
            try {
                request.action.invoke()
            } finally {
                learningSnapshot = null
                composingActive = false
            }
        }
        // The connection is forgotten only when nothing is pending, so the next queued action
        // binds to the current one.
        if (commitIntent == null && queuedActions.isEmpty()) connection = null
    }

    /** The learning state an action runs with, taken when it is queued. */
    fun createStateKey(): LearningSnapshot = LearningSnapshot(
        enabled, batchId, engine, engine?.version, connectionId, compositionId, contextKeyProvider(),
    )

    // Typing ----------------------------------------------------------------------------------------

    fun onInputText(text: String) {
        // deferIfBusy may queue a call to this method with the same text. Returning here stops the
        // same input from being handled twice.
        if (runOrQueue { onInputText(text) }) return
        if (text.isEmpty()) return
        var previousChar: Char? = null
        lastCorrection = null
        resetAutoPair()
        if (converter.isWordChar(text) && !isPunctuation(text)) {
            val connection = connectionProvider?.activeInputConnection()
            // A composition starts only when both the buffer and the segments are empty. The
            // surrounding text is captured once here and not on later keystrokes.
            val starting = composingBuffer.isEmpty() && commitStack.isEmpty()
            if (starting) {
                cursorAtStart = if (connection != null) cursorOffset(connection) else null
            }
            if (starting && connection != null) {
                textBefore = connection.getTextBeforeCursor(64, 0)?.toString()
                textAfter = connection.getTextAfterCursor(64, 0)?.toString()
                val lastChar = connection.getTextBeforeCursor(1, 0)
                if (lastChar != null) {
                    previousChar = lastChar.lastOrNull()
                }
            }
            if (starting) {
                inputGeneration += 1L
                compositionId++
                // Text typed after a word character that is not part of the word breaks the
                // prediction context.
                if (previousChar != null && !previousChar.isWhitespace()) isFinished = true
            }
            val current = composingBuffer.toString()
            val updated = converter.concatWith(current, text)
            // This compares against the old buffer before it is overwritten, so the last segment
            // is marked edited only when the text really changed.
            if (updated != current) {
                commitStack.lastOrNull()?.tailEdited = true
            }
            revision++
            composingBuffer.setLength(0)
            composingBuffer.append(updated)
            // Chinese composition is not set inline here, while other languages show the
            // converter's display form as composing text.
            if (usesComposingText()) {
                // A word the editor no longer marks as composing is marked again before it grows.
                applyComposingRegion(connection)
                updateComposingText(converter.convert(updated), connection)
            }
            refreshState()
            return
        }
        // Punctuation and text the converter rejects go through the symbol path instead of the
        // buffer.
        commitSymbol(text, false, false, true)
    }

    fun resetAutoPair() {
        autoPaired = false
        autoPairCount = 0
    }

    /** The composition changed: the keyboard redraws and new candidates are looked up. */
    fun refreshState() {
        notifyChanged()
        updateCandidates()
    }

    fun notifyChanged() {
        onStateChanged?.invoke()
    }

    fun updateComposingText(text: String, connection: InputConnection?) {
        if (!usesComposingText()) {
            composingText = ""
            return
        }
        // With no connection, composingText keeps its previous value.
        if (connection == null) {
            return
        }
        val epoch = connectionId
        val startRevision = revision
        connectionProvider?.lastActionTime = SystemClock.uptimeMillis()
        markEdit()
        val previous = composingText
        // Set before the call and restored if the connection rejects it. The restore only happens
        // while the connection and revision are still current.
        composingText = text
        val accepted = connection.setComposingText(text, 1)
        if (isCurrent(epoch, connection) && startRevision == revision) {
            if (!accepted) {
                composingText = previous
            } else {
                val start = cursorAtStart
                pendingEdit = if (start != null && text.isNotEmpty()) TrackedEdit("", text, TrackedEdit.Anchor(start + text.length)) else null
            }
        }
    }

    /** Applies the pending composing region while the connection and epoch are still current. */
    fun applyComposingRegion(connection: InputConnection?) {
        val region = wordRange ?: return
        connection ?: return
        val id = connectionId
        val generation = epoch
        connectionProvider?.lastActionTime = SystemClock.uptimeMillis()
        markEdit()
        // Conditions are checked both before and after setComposingRegion. The region is cleared
        // only if the call returned true and nothing changed, otherwise it stays for a later
        // attempt.
        if (
            isCurrent(id, connection) &&
            generation == epoch &&
            wordRange == region &&
            connection.setComposingRegion(region.first, region.last) &&
            isCurrent(id, connection) &&
            generation == epoch &&
            wordRange == region
        ) {
            wordRange = null
        }
    }

    /** Clears the composing text from the editor without committing it. */
    fun clearComposing(connection: InputConnection?) {
        if (composingText.isNotEmpty()) {
            val session = connectionId
            val version = revision
            markEdit()
            // The session and revision are captured before the commit, so composingText is cleared
            // only if the empty commit succeeded, the session is still the same, and no other edit
            // ran in between.
            if (connection != null && connection.commitText("", 1) && isCurrent(session, connection) && version == revision) {
                composingText = ""
            }
        }
        pendingEdit = null
    }

    /** Finishes the composing text in the editor as it stands and forgets the composition. */
    fun flushComposition() {
        if (runOrQueue { flushComposition() }) return
        if (!hasInput()) return
        // Bumping revision makes queries for the previous composition stale.
        revision++
        val conversation = connectionId
        val inputConnection = connectionProvider?.activeInputConnection()
        markEdit()
        inputConnection?.finishComposingText()
        // Finishing the composing region can lead to callbacks; if the connection moved meanwhile,
        // stop before clearing the buffer.
        if (!isCurrent(conversation, inputConnection)) return
        composingBuffer.setLength(0)
        commitStack.clear()
        composingText = ""
        pendingEdit = null
        resetCandidates()
        releaseResources()
        autoCorrect = false
        publishCandidates(emptyList(), CandidateSourceType.NONE)
        drainQueue()
    }

    /**
     * The composing word, found again right before the cursor: the text the composition started
     * after must still precede it and the text after the cursor must be unchanged. Null otherwise.
     */
    fun wordBeforeCursor(newSelStart: Int, newSelEnd: Int, before: CharSequence?, after: CharSequence?): String? {
        if (!hasInput() || newSelStart < 0 || newSelStart != newSelEnd || after?.toString() != textAfter) {
            return null
        }
        val prefix = textBefore ?: return null
        val added = composingText.takeIf { it.isNotEmpty() } ?: return null
        val candidate = prefix + added
        val observed = before?.toString() ?: return null
        // Only the last 64 characters are compared when the text before was read in part.
        val mismatch = if (prefix.length < 64) {
            observed != candidate
        } else {
            !observed.endsWith(candidate.takeLast(observed.length))
        }
        if (mismatch) return null
        val resultingCursor = cursorAtStart
        // The cursor must sit just past the added text, for example cursorAtStart 10 with added
        // "ab" requires newSelStart 12.
        if (resultingCursor == null || newSelStart.toLong() != resultingCursor.toLong() + added.length) return null
        return added
    }

    // Symbols ----------------------------------------------------------------------------------------

    fun commitSymbol(text: String, exact: Boolean, raw: Boolean, allowPairing: Boolean) {
        var output = text
        if (runOrQueue { commitSymbol(text, exact, raw, allowPairing) }) {
            return
        }
        val session = connectionId
        val connection = connectionProvider?.activeInputConnection()
        resetAutoPair()
        if (!raw && language == Language.ZH && fullWidthSpace) {
            // The scan only looks for a character to shift. The whole string is then rebuilt once,
            // and the loop stops.
            for (i in output.indices) {
                val ch = output[i]
                if (ch in 'A'..'Z' || ch in 'a'..'z' || ch in '0'..'9') {
                    // Shift ASCII letters and digits into the full-width block.
                    val builder = StringBuilder(output.length)
                    for (j in output.indices) {
                        var shifted = output[j]
                        if (shifted in 'A'..'Z' || shifted in 'a'..'z' || shifted in '0'..'9') {
                            // 65248 (0xFEE0) is the offset from ASCII to the full-width forms. 'A'
                            // U+0041 becomes U+FF21, and '0' U+0030 becomes U+FF10.
                            shifted += 65248
                        }
                        builder.append(shifted)
                    }
                    output = builder.toString()
                    break
                }
            }
        }
        // Any pending composition is committed first, so the symbol lands after it.
        if (!commitComposing(false, CommitTrigger.ACTION)) {
            return
        }
        if (!isCurrent(session, connection)) {
            return
        }
        // The connection is fetched again because the commit above may have changed it.
        val target = connectionProvider?.activeInputConnection() ?: return
        markEdit()
        target.beginBatchEdit()
        val deleted: Int
        val result: String
        val separator: String
        try {
            // The converter sees at most 8 characters before the cursor.
            val before: CharSequence = target.getTextBeforeCursor(8, 0) ?: ""
            val conversion: Pair<Int, String> = if (raw) Pair(0, output) else converter.punctuationReplacement(before, output)
            val deleteCount = conversion.first
            val converted = conversion.second
            if (deleteCount > 0) {
                target.deleteSurroundingText(deleteCount, 0)
            }
            // The separator is computed only for a plain insert. When characters were replaced, it
            // stays empty.
            separator = if (deleteCount == 0) separatorBetween(before.lastOrNull(), converted.firstOrNull()) else ""
            if (!target.commitText(separator + converted, 1)) {
                return
            }
            if (!isCurrent(session, target)) {
                return
            }
            // Auto-pairing is skipped for exact or raw input and when characters were replaced.
            val closing = if (allowPairing && !exact && !raw && autoPairEnabled && deleteCount == 0) {
                DigitMap.bracketPairs[converted]
            } else {
                null
            }
            if (closing != null) {
                // A newCursorPosition of 0 leaves the cursor before the closing text, between the
                // pair.
                target.commitText(closing, 0)
                if (!isCurrent(session, target)) {
                    return
                }
                autoPaired = true
            }
            deleted = deleteCount
            result = converted
        } finally {
            target.endBatchEdit()
        }
        if (!isCurrent(session, target)) {
            return
        }
        // One deletion is recorded per removed character before the commit, matching the order of
        // the edits.
        repeat(deleted) { batchState.deleteLast() }
        batchState.appendText(separator + result)
        reanchorCorrection(target)
        if (converter.isSentenceEnd(output)) {
            contextWords.clear()
            recentWords.clear()
        }
        candidateCache = null
        autoCorrect = false
        defaultText = ""
        lastCommit = null
        refreshState()
    }

    // Delete -----------------------------------------------------------------------------------------

    fun handleDelete() {
        if (runOrQueue { handleDelete() }) return
        commitIntent = null
        val conn = connectionProvider?.activeInputConnection() ?: return
        markEdit()
        defaultText = ""
        val selectionToRestore = commitStack.lastOrNull()
        // In ZH mode the last committed segment is reopened: its keys go back in front of the
        // buffer. This happens unless its tail was edited while keys remain.
        if (language == Language.ZH && selectionToRestore != null &&
            (!selectionToRestore.tailEdited || composingBuffer.isEmpty())
        ) {
            commitStack.removeAt(commitStack.lastIndex)
            composingBuffer.insert(0, selectionToRestore.consumedKeys)
            revision++
            refreshState()
            return
        }
        if (composingBuffer.isNotEmpty()) {
            revision++
            applyComposingRegion(conn)
            commitStack.lastOrNull()?.let { it.tailEdited = true }
            // One whole code point is removed, so a surrogate pair is never split.
            val removeLen = Character.charCount(
                composingBuffer.codePointBefore(composingBuffer.length)
            )
            composingBuffer.setLength(composingBuffer.length - removeLen)
            if (composingBuffer.isEmpty()) {
                // Committed segments still depend on the session and the composing text, so both
                // are kept while any remain.
                if (language != Language.ZH || commitStack.isEmpty()) {
                    releaseResources()
                }
                if (commitStack.isEmpty()) {
                    clearComposing(conn)
                }
            } else if (usesComposingText()) {
                updateComposingText(converter.convert(composingBuffer.toString()), conn)
            }
            refreshState()
            return
        }

        composingSpan = null

        // Undo the last automatic replacement: the corrected text, optionally followed by one
        // character that is no letter or digit, becomes the typed text again.
        val correction = lastCorrection
        if (correction != null) {
            val origWord = correction.original
            val origWithPunct = correction.text
            // The correction is cleared even if the text no longer matches, so a second delete
            // never retries it.
            lastCorrection = null
            val maxLen = origWithPunct.length + 1
            val textRun = conn.getTextBeforeCursor(maxLen, 0)
            if (textRun != null) {
                val textStr = textRun.toString()
                // The run with one trailing non-letter-or-digit character is tried before the bare
                // run. That trailing character is committed again after the original word.
                for (extra in 1 downTo 0) {
                    if (textStr.length < origWithPunct.length + extra) continue
                    val tail = textStr.takeLast(extra)
                    if (tail.any { it.isLetterOrDigit() }) continue
                    val truncated = textStr.dropLast(extra)
                    if (truncated.endsWith(origWithPunct)) {
                        val totalDelete = origWithPunct.length + extra
                        conn.beginBatchEdit()
                        conn.deleteSurroundingText(totalDelete, 0)
                        conn.commitText(origWord + tail, 1)
                        conn.endBatchEdit()
                        autoCorrect = false
                        refreshState()
                        return
                    }
                }
            }
        }

        if (autoPaired) {
            // Removes one character on each side of the cursor: the pair typed as one.
            autoPaired = false; conn.deleteSurroundingText(1, 1); batchState.deleteLast(); refreshState(); return
        }

        if (commitLength > 0) {
            val n = commitLength; commitLength = 0; conn.deleteSurroundingText(n, 0)
            batchState.buffer.setLength(0); batchState.overflow = 0; batchState.dirty = false
            refreshState(); return
        }

        val selected = conn.getSelectedText(0)
        if (selected != null && selected.isNotEmpty()) {
            // Committing empty text replaces the selection.
            conn.commitText("", 1)
            isFinished = true; recentWords.clear(); autoCorrect = isFocused; refreshState(); return
        }

        // Length of the last grapheme before the cursor, read from ever larger text windows until
        // its start can be confirmed.
        val boundary = run {
            var limit = 64
            var text = conn.getTextBeforeCursor(limit, 0)?.toString() ?: return@run null
            lastGraphemeStart(text, false)?.let {
                return@run it
            }
            while (true) {
                val max = kotlin.math.max(limit, text.length)
                // Doubling stops at Int.MAX_VALUE once it would overflow: past 1073741823 the limit
                // jumps to Int.MAX_VALUE, and after that `limit <= max` ends the loop.
                limit = if (max > 1073741823) Int.MAX_VALUE else max * 2
                if (limit <= max) {
                    break
                }
                val et: ExtractedText? =
                    conn.getExtractedText(ExtractedTextRequest().apply { hintMaxChars = limit }, 0)
                val fetched: String
                val atTextStart: Boolean
                if (et != null) {
                    val extracted = et.text
                    // Only a full extract is used: a known start offset, no partial update, and a
                    // collapsed selection inside the text. Anything else gives up on the boundary.
                    if (extracted == null || et.startOffset < 0 || et.partialStartOffset >= 0) {
                        break
                    }
                    val start = et.selectionStart
                    if (start < 0) break
                    val end = et.selectionEnd
                    if (start != end || end > extracted.length) break
                    fetched = extracted.subSequence(0, et.selectionStart).toString()
                    atTextStart = et.startOffset == 0
                } else {
                    fetched = conn.getTextBeforeCursor(limit, 0)?.toString() ?: break
                    // Text read through getTextBeforeCursor cannot show where the field begins, so
                    // the start of the text is never assumed.
                    atTextStart = false
                }
                lastGraphemeStart(fetched, atTextStart)?.let {
                    return@run it
                }
                if (fetched.length <= text.length) break
                text = fetched
            }
            null
        }

        if (boundary == null) return
        // A zero-length grapheme deletes nothing but still ends the word.
        if (boundary == 0) {
            isFinished = true; autoCorrect = false; refreshState(); return
        }
        if (!conn.deleteSurroundingText(boundary, 0)) return
        require(boundary >= 0)
        // Deleted characters are taken from the ghost buffer's overflow first and only the rest
        // from its text.
        repeat(boundary) { batchState.deleteLast() }
        recentWords.clear(); isFinished = true; autoCorrect = isFocused; lastCommit = null; refreshState()
    }

    // Space and enter ------------------------------------------------------------------------------

    /** Handles the space key: commits the composition, or inserts a space (full-width for zh when enabled). */
    fun onSpaceKey(eventTime: Long) {
        // When runOrQueue reports true, this call has been handed off, so nothing here may run twice.
        if (runOrQueue { onSpaceKey(eventTime) }) return
        // These snapshots let isCurrent tell if the editor or connection changed during a commit;
        // after such a change the local state is left alone.
        val connectionGenSnapshot = connectionId
        val translationConnSnapshot = connectionProvider?.activeInputConnection()
        candidateSpace = null
        clearSuggestions()
        // In ZH, converted segments on commitStack count as pending input even when the raw buffer
        // is empty.
        val wherePinyinIsNot = language == Language.ZH && commitStack.isNotEmpty()
        if (composingBuffer.isNotEmpty() || wherePinyinIsNot) {
            if (composingBuffer.isNotEmpty() && language == Language.ZH && candidateList.isNotEmpty()) {
                // Commit the first candidate.
                lastSpaceTime = 0
                commitCandidate(candidateList.first())
                return
            } else {
                // Commit the composing text, then insert the space below.
                if (!commitComposing(didInsertSpace = true, trigger = CommitTrigger.SPACE)) return
                // The composition was committed, but the space is only inserted if the same
                // connection is still active.
                if (!isCurrent(connectionGenSnapshot, translationConnSnapshot)) return
            }
        } else {
            // A quick second space after a letter or digit turns the first space into the
            // separator.
            if (doubleSpacePeriod && eventTime - lastSpaceTime <= 500L) {
                val conn = connectionProvider?.activeInputConnection()
                if (conn != null) {
                    val connGenBeforeDoubleSpace = connectionId
                    // For example, "word " before the cursor becomes "word" plus the separator and
                    // a space: one character is deleted and the new text is committed.
                    val textBefore = conn.getTextBeforeCursor(2, 0)
                    if (textBefore != null && textBefore.length >= 2 &&
                        textBefore[1] == ' ' && Character.isLetterOrDigit(textBefore[0])
                    ) {
                        lastSpaceTime = 0
                        markEdit()
                        // Batching makes the delete and the commit one edit for the editor.
                        conn.beginBatchEdit()
                        conn.deleteSurroundingText(1, 0)
                        conn.commitText(converter.separator() + " ", 1)
                        conn.endBatchEdit()
                        // batchState mirrors the editor only if the edit landed on the same
                        // connection.
                        if (isCurrent(connGenBeforeDoubleSpace, conn)) {
                            batchState.deleteLast()
                            batchState.appendText("${converter.separator()} ")
                            recentWords.clear()
                            contextWords.clear()
                            clearComposingState()
                        }
                        return
                    }
                }
            }
            candidateCache = null
            autoCorrect = false
            defaultText = ""
            suggestionList = emptyList()
        }
        // Recorded so that a quick next space can be detected as a double space.
        lastSpaceTime = eventTime
        markEdit()
        val halfOrFull: String =
            if (language == Language.ZH && fullWidthSpace) "\u3000" else " "
        connectionProvider?.activeInputConnection()
            ?.commitText(halfOrFull, 1)
        if (!isCurrent(connectionGenSnapshot, translationConnSnapshot)) return
        translationConnSnapshot?.let(::reanchorCorrection)
        batchState.appendText(halfOrFull)
        clearComposingState()
    }

    /**
     * Enter: a pending composition is committed first; [callback] then gets false to send the
     * enter (newline or editor action), or true when the enter was used up by the commit.
     */
    fun onEnter(callback: (Boolean) -> Unit) {
        if (runOrQueue { onEnter(callback) }) {
            return
        }
        val session = connectionId
        val connection = connectionProvider?.activeInputConnection()
        // If the pending composition cannot be committed, no Enter is sent and the callback gets
        // true.
        if (hasInput() && !commitComposing(false, CommitTrigger.ENTER)) {
            if (isCurrent(session, connection)) {
                callback(true)
            }
            return
        }
        if (!isCurrent(session, connection)) {
            return
        }
        lastSpaceTime = 0
        callback(false)
        batchState.appendText("\n")
        contextWords.clear()
        recentWords.clear()
        candidateCache = null
        autoCorrect = false
        defaultText = ""
        lastCommit = null
        publishCandidates(emptyList(), CandidateSourceType.NONE)
        notifyChanged()
    }

    // Commit -----------------------------------------------------------------------------------------

    /** True while both the connection generation and the active connection are unchanged. */
    fun isCurrent(generation: Long, connection: InputConnection?): Boolean {
        // A matching generation still fails if the connection object was replaced.
        return generation == connectionId && connection == connectionProvider?.activeInputConnection()
    }

    fun commitComposing(didInsertSpace: Boolean, trigger: CommitTrigger): Boolean {
        // Nothing pending counts as success.
        if (composingBuffer.isEmpty() && commitStack.isEmpty()) return true
        if (language != Language.ZH) {
            return commitWord(convertOutput(converter.convert(composingBuffer.toString())), didInsertSpace, trigger)
        }
        // Chinese keys without a candidate are committed as typed, after the segments.
        return commitWord(segmentText() + composingBuffer.toString(), didInsertSpace, trigger)
    }

    fun commitWord(
        text: String,
        loading: Boolean,
        trigger: CommitTrigger,
    ): Boolean {
        // Without a connection nothing is committed and no state changes.
        val translationConnSnapshot = connectionProvider?.activeInputConnection() ?: return false
        // Latin auto-correction applies only to short words made of ASCII letters.
        val corrected = if (
            language == Language.LATIN &&
            autoCapitalize
        ) {
            // The lookup key is lowercased and the result is cased like the input. For example,
            // "Teh" looks up "teh" and, if that maps to "the", gives "The". A correction equal to
            // the input is dropped.
            if (text.length in 1..24 && text.all { it in 'a'..'z' || it in 'A'..'Z' }) {
                SpellingFixes.corrections[text.lowercase(Locale.ROOT)]
                    ?.takeIf { it != text }
                    ?.uppercaseLatinWordLikeInput(text)
            } else {
                null
            }
        } else {
            null
        }
        val displaySource = corrected ?: text
        // A leading space goes in when autoCommit is set.
        val space = if (autoCommit) " " else ""
        val displayText = space + displaySource
        val connGen = connectionId
        markEdit()
        translationConnSnapshot.beginBatchEdit()
        val committed = try {
            translationConnSnapshot.commitText(displayText, 1)
        } finally {
            translationConnSnapshot.endBatchEdit()
        }
        if (!committed) return false
        // The text did reach the editor, so this returns true, but a changed connection skips the
        // local bookkeeping.
        if (!isCurrent(connGen, translationConnSnapshot)) return true
        revision++
        epoch++
        autoCommit = false
        composingSpan = null
        composingText = ""
        pendingEdit = null
        wordRange = null
        val anchor = cursorOffset(translationConnSnapshot)?.let { TrackedEdit.Anchor(it) }
        // Keeps the typed and corrected forms only when they differ.
        lastCorrection = if (displaySource != text && anchor != null) TrackedEdit(text, displaySource, anchor) else null
        lastCommit = anchor?.let { TrackedEdit(text, displaySource, it) }
        connectionProvider?.lastCommitTime = SystemClock.uptimeMillis()
        batchState.appendText(space + displaySource)
        composingBuffer.setLength(0)
        commitStack.clear()
        resetCandidates()
        releaseResources()

        // ZH resets history and returns before any normalized history is recorded.
        if (language == Language.ZH) {
            recentWords.clear()
            contextWords.clear()
            isFinished = false
            pushHistory(displaySource)
            defaultText = ""
            autoCorrect = false
            refreshState()
            return true
        }
        val committedWord = converter.normalize(displaySource)
        // An empty normalized word leaves defaultText and history untouched.
        if (committedWord.isEmpty()) {
            refreshState()
            return true
        }
        defaultText = committedWord
        autoCorrect = autoComplete
        if (language == Language.MVF) {
            recentWords.clear()
            // When loading is set, the queue is cleared instead of pushing history.
            if (loading) {
                contextWords.clear()
            } else {
                pushHistory(committedWord)
            }
            refreshState()
            return true
        }
        appendHistory(listOf(committedWord))
        refreshState()
        return true
    }

    /** Commits [text] as typed text, finishing any composition first. */
    fun commitText(text: String, raw: Boolean, keepComposing: Boolean, learn: Boolean) {
        if (!keepComposing && !commitComposing(false, CommitTrigger.ACTION)) return
        val connection = connectionProvider?.activeInputConnection() ?: return
        val session = connectionId
        markEdit()
        if (!connection.commitText(text, 1) || !isCurrent(session, connection)) return
        batchState.appendText(text)
        if (learn && !raw) appendHistory(converter.tokenize(text))
        refreshState()
    }

    /** Text of the converted segments that are still pending. */
    fun segmentText(): String {
        return commitStack.joinToString("") { it.word }
    }

    fun composingLength(): Int {
        // Counts only the raw input behind the segments. For example, raw "ni" and "hao" give 5.
        return commitStack.sumOf { it.consumedKeys.length }
    }

    /**
     * Commits [candidate] from the bar or the space key, in place of the composition. A Chinese
     * candidate covering only the start of the keys becomes a pending segment, and the rest of the
     * keys stay to be converted.
     */
    fun commitCandidate(candidate: Candidate): Boolean {
        val connection = connectionProvider?.activeInputConnection() ?: return false
        val consumed = candidate.consumed
        if (language == Language.ZH && consumed >= 1 && consumed < composingBuffer.length) {
            val head = composingBuffer.substring(0, consumed)
            commitStack.add(PendingZhSegment(candidate.word, null, candidate.tokens, head))
            composingBuffer.delete(0, consumed)
            // A separator left at the front of the rest belongs to the converted part.
            while (composingBuffer.startsWith("'")) composingBuffer.deleteCharAt(0)
            revision++
            refreshState()
            return true
        }
        return commitCandidate(connection, candidate, currentRequest)
    }

    fun commitCandidate(connection: InputConnection, candidate: Candidate?, trigger: CommitTrigger): Boolean {
        val oldSuggestion = if (language == Language.ZH) segmentText() else ""
        val candidateText = convertOutput(candidate?.word ?: "")
        val commitStackSnapshot: List<PendingZhSegment> =
            if (language == Language.ZH) commitStack.toList() else emptyList()
        val normalizedSource = candidate?.word ?: commitStackSnapshot.last().word
        val recoveryString = converter.normalize(candidateText)
        val wordIsLearnable = converter.isValid(candidateText)
        val textToCommit = (oldSuggestion + candidateText).let {
            // Words that are not learnable get the separator before the cursor when the buffer is
            // empty, or a space under autoCommit.
            if (!wordIsLearnable) {
                val prefix = when {
                    composingBuffer.isEmpty() -> separatorBeforeCursor(connection)
                    autoCommit -> " "
                    else -> ""
                }
                prefix + it
            } else it
        }.let {
            if (composingBuffer.isEmpty() && !wordIsLearnable && !it.startsWith(" ")) {
                val charBefore = connection.getTextBeforeCursor(1, 0)?.lastOrNull()
                separatorBetween(charBefore, it.firstOrNull()) + it
            } else it
        }
        val spaceAfter = if (language == Language.BO) {
            // Tibetan ends a syllable with the tsheg when it is enabled.
            if (useTsheg) "\u0F0B" else ""
        } else {
            converter.trailingSeparator()
        }
        val committedText = textToCommit + spaceAfter

        val generationAtCommit = connectionId
        markEdit()
        connection.beginBatchEdit()
        try {
            if (!connection.commitText(committedText, 1)) return false
        } finally {
            connection.endBatchEdit()
        }
        (candidate?.origin as? app.engine.session.Phrase)?.let { onCommit?.invoke(it.id) }
        if (!isCurrent(generationAtCommit, connection)) return true
        revision++
        epoch++
        candidateSpace = null
        clearSuggestions()
        autoCommit = false
        composingText = ""
        pendingEdit = null
        connectionProvider?.lastCommitTime = SystemClock.uptimeMillis()
        lastCommit = cursorOffset(connection)?.let { TrackedEdit(composingBuffer.toString(), committedText, TrackedEdit.Anchor(it)) }
        lastCorrection = null
        batchState.appendText(committedText)
        composingBuffer.setLength(0)
        commitStack.clear()
        resetCandidates()
        releaseResources()
        when (language) {
            Language.ZH -> {
                recentWords.clear()
                contextWords.clear()
                isFinished = false
                pushHistory(normalizedSource)
                defaultText = converter.normalize(normalizedSource)
            }
            else -> {
                appendHistory(listOf(recoveryString))
                defaultText = recoveryString
            }
        }
        autoCorrect = autoComplete
        candidateCache = if (autoCorrect && candidate != null) candidate else null
        refreshState()
        return true
    }

    fun separatorBetween(before: Char?, after: Char?): String {
        if (!autoSpace || before == null || after == null ||
            before.isWhitespace() || after.isWhitespace()
        ) return ""
        // A space is only returned between a letter at or above U+0080 and an ASCII letter or
        // digit, in either order. For example, a Han character followed by "a" gets " ".
        return when {
            (before.isLetter() && before.code >= 0x80) &&
                (after.isLetterOrDigit() && after.code < 0x80) -> " "
            (before.isLetterOrDigit() && before.code < 0x80) &&
                (after.isLetter() && after.code >= 0x80) -> " "
            else -> ""
        }
    }

    fun separatorBeforeCursor(connection: InputConnection): String {
        if (language != Language.MVF) return ""
        val rawBefore = connection.getTextBeforeCursor(64, 0)
            ?: return ""
        if (rawBefore.isEmpty()) return ""
        // Private-use MVF glyphs are converted to Unicode Mongolian first.
        val pua = rawBefore.indexOfFirst { c -> c.code in 0xE234..0xE34F }
        val before: CharSequence = if (pua >= 0) {
            val roman = rawBefore.toString()
            NativeBridge.INSTANCE.nativeMvfToUnicode(roman) ?: roman
        } else rawBefore
        // The span suppresses the separator only while it belongs to this connection, the text
        // ends in a Mongolian control and the surrounding text is unchanged. Otherwise it is
        // dropped.
        composingSpan?.let { span ->
            if (span.connection === connection && before.isNotEmpty() &&
                MongolianTransliterator.isMongolianControl(before.last().code) &&
                readTextAround(connection) == span.editor
            ) {
                return ""
            }
            composingSpan = null
        }
        val last = before.lastOrNull { !MongolianTransliterator.isMongolianControl(it.code) }
        // Mongolian block, without its variation selectors and vowel separator.
        return if (last != null && last in '\u1800'..'\u18AF' && last !in '\u180B'..'\u180F') " " else ""
    }

    /**
     * Traditional Mongolian text as the editor gets it, in the encoding of [inputMode] (typed
     * letters are Unicode, the dictionary's words MVF); other languages' text is left as it is.
     */
    fun convertOutput(text: String): String {
        if (language != Language.MVF || text.isEmpty()) return text
        val bridge = NativeBridge.INSTANCE
        // A null from the native converter keeps the text as it is.
        return when (inputMode) {
            MongolianEncodingMode.MENKSOFT -> bridge.nativeMvfFromUnicode(text)
            MongolianEncodingMode.UNICODE -> bridge.nativeMvfToUnicode(text)
            MongolianEncodingMode.GB2010 -> bridge.nativeMvfToGb2010(text)
            MongolianEncodingMode.ANDROID -> bridge.nativeMvfToAndroid(text)
        } ?: text
    }

    /** The text around a collapsed cursor (64 characters each side), or null. */
    fun readTextAround(connection: InputConnection): PredictionEditor? {
        val surrounding = readSurroundingText(connection) ?: return null
        return PredictionEditor(surrounding.before, surrounding.after, surrounding.cursor)
    }

    /** Puts up to three user phrases whose shortcut matches [raw] before [list], dropping duplicates by text. */
    fun mergeUserPhrases(raw: String, list: List<Candidate>): List<Candidate> {
        if (raw.length == 0) return list
        val store = userPhrases ?: return list

        val key = raw.trim().lowercase(Locale.ROOT)
        var matches: List<UserPhrase> = emptyList()
        // Only shortcuts of ASCII letters and digits are matched, after trimming and lowercasing.
        if (key.length != 0 && key.all { ch -> ch in 'a'..'z' || ch in '0'..'9' }) {
            val phrases = store.snapshot.value
            if (phrases.isNotEmpty()) {
                matches = UserPhraseStore.sortPhrases(phrases, true).filter { it.shortcut == key }.take(3)
            }
        }
        if (matches.isEmpty()) return list

        val l = matches.map { it.text }.toSet()
        val fromPhrases = matches.map { item ->
            Candidate(
                word = item.text,
                score = 1.0,
                consumed = raw.length,
                origin = app.engine.session.Phrase(item.id),
            )
        }
        // Phrases come first, and list entries with the same text are dropped. A phrase already
        // in the list appears once, at the front.
        return fromPhrases + list.filter { it.word !in l }
    }

    // Candidates ---------------------------------------------------------------------------------

    /**
     * The words before the cursor that predictions build on. For Chinese, at most the last three
     * context tokens that the text before the cursor still ends with; other languages get the whole
     * context.
     */
    fun fetchCandidates(): List<String> {
        if (isFinished) {
            isFinished = false
            contextWords.clear()
            // Only the last 64 characters before the cursor seed the history.
            val before = connectionProvider?.activeInputConnection()?.getTextBeforeCursor(64, 0)
            if (!before.isNullOrEmpty()) {
                val text = if (language == Language.MVF) {
                    // MVF text is converted to Unicode before tokenizing; if conversion returns
                    // null, the raw text is used.
                    NativeBridge.INSTANCE.nativeMvfToUnicode(before.toString()) ?: before.toString()
                } else before.toString()
                for (token in converter.tokenize(text)) pushHistory(token)
            }
        }

        var result: List<String> = contextWords.toList()
        if (language == Language.ZH) {
            // For Chinese, at most the last three context tokens are used.
            result = result.takeLast(3)
        }
        // Locale.ROOT keeps lowercasing independent of the device locale.
        return if (language.caseInsensitive) result.map { it.lowercase(Locale.ROOT) } else result
    }

    fun pushHistory(token: String) {
        if (token.isEmpty()) return
        contextWords.addLast(token)
        // Only the last few words matter for a prediction.
        while (contextWords.size > 8) contextWords.removeFirst()
    }

    fun appendHistory(tokens: List<String>) {
        tokens.forEach(::pushHistory)
        recentWords.addAll(tokens.filter { it.isNotEmpty() })
        // The recent list holds at most 48 words, and the oldest entries are dropped first.
        while (recentWords.size > 48) recentWords.removeAt(0)
    }

    /** Emoji offered with a word's candidates; they come with the emoji lexicon. */
    fun candidateKinds(candidates: List<Candidate>): List<Candidate> = emptyList()

    /** Shows [candidates] from [source]; [extraTexts] are the added candidates' texts. */
    fun publishCandidates(
        candidates: List<Candidate>,
        source: CandidateSourceType,
        extraTexts: List<String> = emptyList(),
        contextWords: List<String>? = null,
    ) {
        candidateList = candidates
        currentCandidate = candidates.firstOrNull()
        predictions = if (source == CandidateSourceType.PREDICT) candidates else emptyList()
        onCandidatesChanged?.invoke(candidates, source)
    }

    /**
     * Looks up candidates for the composition: completions and corrections of the typed word, or,
     * with nothing typed, predictions after the last committed word.
     */
    fun updateCandidates() {
        candidateJob?.cancel()
        candidateJob = null
        val text = composingBuffer.toString()
        val currentEngine = engine
        // Passwords and fields without suggestions, and a missing engine, get no candidates.
        if (!enabled && text.isEmpty() || currentEngine == null) {
            publishCandidates(emptyList(), CandidateSourceType.NONE)
            return
        }
        val expectedEpoch = epoch
        if (text.isEmpty()) {
            if (!autoCorrect || defaultText.isEmpty()) {
                publishCandidates(emptyList(), CandidateSourceType.NONE)
                return
            }
            candidateJob = scope.launch { predictNextWords(currentEngine, expectedEpoch) }
            return
        }
        if (language == Language.ZH) {
            candidateJob = scope.launch { queryChinese(currentEngine, text, expectedEpoch) }
            return
        }
        // The engine is asked for the word as it is shown (Mongolian letters for the MVF keys).
        candidateJob = scope.launch { CandidateLookup(this@InputController, converter.convert(text), currentEngine, expectedEpoch).run() }
    }

    /** Next-word predictions after the committed word, from the engine's model of word pairs. */
    suspend fun predictNextWords(engine: SessionEngine, expectedEpoch: Long) {
        val context = fetchCandidates()
        if (context.isEmpty()) return
        // The context words are joined with U+001F, as the engine's queries take them.
        val found = engine.query(emptyList<Candidate>()) { query ->
            SnapshotParser.parseArray(NativeOwnerBridge.INSTANCE.queryPredict(query, context.joinToString("\u001f"), 20), false)
        }
        // A newer input has started; these predictions are dropped.
        if (expectedEpoch != epoch || composingBuffer.isNotEmpty()) return
        publishCandidates(found, if (found.isEmpty()) CandidateSourceType.NONE else CandidateSourceType.PREDICT)
    }

    /** Chinese candidates for the typed pinyin. */
    suspend fun queryChinese(engine: SessionEngine, keys: String, expectedEpoch: Long) {
        // Mode 2 also finds words for the start of the keys, which then become segments.
        val analysis = SessionEngine.requestCandidates(engine, keys, 0, 2, null, 20, false) as ChineseAnalysis
        analysis.nativePage?.close()
        if (expectedEpoch != epoch || keys != composingBuffer.toString()) return
        publishCandidates(analysis.candidates, if (analysis.candidates.isEmpty()) CandidateSourceType.NONE else CandidateSourceType.COMPLETE)
    }

    /** Records [text] that the keyboard put in the editor itself (a pasted chip) in the ghost buffer. */
    fun recordCommit(text: String) {
        batchState.appendText(text)
    }

    /** The page size the candidate bar can show; Chinese pages are asked for in this size. */
    fun setPageSize(size: Int?) {
        // null clears the request, and zero or negative sizes are rejected.
        require(size == null || size > 0)
        pendingPage = size
    }

    /**
     * The bar scrolled past the shown predictions of [identity]: the predictions are looked up
     * again while they are still the ones shown.
     */
    fun loadPredictionPage(identity: Identity, requestedIndex: Int) {
        // A page state published for a different query is ignored, so a late scroll cannot extend
        // the wrong list.
        if (hasInput() || predictions.isEmpty() || requestedIndex <= candidateList.size) return
        updateCandidates()
    }

    /**
     * The bar's close button over predictions: the prediction state is cleared and the bar shows no
     * candidates. A CALCULATE result gets the same empty list.
     */
    fun closePredictions() {
        inlineCalculation = null
        autoCorrect = false
        candidateCache = null
        predictions = emptyList()
        publishCandidates(emptyList(), CandidateSourceType.NONE)
    }

    /**
     * The shown candidates, when they still belong to the current input exactly, for the expanded
     * panel; null when they are stale or empty.
     */
    fun reusableQuery(): ExpandedCandidateResult? {
        if (candidateList.isEmpty() || candidateJob?.isActive == true) return null
        val source = if (hasInput()) CandidateSourceType.COMPLETE else CandidateSourceType.PREDICT
        return ExpandedCandidateResult(candidateList, source, revision, language)
    }

    /** Commits [candidate] the way the bar's tap does (companion form for Java callers). */
    fun pickCandidate(candidate: Candidate): Boolean = commitCandidate(candidate)

    companion object {
        @JvmStatic
        fun readSurroundingText(connection: InputConnection): SurroundingText? {
            // Null when the selection is not a collapsed caret or either side cannot be read. At
            // most 64 chars are taken on each side.
            val cursor = cursorOffset(connection) ?: return null
            val before = connection.getTextBeforeCursor(64, 0)?.toString() ?: return null
            val after = connection.getTextAfterCursor(64, 0)?.toString() ?: return null
            return SurroundingText(before, cursor, after)
        }

        // Extra candidates not already shown go in after the first two.
        @JvmStatic
        fun mergeExtraCandidates(
            candidates: List<Candidate>,
            extra: List<Candidate>,
        ): Pair<List<Candidate>, List<String>> {
            if (extra.isEmpty()) {
                return Pair(candidates, emptyList())
            }
            val shownTexts = HashSet<String>()
            for (candidate in candidates) {
                shownTexts.add(candidate.word)
            }
            // Extras already shown are skipped and repeated texts keep only their first entry.
            val added = extra.filter { it.word !in shownTexts }.distinctBy { it.word }
            if (added.isEmpty()) {
                return Pair(candidates, emptyList())
            }
            val head = min(2, candidates.size)
            // Example: candidates [A, B, C] and extra [B, D, D, E] give added [D, E] and merged
            // [A, B, D, E, C]. With one candidate, head is 1 and the result is [A, D, E].
            val merged = candidates.subList(0, head) + added + candidates.subList(head, candidates.size)
            return Pair(merged, added.map { it.word })
        }

        @JvmStatic
        internal fun plainLetters(composition: ChineseComposition): String? {
            val text = composition.render()
            // Any raw span disqualifies the composition.
            if (composition.spans.any { it.kind == ChineseKind.RAW }) {
                return null
            }
            // The text must hold at least one a-z letter and nothing but a-z and apostrophes,
            // which are dropped: "xi'an" gives "xian", while "'" alone gives null.
            return if (text.any { it in 'a'..'z' } && text.all { it in 'a'..'z' || it == '\'' }) {
                text.replace("'", "")
            } else {
                null
            }
        }

        @JvmStatic
        fun isHanzi(c: Char): Boolean = c in '\u4e00'..'\u9fff' || c == '\u3007'

        @JvmStatic
        fun cursorOffset(connection: InputConnection): Int? {
            val request = ExtractedTextRequest()
            request.hintMaxChars = 256
            val extracted = connection.getExtractedText(request, 0) ?: return null
            val start = extracted.startOffset
            if (start < 0) {
                return null
            }
            val selectionStart = extracted.selectionStart
            // A range selection or an unknown position gives null, since no single caret offset
            // exists.
            if (selectionStart < 0 || selectionStart != extracted.selectionEnd) {
                return null
            }
            // The sum is done in Long so overflow yields null rather than a wrapped value.
            // Example: startOffset 1000 and selectionEnd 12 give 1012.
            val offset = start.toLong() + extracted.selectionEnd
            return if (offset > Int.MAX_VALUE) null else offset.toInt()
        }

        @JvmStatic
        fun isPunctuation(s: String): Boolean {
            // Exactly one code point is required, so "" and "?!" are both false.
            if (s.isEmpty() || s.codePointCount(0, s.length) != 1) {
                return false
            }
            val codePoint = s.codePointAt(0)
            // Precedence reads as (length 1 and listed) or closing punctuation or final quote, so
            // a single supplementary code point can still pass through its Unicode category.
            return s.length == 1 &&
                ".,!?;:\u2026\uff0c\u3002\uff01\uff1f\uff1b\uff1a\u3001\u060c\u061b\u061f\u06d4".contains(s[0]) ||
                Character.getType(codePoint) == Character.END_PUNCTUATION.toInt() ||
                Character.getType(codePoint) == Character.FINAL_QUOTE_PUNCTUATION.toInt()
        }

        @JvmStatic
        fun isLowercaseLatin(s: String): Boolean = s.isNotEmpty() && s.all { it in 'a'..'z' }

        // Bits of `defaults` mark the arguments that take their default value.
        @JvmStatic
        fun insertText(
            controller: InputController,
            text: String,
            raw: Boolean,
            keepComposing: Boolean,
            learn: Boolean,
            defaults: Int,
        ) {
            val rawValue = if ((defaults and 2) != 0) false else raw
            val keep = if ((defaults and 4) != 0) false else keepComposing
            // By default raw and keepComposing are false, and learn is !keep. Passing only text
            // therefore commits with learning on.
            controller.commitText(text, rawValue, keep, if ((defaults and 8) != 0) !keep else learn)
        }

        @JvmStatic
        fun finishComposing(controller: InputController, trigger: CommitTrigger?, defaults: Int): Boolean {
            // The first argument is always false here, and the trigger defaults to ACTION.
            return controller.commitComposing(false, if ((defaults and 2) != 0 || trigger == null) CommitTrigger.ACTION else trigger)
        }
    }
}

/** Matches the case of [typed]: all caps when it is all caps, else a capital first letter when it has one. */
private fun String.uppercaseLatinWordLikeInput(typed: String): String {
    // Needs more than one capital, so a single typed capital only capitalizes the first letter.
    // For example, "TEH" gives "THE".
    if (typed.length > 1 && typed.all { Character.isUpperCase(it) }) return uppercase(Locale.ROOT)
    // typed[0] requires a non-empty typed word; commitWord only calls this for lengths 1 to 24.
    if (Character.isUpperCase(typed[0]) && isNotEmpty()) {
        return get(0).uppercaseChar().toString() + substring(1)
    }
    return this
}
