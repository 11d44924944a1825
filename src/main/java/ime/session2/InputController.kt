package ime.session2

import android.os.SystemClock
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import app.engine.session.Candidate
import app.engine.session.CandidateProvider
import app.engine.session.ChineseAnalysis
import app.engine.session.ChinesePrediction
import app.engine.session.ChinesePredictionHost
import app.engine.session.ChineseComposition
import app.engine.session.ChineseKind
import app.engine.session.CommitTrigger
import app.engine.session.ModelChangedException
import app.engine.session.PageHandle
import app.engine.session.QueryLambda
import app.engine.session.SessionEngine
import app.engine.session.SnapshotParser
import app.engine.session.ZhSyllable
import app.ime.Language
import app.ime.MongolianEncodingMode
import app.ime.SpaceSelectMode
import cn.alsano.ime.core.UserPhrase
import cn.alsano.ime.core.UserPhraseStore
import cn.alsano.ime.engine.NativeBridge
import cn.alsano.ime.engine.NativeOwnerBridge
import cn.alsano.ime.engine.ZhInlineMix
import control.PanelMode
import ime.session.ImeController
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import java.util.Locale
import java.util.logging.Logger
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
    var inputStarted: Boolean = false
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
    var zhLayout: Int = 0
    var cursorPosition: Int? = null
    var pendingFlag: Boolean = false
    var syllableCandidatesLayout: Int = 0
    var decoder: IntRange? = null
    var currentCandidate: Candidate? = null
    var identity: Identity? = null
    var zhFuzzyMask: Int = 0
    var fullWidthSpace: Boolean = false
    var pendingReset: Boolean = false
    var isPredicting: Boolean = false
    var inputGeneration: Long = 0
    var failedQueryEpoch: Long? = null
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
    var latinAutoCorrect: Boolean = true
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
    var learnedWordCount = 0

    /** Words learnWord took, handed to the engine by the next flushLearning. */
    val learnQueue = ArrayList<String>()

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
        inputStarted = true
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
        clearPending()
    }

    fun reset() {
        inputStarted = false
        active = false
        boundConnection = null
        // Bumping connectionId makes every pending commit bound to the old id fail isCurrent.
        connectionId++
        revision++
        dropQueuedActions()
        composingBuffer.setLength(0)
        commitStack.clear()
        resetCandidates()
        releaseResources()
        contextWords.clear()
        recentWords.clear()
        isFinished = false
        autoCorrect = false
        resetState()
        clearPending()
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
    fun dropQueuedActions() {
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
        if (engine == null && newEngine != null && language == Language.ZH && inputStarted && !autoCommit) {
            val inputIdentity = contextKeyProvider()
            if (inputIdentity != null && inputIdentity == newEngine.sessionId) {
                // Carry the learning state over only to the pending commit of this exact composition.
                commitIntent?.takeIf {
                    it.session == connectionId &&
                        it.connection === connection &&
                        it.layout == zhLayout &&
                        it.keys == composingBuffer.toString()
                }?.let { it.learning = bindEngine(this, inputIdentity, newEngine, it.learning) }
                // Queued actions carry learning state only when they belong to the bound connection.
                for (request in queuedActions) {
                    request.learning = bindEngine(this, inputIdentity, newEngine, request.learning)
                }
            }
        }
        engine = newEngine
        clearCachedCandidates()
    }

    fun clearCachedCandidates() {
        candidateJob?.cancel()
        candidateJob = null
        candidateList = emptyList()
        // Chinese results and predictions of the old model go with them.
        candidateSnapshot = null
        previewSnapshot = null
        cancelCandidateRequest()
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
                dropQueuedActions()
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
                dropQueuedActions()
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
        // A composition that was already committed, or whose result has no candidates, is not
        // queued behind a pending commit.
        val reportedFailure = (failedQueryEpoch == epoch) || (
            candidateSnapshot?.let {
                it.revision == epoch &&
                    it.keys == composingBuffer.toString() &&
                    it.candidates.isEmpty()
            } == true)
        if (reportedFailure) dropQueuedActions()
        if (!reportedFailure && runOrQueue { flushComposition() }) return
        commitIntent = null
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
        candidateSnapshot = null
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
        // While Chinese is composing, the symbol waits until candidates are ready and then re-runs
        // this method with the same arguments.
        if (language == Language.ZH && composingBuffer.isNotEmpty() && isShiftable()) {
            beginCommit(FilterMode.ALL, CommitTrigger.ACTION) { commitSymbol(text, exact, raw, allowPairing) }
            return
        }
        resetAutoPair()
        if (!raw && !exact && language == Language.ZH && slashToComma && chinesePunctuation && text == "/") {
            // With both slashToComma and Chinese punctuation on, "/" becomes the ideographic comma
            // U+3001. exact or raw input keeps the slash.
            output = "\u3001"
        }
        if (!raw && language == Language.ZH && chinesePunctuation) {
            val mapped = chinesePunctuationMarks[output]
            if (mapped != null) {
                output = mapped
            }
        }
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
            var deleteCount = conversion.first
            var converted = conversion.second
            // A replacement rule is tried only when the converter deleted nothing.
            if (!raw && deleteCount == 0) {
                val replacement = makeDigitCandidate(before, output)
                if (replacement != null) {
                    deleteCount = replacement.first
                    converted = replacement.second
                }
            }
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
            candidateSnapshot = null
            refreshState()
            return
        }
        if (composingBuffer.isNotEmpty()) {
            revision++
            applyComposingRegion(conn)
            commitStack.lastOrNull()?.let { it.tailEdited = true }
            val before = composingBuffer.toString()
            if (language == Language.ZH && zhLayout != 0) {
                // Undo the latest syllable lock that lies inside the buffer.
                val restored = restoreLockedSyllable(before)
                if (restored != null) {
                    composingBuffer.setLength(0)
                    composingBuffer.append(restored)
                    candidateSnapshot = null
                    refreshState()
                    return
                }
            }
            if (language != Language.ZH || zhLayout == 0) {
                // One whole code point is removed, so a surrogate pair is never split.
                val removeLen = Character.charCount(
                    composingBuffer.codePointBefore(composingBuffer.length)
                )
                composingBuffer.setLength(composingBuffer.length - removeLen)
            } else {
                var b = composingBuffer.toString()
                if (b.isNotEmpty()) {
                    // A trailing apostrophe goes together with the letters before it.
                    if (b.last() != '\'') {
                        b = b.dropLast(1)
                    } else {
                        // A trailing apostrophe takes the letters before it along: "NI'HAO'"
                        // becomes "NI'". If no letter precedes it, only the apostrophe goes.
                        var j = b.length - 1
                        while (j > 0 && b[j - 1].isLetter()) j--
                        b = if (j == b.length - 1) b.dropLast(1) else b.substring(0, j)
                    }
                }
                composingBuffer.setLength(0)
                composingBuffer.append(b)
            }
            recordDeletion(composingBuffer.toString())
            candidateSnapshot = null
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
        val hasConvertedSegments = language == Language.ZH && commitStack.isNotEmpty()
        if (composingBuffer.isNotEmpty() || hasConvertedSegments) {
            if (language == Language.ZH && isShiftable()) {
                // Resetting lastSpaceTime keeps the next space from being read as the second half
                // of a double space.
                lastSpaceTime = 0
                if (composingBuffer.isEmpty()) {
                    // Only converted segments remain; commit them.
                    commitSegments(CommitTrigger.SPACE)
                } else {
                    // Every candidate in turn, once the candidates of the keys are known.
                    beginCommit(FilterMode.ALL, CommitTrigger.SPACE) {}
                }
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
        if (language == Language.ZH && hasInput() && isShiftable()) {
            // Enter commits the pinyin and sends no newline. With only segments pending they are
            // committed as they stand; keys wait until their candidates are known.
            if (composingBuffer.isEmpty()) {
                commitSegments(CommitTrigger.ENTER)
                if (isCurrent(session, connection)) callback(true)
            } else {
                beginCommit(FilterMode.PINYIN, CommitTrigger.ENTER) { callback(true) }
            }
            return
        }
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
        if (language == Language.ZH && composingBuffer.isEmpty()) return commitSegments(trigger)
        if (language == Language.ZH) {
            val pending = failedQueryEpoch
            // A failedQueryEpoch equal to epoch (the query of these keys failed) blocks the commit and
            // reports failure.
            if (pending != null && pending == epoch) return false
        }
        if (language != Language.ZH) {
            return commitWord(convertOutput(converter.convert(composingBuffer.toString())), didInsertSpace, trigger)
        }
        // Chinese keys without a candidate are committed as their pinyin, after the segments.
        val converted = readingText()
        // When nothing converts, the raw buffer is dropped and only the segments, if any, are
        // committed.
        if (converted == null) {
            composingBuffer.setLength(0)
            candidateSnapshot = null
            revision++
            if (commitStack.isNotEmpty()) return commitSegments(trigger)
            releaseResources()
            return true
        }
        return commitWord(segmentText() + converted, didInsertSpace, trigger)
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
            latinAutoCorrect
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
        // A leading space goes in when autoCommit is set or the text starts with punctuation.
        val space = if (autoCommit || isPunctuation(displaySource.take(1))) " " else ""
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
            candidateSnapshot = null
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
        val backend = if (candidate != null) candidate.tokens else commitStackSnapshot.last().tokens
        val recoveryString = converter.normalize(candidateText)
        val wordIsLearnable = converter.isValid(candidateText)
        val textToCommit = (oldSuggestion + candidateText).let { raw ->
            if (language == Language.MVF && wordIsLearnable && composingBuffer.isEmpty()) {
                val beforeChar = connection.getTextBeforeCursor(1, 0)?.lastOrNull()
                // Drops a leading separator that is already before the cursor.
                if (raw.startsWith("\u202f") && beforeChar == '\u202f' ||
                    raw.startsWith("\ue263") && beforeChar == '\ue263'
                ) raw.substring(1) else raw
            } else raw
        }.let {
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
        }.let {
            if (composingBuffer.isNotEmpty() && !wordIsLearnable && !it.startsWith(" ") &&
                isPunctuation(it.take(1))
            ) " $it" else it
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
        // A preview is kept only when the last 64 characters of the commit and its trailing space
        // still end the text before the cursor.
        if (spaceAfter == " ") {
            readTextAround(connection)?.let { pre ->
                if (pre.before.endsWith(committedText.takeLast(64))) candidateSpace = CandidateSpace(connection, pre)
            }
        }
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
                val withPreview = ArrayList<String>()
                // History tokens come from the segments as they were before this commit.
                for (seg in commitStackSnapshot) {
                    val tokens = seg.tokens ?: listOf(converter.normalize(seg.word))
                    withPreview.addAll(tokens)
                }
                val choiceTokens = if (candidate != null) {
                    candidate.tokens ?: listOf(converter.normalize(candidate.word))
                } else {
                    emptyList()
                }
                val recentPhraseTokens = withPreview + choiceTokens
                // With no segments, Latin text is treated as a plain word and resets the history.
                val passThrough = commitStackSnapshot.isEmpty() && isLatinLetters(normalizedSource)
                if (passThrough) {
                    recentWords.clear()
                    contextWords.clear()
                    isFinished = false
                    pushHistory(normalizedSource)
                } else {
                    appendHistory(recentPhraseTokens)
                }
                // Latin text leaves no default; otherwise the last backend token is used.
                defaultText = when {
                    isLatinLetters(normalizedSource) -> ""
                    backend != null -> backend.lastOrNull() ?: converter.normalize(normalizedSource)
                    else -> converter.normalize(normalizedSource)
                }
            }
            else -> {
                appendHistory(listOf(recoveryString))
                defaultText = recoveryString
            }
        }
        autoCorrect = autoComplete && !(language == Language.ZH && isLatinLetters(normalizedSource))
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
    fun predictionContext(): List<String> {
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
            val input = connectionProvider?.activeInputConnection()?.getTextBeforeCursor(64, 0)?.toString()
            if (input != null) {
                var count = result.size
                // Longest tail first: with context [a, b, c] and text ending in "xbc", "abc" fails
                // and [b, c] is kept.
                while (true) {
                    if (count <= 0) {
                        // No tail of the stored context matches the text: rebuild the context from the text.
                        contextWords.clear()
                        result = converter.tokenize(input)
                        for (token in result) pushHistory(token)
                        result = result.takeLast(3)
                        break
                    }
                    val candidate = result.takeLast(count)
                    if (input.endsWith(candidate.joinToString(""))) {
                        result = candidate
                        break
                    }
                    count--
                }
            }
        }

        if (language == Language.ZH && commitStack.isNotEmpty()) {
            // A segment without tokens contributes its normalized text; empty tokens are dropped
            // before the result is trimmed back to three.
            val tokens = commitStack.flatMap { it.tokens ?: listOf(converter.normalize(it.word)) }.filter { it.isNotEmpty() }
            result = result.plus(tokens).takeLast(3)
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

    /** Records the committed [tokens] as prediction context and learns them. */
    fun appendHistory(tokens: List<String>) {
        tokens.forEach(::pushHistory)
        learnWords(tokens)
    }

    fun learnWords(words: List<String>) {
        // Empty strings are never learned or recorded.
        val learned = words.filter { it.isNotEmpty() }
        for (word in learned) {
            learnWord(word)
        }
        // Words are learned and flushed even when recording is not allowed. In that case only the
        // recent list is cleared.
        flushLearning()
        val recent = recentWords
        if (learningEnabled && !suggestionsDisabled && isLearningAllowed()) {
            recent.addAll(learned)
            // The recent list holds at most 48 words, and the oldest entries are dropped first.
            while (recent.size > 48) {
                recent.removeAt(0)
            }
            learnedWordCount += learned.size
            return
        }
        recent.clear()
    }

    /** The learning switch under its other name: the setting, off in suppressed fields. */
    val learningEnabled: Boolean get() = enabled

    /** The editor asks for no suggestions (or is a password, number, address or mail field). */
    val suggestionsDisabled: Boolean get() = connectionProvider?.autoCorrectDisabled == true

    /** The editor allows personalised learning: not a password or incognito field. */
    fun isLearningAllowed(): Boolean = connectionProvider?.incognito != true

    /** Takes [word] for the engine's learning; the next flushLearning hands it on. */
    fun learnWord(word: String) {
        learnQueue.add(word)
    }

    /**
     * Hands the words taken so far to the bound engine as one word-set update, which the engine
     * refuses while learning is switched off. Nothing is handed on where learning is not allowed.
     */
    fun flushLearning() {
        val words = learnQueue.toList()
        learnQueue.clear()
        val target = engine ?: return
        if (words.isEmpty() || !isLearningAllowed()) return
        scope.launch { runCatching { target.updateLexicon(words) } }
    }

    /** Emoji offered with a word's candidates; they come with the emoji lexicon. */
    fun candidateKinds(candidates: List<Candidate>): List<Candidate> = emptyList()

    /** Shows [candidates] from [source]; [extraTexts] are the added candidates' texts. */
    internal fun publishCandidates(
        candidates: List<Candidate>,
        source: CandidateSourceType,
        extraTexts: List<String> = emptyList(),
        contextWords: List<String>? = null,
        query: ChineseQuery? = null,
        queryEngine: SessionEngine? = engine,
        nativeCandidates: List<Candidate> = emptyList(),
        composition: ChineseComposition? = null,
        queryVersion: Long? = null,
        page: PageHandle? = null,
        hasMore: Boolean = false,
        englishTexts: List<String> = emptyList(),
        predictionQuery: ChinesePredictionQuery? = null,
        prediction: ChinesePrediction? = null,
        predictionPage: BarPage? = null,
        queryIdentity: CandidateQueryIdentity? = null,
    ) {
        if (source != CandidateSourceType.CALCULATE) {
            inlineCalculation = null
        }
        candidateList = candidates
        currentCandidate = candidates.firstOrNull()
        predictions = if (source == CandidateSourceType.PREDICT) candidates else emptyList()
        // The identity is built only when there is an engine, a version and a Chinese query.
        val identity = queryIdentity ?: if (queryEngine != null && queryVersion != null && query != null) {
            CandidateQueryIdentity(queryEngine, queryVersion, revision, query.keys, query.layout, query.fuzzyMask, query.traditional, null)
        } else {
            null
        }
        this.queryIdentity = identity
        this.predictionPage = predictionPage
        val result = ExpandedCandidateResult(
            candidates, source, epoch, language, candidates.filter { it.word in extraTexts }, null, hasMore,
            queryVersion, false, identity, page, candidates.filter { it.word in englishTexts },
        )
        cachedCandidates = CandidatePublication(
            result, query?.keys ?: composingBuffer.toString(), true, queryEngine, contextWords, query,
            nativeCandidates, composition, revision, predictionQuery, prediction,
        )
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
            // Converted segments waiting without keys have no candidates of their own.
            if (!autoCorrect || defaultText.isEmpty() || commitStack.isNotEmpty()) {
                cancelCandidateRequest()
                publishCandidates(emptyList(), CandidateSourceType.NONE)
                return
            }
            if (language == Language.ZH) {
                requestCandidates(inputGeneration, currentEngine)
                return
            }
            candidateJob = scope.launch { predictNextWords(currentEngine, expectedEpoch) }
            return
        }
        if (language == Language.ZH) {
            requestChinese(currentEngine, text)
            return
        }
        // The engine is asked for the word as it is shown (Mongolian letters for the MVF keys).
        candidateJob = scope.launch { CandidateLookup(this@InputController, converter.convert(text), currentEngine, expectedEpoch).run() }
    }

    /** Next-word predictions after the committed word, from the engine's model of word pairs. */
    suspend fun predictNextWords(engine: SessionEngine, expectedEpoch: Long) {
        val context = predictionContext()
        if (context.isEmpty()) return
        val found = queryPredictions(engine, context)
        // A newer input has started; these predictions are dropped.
        if (expectedEpoch != epoch || composingBuffer.isNotEmpty()) return
        publishCandidates(found, if (found.isEmpty()) CandidateSourceType.NONE else CandidateSourceType.PREDICT)
    }

    /** The engine's next words after the [context] words. */
    private suspend fun queryPredictions(engine: SessionEngine, context: List<String>): List<Candidate> =
        // The context words are joined with U+001F, as the engine's queries take them.
        engine.query(emptyList<Candidate>()) { query ->
            SnapshotParser.parseArray(NativeOwnerBridge.INSTANCE.queryPredict(query, context.joinToString("\u001f"), 20), false)
        }

    /**
     * Next-word predictions after the words before the cursor, from the attached engine; empty
     * without an engine or words.
     */
    suspend fun getPredictions(): List<Candidate> {
        val engine = engine ?: return emptyList()
        val context = predictionContext()
        return if (context.isEmpty()) emptyList() else queryPredictions(engine, context)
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
        if (size != null) {
            candidateRequest?.let { requestPage(it, size) }
        }
    }

    /**
     * The bar scrolled past the shown predictions of [identity]: the predictions are looked up
     * again while they are still the ones shown.
     */
    fun loadPredictionPage(identity: Identity, requestedIndex: Int) {
        // A page state published for a different query is ignored, so a late scroll cannot extend
        // the wrong list.
        val task = candidateRequest ?: return
        if (hasInput() || task.prediction != identity || requestedIndex <= candidateList.size) return
        requestPage(task, requestedIndex + 1)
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
        cancelCandidateRequest()
        publishCandidates(emptyList(), CandidateSourceType.NONE)
    }

    /**
     * The shown candidates, when they still belong to the current input exactly, for the expanded
     * panel; null when they are stale or empty.
     */
    fun reusableQuery(): ExpandedCandidateResult? {
        if (candidateList.isEmpty() || candidateJob?.isActive == true) return null
        val source = if (hasInput()) CandidateSourceType.COMPLETE else CandidateSourceType.PREDICT
        return ExpandedCandidateResult(candidateList, source, epoch, language)
    }

    /**
     * IC.4: a larger page of the Chinese candidates for the composition, for the expanded panel:
     * the bar's query asked for [demand] candidates and published like the bar's page. Other
     * languages, no keys or no engine get an empty result.
     */
    suspend fun expandCandidates(demand: Int, charactersOnly: Boolean): ExpandedCandidateResult {
        // Throws IllegalArgumentException when demand is zero or negative.
        require(demand > 0) { "Expanded candidate demand must be positive" }
        val none = ExpandedCandidateResult(emptyList(), CandidateSourceType.NONE, epoch, language, charactersOnly = charactersOnly)
        val currentEngine = engine
        if (language != Language.ZH || composingBuffer.isEmpty() || currentEngine == null) return none
        // Wait for a running candidate job before asking for more.
        candidateJob?.join()
        val keys = composingBuffer.toString()
        val query = ChineseQuery(keys, zhLayout, zhFuzzyMask, predictionContext(), demand, zhTraditional, 0, charactersOnly, currentEngine.version)
        CandidateFetcher(
            currentEngine, query, keys, this, epoch, revision, contextKeyProvider(), zhLayout, connectionId,
            connectionProvider?.activeInputConnection(),
        ).fetch()
        // Only this query's publication is the expansion; a stale one published nothing.
        val published = cachedCandidates?.takeIf { it.chineseQuery === query } ?: return none
        return published.result.copy(charactersOnly = charactersOnly)
    }

    /** Commits [candidate] the way the bar's tap does (companion form for Java callers). */
    fun pickCandidate(candidate: Candidate): Boolean = commitCandidate(candidate)

    // Chinese candidate pipeline ---------------------------------------------------------------------

    /**
     * A candidate tapped in the bar: committed while it is one of the shown candidates of the
     * query [identity] they answer. A tap on candidates of an older query does nothing.
     */
    fun selectCandidate(candidate: Candidate, identity: CandidateQueryIdentity?): Boolean {
        if (identity != queryIdentity) return false
        // The candidate must be the same instance the bar was given, not just an equal one.
        if (candidateList.none { it === candidate }) return false
        return pickCandidate(candidate)
    }

    /**
     * A syllable locked in the nine-key keys: [replacement] ("ni'") stands at [position] of the
     * keys in place of [original] ("64"), so backspace can turn it back.
     */
    data class CaseReplacement(val original: String, var position: Int, val replacement: String)

    /** The last Chinese result for the composition: its candidates, composition and full pinyin. */
    internal var candidateSnapshot: ZhCandidateSnapshot? = null

    /** The composition last shown for the keys, with the settings it was queried under. */
    internal var previewSnapshot: ZhPreviewSnapshot? = null

    /** What the shown candidates were published from. */
    internal var cachedCandidates: CandidatePublication? = null

    /** The running next-word prediction query. */
    internal var candidateRequest: QueryTask? = null

    /** Traditional characters (zh_traditional_output); part of every Chinese query. */
    var zhTraditional = false

    /** ASCII marks become Chinese punctuation (zh_punct_chinese). */
    var chinesePunctuation = true

    /** "/" types the enumeration comma "、" along with Chinese punctuation (zh_slash_comma). */
    var slashToComma = true

    /** Letters-only keys are offered as an English word among the candidates (zh_mixed_english). */
    var mixedEnglish = true

    /** Nine-key: the syllables the next keys can spell, found for [composingKey] in layout [syllableCandidatesLayout]. */
    var syllableCandidates: List<ZhSyllable> = emptyList()

    /** Nine-key: the syllables locked in the keys, newest last. */
    val syllableEdits = ArrayList<CaseReplacement>()

    /** The query the shown candidates answer; a tap on candidates of another query is dropped. */
    var queryIdentity: CandidateQueryIdentity? = null

    /** The page of predictions the bar shows, which loads more as the bar scrolls. */
    var predictionPage: BarPage? = null

    /** Runs one Chinese query on the engine. */
    internal var candidateLoader: suspend (SessionEngine, ChineseQuery) -> ChineseAnalysis = { engine, query ->
        SessionEngine.requestCandidates(engine, query.keys, 0, queryMode(query), null, query.topK, false, query.syllableTopK) as ChineseAnalysis
    }

    /** Runs one next-word prediction on the engine, for the text before the cursor. */
    internal var predictionLoader: suspend (SessionEngine, ChinesePredictionQuery) -> ChinesePrediction = { engine, query ->
        SessionEngine.requestPrediction(engine, query.identity.host, query.desiredCount)
    }

    /**
     * The engine's mode bits for [query]: words for the start of the keys always, the nine-key
     * layout, and fuzzy input with the rules of the mask above the mode bits.
     */
    private fun queryMode(query: ChineseQuery): Int =
        2 or (if (query.layout == 1) 8 else 0) or (if (query.fuzzyMask != 0) 1 or (query.fuzzyMask shl 8) else 0)

    /** Candidates per page: 20 on the full keyboard, 8 on the nine-key and other layouts. */
    private fun pageSize(): Int = if (zhLayout == 0) 20 else 8

    /** Space and enter select candidates unless space selection is off. */
    fun isShiftable(): Boolean = shiftState != SpaceSelectMode.OFF

    /** Drops the Chinese query state: snapshots, syllables, predictions and what the bar was told. */
    fun clearPending() {
        cancelCandidateRequest()
        candidateSnapshot = null
        previewSnapshot = null
        cachedCandidates = null
        syllableCandidates = emptyList()
        syllableEdits.clear()
        queryIdentity = null
        predictionPage = null
        failedQueryEpoch = null
    }

    /** Queries the Chinese candidates of [keys]; the previous query and any prediction stop. */
    private fun requestChinese(engine: SessionEngine, keys: String) {
        cancelCandidateRequest()
        predictionPage = null
        val query = ChineseQuery(
            keys, zhLayout, zhFuzzyMask, predictionContext(), pageSize(), zhTraditional, 0, false, engine.version,
        )
        val fetcher = CandidateFetcher(
            engine, query, keys, this, epoch, revision, contextKeyProvider(), zhLayout, connectionId,
            connectionProvider?.activeInputConnection(),
        )
        candidateJob = scope.launch { fetcher.fetch() }
    }

    /** The composition last shown for [keys], while it still fits the settings and the composition. */
    internal fun findCachedQuery(keys: String): ZhPreviewSnapshot? {
        val snapshot = previewSnapshot ?: return null
        if (snapshot.keys != keys || snapshot.layout != zhLayout || snapshot.fuzzyMask != zhFuzzyMask ||
            snapshot.traditional != zhTraditional ||
            snapshot.compositionGeneration != revision ||
            snapshot.inputIdentity != contextKeyProvider()
        ) {
            return null
        }
        return snapshot
    }

    /** The candidate snapshot while it still answers the keys with the current settings and engine. */
    internal fun currentSnapshot(): ZhCandidateSnapshot? {
        val snapshot = candidateSnapshot ?: return null
        // The cache is reused only when every input-affecting setting matches and the engine is
        // the very same object.
        if (snapshot.layout == zhLayout &&
            composingBuffer.contentEquals(snapshot.keys) &&
            snapshot.fuzzyMask == zhFuzzyMask &&
            snapshot.traditional == zhTraditional &&
            snapshot.queryEngine === engine
        ) {
            return snapshot
        }
        return null
    }

    /** The pinyin of the keys: the keys themselves on the full keyboard, else what they spell. */
    fun readingText(): String? {
        val input = composingBuffer.toString()
        var reading: String? = null
        if (language == Language.ZH && input.isNotEmpty()) {
            // With zhLayout 0 the raw input is the reading.
            if (zhLayout == 0) {
                return input
            }
            val snapshot = currentSnapshot()?.takeIf { it.keys == input }
            if (snapshot != null) {
                // Apostrophes are stripped, so "xi'an" becomes "xian".
                snapshot.fullPinyin?.let { return it.replace("'", "") }
                plainLetters(snapshot.composition)?.let { return it }
            }
            val entry = findCachedQuery(input)
            if (entry != null) {
                reading = plainLetters(entry.composition)
            }
        }
        return reading
    }

    /** The bar's composing text: the pending segments, then the keys as syllables ("ni'hao"). */
    fun compositionHint(): String {
        var hint = ""
        if (language == Language.ZH && hasInput()) {
            val input = composingBuffer.toString()
            val entry = findCachedQuery(input)
            if (input.isNotEmpty()) {
                // Until the query for these keys is answered they are shown as typed.
                hint = entry?.composition?.render() ?: input
            }
            if (commitStack.isEmpty()) {
                return hint
            }
            val segments = segmentText()
            // Segments and hint are joined as "segments · hint".
            return if (hint.isNotEmpty()) "$segments \u00b7 $hint" else segments
        }
        return ""
    }

    /** Nine-key: the syllables locked at the start of the keys, each closed by an apostrophe. */
    fun lockedSyllables(): List<String> {
        if (language != Language.ZH || zhLayout == 0) return emptyList()
        val cs = composingBuffer.toString()
        val locked = ArrayList<String>()
        var lockedEnd = 0
        while (lockedEnd < cs.length) {
            var segmentEnd = lockedEnd
            while (segmentEnd < cs.length && cs[segmentEnd].isLetter()) segmentEnd++
            if (segmentEnd == lockedEnd || segmentEnd >= cs.length || cs[segmentEnd] != '\'') break
            locked += cs.substring(lockedEnd, segmentEnd)
            lockedEnd = segmentEnd + 1
        }
        return locked
    }

    /** Nine-key strip: the locked syllables, then those the next keys can spell. */
    fun syllableStrip(): List<String> {
        val current = composingKey == composingBuffer.toString() && syllableCandidatesLayout == zhLayout
        return lockedSyllables() + if (current) syllableCandidates.map { it.text } else emptyList()
    }

    /** Takes the syllables the engine found for [input]; the strip shows them. */
    internal fun applySyllables(input: String, syllables: List<ZhSyllable>): Boolean {
        syllableCandidates = syllables
        composingKey = input
        syllableCandidatesLayout = zhLayout
        notifyChanged()
        return true
    }

    /**
     * Nine-key: locks the syllable [inputText] from the strip in the keys. The digits it covers
     * become its letters and an apostrophe, after the syllables already locked.
     */
    fun commitCandidate(inputText: String) {
        if (runOrQueue { commitCandidate(inputText) }) return
        if (language != Language.ZH || zhLayout == 0) return

        val rawBuffer = composingBuffer
        // Candidates are only valid for the exact buffer they were computed for, with syllableCandidatesLayout
        // equal to zhLayout.
        if (rawBuffer.isEmpty() || composingKey != rawBuffer.toString() || syllableCandidatesLayout != zhLayout) {
            return
        }
        val index = syllableCandidates.indexOfFirst { candidate ->
            candidate.text == inputText
        }
        if (index < 0) return
        val thisChoice = syllableCandidates[index]
        val cs = rawBuffer.toString()
        val start = thisChoice.start
        val style = zhLayout
        val end = thisChoice.end

        val reading = run {
            if (inputText.isEmpty() || !inputText.all { c -> c in 'a'..'z' }) return@run null
            // End of the leading letter segments that are each closed by an apostrophe.
            var lockedEnd = 0
            while (lockedEnd < cs.length) {
                var segmentEnd = lockedEnd
                while (segmentEnd < cs.length) {
                    val c = cs[segmentEnd]
                    val ok = when (style) {
                        2 -> c in 'A'..'Z'
                        else -> c in 'a'..'z'
                    }
                    if (!ok) break
                    segmentEnd++
                }
                if (segmentEnd == lockedEnd || segmentEnd >= cs.length || cs[segmentEnd] != '\'') break
                lockedEnd = segmentEnd + 1
            }
            // The candidate must start exactly where the apostrophe-closed segments end. For
            // "NI'HAOMA" in style 2, lockedEnd is 3, so only a candidate starting at 3 is
            // accepted.
            if (start != lockedEnd || start < 0 || end <= start || end > cs.length) return@run null
            var lockedText = cs.substring(end)
            // A leading apostrophe in the rest is dropped because one is always added after the
            // selection, so "'" never appears twice.
            if (lockedText.startsWith("'")) lockedText = lockedText.substring(1)
            val selectedText = if (style == 2) {
                inputText.uppercase(Locale.ROOT)
            } else {
                inputText.lowercase(Locale.ROOT)
            }
            cs.substring(0, start) + selectedText + "'" + lockedText
        } ?: return
        val bufferStart = composingLength()
        val before = composingBuffer.toString()
        require(start >= 0 && start < end && end <= before.length)
        // An apostrophe right after the candidate counts as part of what gets replaced.
        val tailEnd = end + if (before.getOrNull(end) == '\'') 1 else 0
        // With buffer "NI'HAOMA", a candidate at 3..6 and reading "NI'HAO'MA": tailEnd is 6, so
        // the length is 9 - 8 + 6 - 3 = 4 and the inserted text is "HAO'".
        val insertedLength = reading.length - before.length + tailEnd - start
        require(insertedLength > 0 && insertedLength + start <= reading.length)
        val inserted = reading.substring(start, insertedLength + start)
        val tail = before.substring(tailEnd)
        require(reading == before.take(start) + inserted + tail)
        // The stored edit lets handleDelete turn the inserted text (here "HAO'") back into the
        // consumed text ("HAO") at this buffer position.
        syllableEdits.add(CaseReplacement(before.substring(start, tailEnd), bufferStart + start, inserted))
        commitStack.lastOrNull()?.tailEdited = true
        revision++
        composingBuffer.setLength(0)
        composingBuffer.append(reading)

        candidateSnapshot = null
        refreshState()
    }

    /**
     * Backspace over locked nine-key syllables: the latest lock lying inside the keys [before]
     * turns back into the keys it replaced. Null when there is none.
     */
    private fun restoreLockedSyllable(before: String): String? {
        val compStart = composingLength()
        // Only an edit lying wholly inside the current buffer qualifies. Positions are
        // absolute, so compStart is subtracted before indexing the buffer.
        val edits = syllableEdits
        val index = edits.indexOfLast {
            it.position >= compStart && it.replacement.length + it.position <= before.length + compStart
        }
        if (index < 0) return null
        val replacement = edits[index]
        val offset = replacement.position - compStart
        val replaced = replacement.replacement
        check(before.regionMatches(offset, replaced, 0, replaced.length, false))
        val original = replacement.original
        val result = before.take(offset) + original + before.substring(replaced.length + offset)
        edits.removeAt(index)
        // Later edits move by the change in length. Restoring "HAO" in place of "HAO'" at 13
        // shifts every edit at 17 or later by -1.
        val shift = original.length - replaced.length
        for (other in edits) {
            if (other.position >= replaced.length + replacement.position) {
                other.position += shift
            }
        }
        return result
    }

    /** Locks that no longer lie inside the keys after a deletion are dropped. */
    private fun recordDeletion(after: String) {
        val compStart = composingLength()
        syllableEdits.removeAll { it.position - compStart + it.replacement.length > after.length }
    }

    /**
     * Commits once the candidates for the exact keys are known: [mode] picks the pinyin, the first
     * candidate or every candidate until the keys are used up; [onDone] runs after the commit.
     */
    fun beginCommit(mode: FilterMode, trigger: CommitTrigger, onDone: () -> Unit) {
        // Without a connection, nothing is recorded and onDone is never called.
        val connection = connectionProvider?.activeInputConnection() ?: return
        this.connection = connection
        val text = composingBuffer.toString()
        // An existing learning snapshot is preferred over taking a fresh one.
        val snapshot = learningSnapshot ?: createStateKey()
        commitIntent = ChineseCommitIntent(
            connectionId, connection, readTextAround(connection), zhLayout, text, mode, trigger, snapshot, onDone,
        )
        processPendingEdits()
    }

    /**
     * Commits the pending selection once a candidate result for its exact composition is available,
     * then runs the queued actions.
     */
    fun processPendingEdits() {
        val textBuilder = composingBuffer
        // isPredicting blocks reentry from the commit and callbacks below. The early breaks leave
        // the commit intent set, so a later call retries once a matching result arrives.
        if (active || isPredicting) return
        isPredicting = true
        try {
            while (true) {
                val session = commitIntent ?: break
                if (!isCurrent(session.session, session.connection)) {
                    dropQueuedActions()
                    break
                }
                if (
                    session.layout != zhLayout ||
                    session.keys != textBuilder.toString()
                ) {
                    dropQueuedActions()
                    break
                }
                val observedText = readTextAround(session.connection)
                if (session.editor?.let { it != observedText && observedText != null } == true) {
                    dropQueuedActions()
                    break
                }
                val alreadyApplied = failedQueryEpoch == epoch
                val accept = {
                    commitIntent = null
                }
                if (alreadyApplied) {
                    accept()
                    break
                }
                val consumerState = candidateSnapshot ?: break
                if (
                    consumerState.keys != session.keys ||
                    consumerState.layout != session.layout ||
                    consumerState.revision != epoch
                ) {
                    break
                }
                // A result computed by another engine is stale.
                if (consumerState.queryEngine !== engine) {
                    candidateSnapshot = null
                    clearCachedCandidates()
                    break
                }

                val observedCursor = session.terminal

                val succeeded = if (session.mode == FilterMode.PINYIN) {
                    val reading = consumerState.fullPinyin ?: readingText()
                    if (reading == null) {
                        accept()
                        break
                    }
                    commitPinyin(reading, observedCursor)
                } else {
                    val chosen = (if (session.mode == FilterMode.FIRST) {
                        consumerState.candidates.firstOrNull()
                    } else {
                        consumerState.candidates.firstOrNull {
                            !it.isCalculation && it.word !in consumerState.emojis
                        }
                    }) ?: break

                    learningSnapshot = session.learning
                    currentRequest = observedCursor
                    try {
                        pickCandidate(chosen)
                    } finally {
                        learningSnapshot = null
                        // Always restored to TAP, even if the commit throws.
                        currentRequest = CommitTrigger.TAP
                    }
                }
                // The commit may have replaced or cleared the pending session; then this loop no
                // longer owns it.
                if (commitIntent !== session) break
                if (!isCurrent(session.session, session.connection)) break
                if (!succeeded) {
                    accept()
                    if (observedCursor == CommitTrigger.ENTER) {
                        session.accepted.invoke()
                    }
                    break
                }
                // Recorded so the next pass can detect edits made outside this controller.
                session.editor = readTextAround(session.connection)
                // In ALL mode keep committing while composed text remains.
                if (session.mode == FilterMode.ALL && textBuilder.isNotEmpty()) {
                    session.keys = textBuilder.toString()
                    continue
                }
                accept()
                val wasComposing = composingActive
                // Marks the callback as running inside the controller, so runOrQueue lets its
                // actions run immediately.
                composingActive = true
                try {
                    session.accepted.invoke()
                } finally {
                    composingActive = wasComposing
                }
                break
            }
        } finally {
            isPredicting = false
        }
        drainQueue()
    }

    /** Commits the pinyin [text] after the pending segments, or only the segments. */
    fun commitPinyin(text: String, trigger: CommitTrigger): Boolean {
        // With only segments pending, the segments are committed as they stand.
        return if (composingBuffer.isEmpty() && commitStack.isNotEmpty()) {
            commitSegments(trigger)
        } else {
            // Apostrophes are stripped from the text, so "xi'an" is committed as "xian" after the
            // segment text.
            commitWord(segmentText() + text.replace("'", ""), false, trigger)
        }
    }

    /** Commits the converted segments while no keys are left behind them. */
    fun commitSegments(trigger: CommitTrigger): Boolean {
        // This check throws IllegalStateException unless the language is ZH, the buffer is empty
        // and at least one segment is waiting.
        check(language == Language.ZH && composingBuffer.isEmpty() && commitStack.isNotEmpty())
        val connection = connectionProvider?.activeInputConnection() ?: return false
        return commitCandidate(connection, null, trigger)
    }

    /** The connection of the editor changed to [newConnection]: what was bound to the old one follows. */
    fun replaceConnection(newConnection: InputConnection) {
        val oldConnection = activeConnection
        // A pending commit follows the new connection, and its editor context is read again from
        // that connection.
        commitIntent?.let {
            it.connection = newConnection
            it.editor = readTextAround(newConnection)
        }
        if (connection === oldConnection) {
            connection = newConnection
        }
        // The identity is kept only when it belonged to the old connection, and then it is rebuilt
        // around the new one. Otherwise it becomes null.
        identity = identity?.takeIf { it.connection === oldConnection }?.copy(connection = newConnection)
        activeConnection = newConnection
    }

    /**
     * The editor context predictions follow: the text around a collapsed cursor, read twice so a
     * change during the reads is noticed. Null with a selection, without text before the cursor or
     * when anything moved meanwhile.
     */
    fun editorContext(): Identity? {
        val provider = connectionProvider ?: return null
        val inputConnection = provider.activeInputConnection() ?: return null
        val generation = epoch
        val autoSpace = this.autoSpace
        val request = ExtractedTextRequest().apply { hintMaxChars = 256 }
        val beforeRead = inputConnection.getExtractedText(request, 0)
        // A non-empty selection is no cursor position to read context from.
        if (beforeRead != null && beforeRead.selectionStart != beforeRead.selectionEnd) return null
        val first = beforeRead?.let {
            Triple(it.startOffset, it.selectionStart, it.selectionEnd)
        }
        val selectedText = inputConnection.getSelectedText(0)?.toString()
        if (!selectedText.isNullOrEmpty()) return null
        // Without text before the cursor there is no context to build.
        val before = inputConnection.getTextBeforeCursor(64, 0)?.toString() ?: return null
        val after = inputConnection.getTextAfterCursor(64, 0)?.toString()
        val selectedAfterRead = inputConnection.getSelectedText(0)?.toString()
        // Read the selection once more and drop the context if anything changed meanwhile.
        val confirmRequest = ExtractedTextRequest().apply { hintMaxChars = 256 }
        val confirmation = inputConnection.getExtractedText(confirmRequest, 0)
        // A connection switch during the reads invalidates everything read so far.
        if (provider.activeInputConnection() !== inputConnection) return null
        if (confirmation != null && confirmation.selectionStart != confirmation.selectionEnd) return null
        if (selectedText != selectedAfterRead || !selectedAfterRead.isNullOrEmpty()) return null
        val second = confirmation?.let {
            Triple(it.startOffset, it.selectionStart, it.selectionEnd)
        }
        // Offsets that differ between the two reads mean the text moved, so the context is
        // dropped.
        if (first != second) return null
        val selectionEnd = confirmation?.let {
            val end = it.selectionStart
            if (it.startOffset >= 0 && end >= 0 && end == it.selectionEnd) {
                // This is the absolute cursor offset, for example startOffset 100 plus
                // selectionEnd 12 gives 112.
                it.startOffset.toLong() + it.selectionEnd
            } else {
                null
            }
        }
        return Identity(
            inputConnection,
            generation,
            ChinesePredictionHost(before, selectionEnd != null && selectionEnd == before.length.toLong()),
            after,
            selectionEnd,
            autoSpace,
        )
    }

    /**
     * Starts next-word predictions after the text before the cursor. [shown] is published while
     * they load (or the current candidate), with [extra] put in after its first two. A running
     * query for the same editor context goes on instead.
     */
    fun requestCandidates(
        generation: Long,
        engine: SessionEngine,
        shown: List<Candidate> = emptyList(),
        extra: List<Candidate> = emptyList(),
        source: CandidateSourceType = CandidateSourceType.PREDICT,
    ) {
        val running = candidateRequest
        if (running != null && running.failure == null && running.engine === engine && isCurrentQuery(running)) {
            // A selection update after the commit asks again for the same context.
            if (running.pageState == null) candidateJob = scope.launch { awaitPage(running, running.requestedCount) }
            return
        }
        cancelCandidateRequest()
        // An empty shown list falls back to the current candidate alone, or to nothing.
        val base: List<Candidate> = if (shown.isEmpty()) {
            val current = currentCandidate
            if (current != null) listOf(current) else emptyList()
        } else {
            shown
        }
        val (merged, addedTexts) = mergeExtraCandidates(base, extra)
        publishCandidates(merged, source, addedTexts)
        val context = editorContext()
        if (context == null) {
            // With no editor context no query is launched, and the shown list is displayed with
            // the extra texts rather than the merged list.
            publishCandidates(shown, source, extra.map { it.word })
            return
        }
        val words = predictionContext()
        // The task takes the current id and the counter moves on, so ids start at 1 and are not
        // reused.
        val task = QueryTask(nextQueryId++, generation, engine, context, zhLayout, zhFuzzyMask, zhTraditional)
        candidateRequest = task
        queryJob = scope.launch { PredictionLoopCoroutine(task, this@InputController, engine, context, words, shown, extra, source).run() }
        // The bar's page size is asked for first, or a page of the layout's size while it has
        // reported none.
        val count = pendingPage ?: pageSize()
        candidateJob = scope.launch { awaitPage(task, count) }
    }

    /** Asks [task] for at least [count] predictions; only the current, non-failed task is woken. */
    internal fun requestPage(task: QueryTask, count: Int) {
        // trySend never suspends, and the count only grows.
        if (candidateRequest !== task || task.failure != null || count <= task.requestedCount) return
        task.requestedCount = count
        task.requests.trySend(Unit)
    }

    /**
     * A page of at least [count] predictions of [task], or all it has. Null for a stale task;
     * throws ModelChangedException when its pages were built on an older model.
     */
    internal suspend fun awaitPage(task: QueryTask, count: Int): ExpandedCandidateResult? {
        if (!isCurrentQuery(task)) {
            return null
        }
        task.pageState?.let {
            if (it.nativePrefix.modelGeneration != task.engine.version) {
                cancelCandidateRequest()
                throw ModelChangedException()
            }
        }
        task.failure?.let { throw it }
        task.pageState?.let {
            val page = it.page
            if (count <= page.candidates.size || !page.hasMore) {
                return page
            }
        }
        val deferred = CompletableDeferred<ExpandedCandidateResult?>()
        val waiter = Pair(count, deferred)
        task.waiters.add(waiter)
        requestPage(task, count)
        try {
            return deferred.await()
        } finally {
            // Runs on cancellation too, so an abandoned await never leaves its deferred in
            // task.waiters.
            task.waiters.remove(waiter)
        }
    }

    /** True while [task] is the running query and the editor context and settings it ran for hold. */
    internal fun isCurrentQuery(task: QueryTask): Boolean {
        if (candidateRequest !== task || task.revision != inputGeneration || task.engine !== engine ||
            !enabled || language != Language.ZH || composingBuffer.isNotEmpty() || commitStack.isNotEmpty() ||
            task.layout != zhLayout || task.fuzzyMask != zhFuzzyMask || task.traditional != zhTraditional
        ) {
            return false
        }
        // The editor context is read only when every cheaper check has passed.
        val context = editorContext() ?: return false
        return context.isSameContext(task.prediction)
    }

    /** Cancels the running prediction query; its waiters get null. */
    fun cancelCandidateRequest() {
        val req = candidateRequest ?: return
        candidateRequest = null
        req.requests.close()
        queryJob?.cancel()
        queryJob = null
    }

    /** The engine's model changed under the shown candidates: they are looked up anew. */
    fun resetSession() {
        clearCachedCandidates()
        updateCandidates()
    }

    /**
     * The inline rows the engine adds to [request]'s words: an English word for letters-only keys,
     * emoji. Null when neither is asked for or the engine refuses the request.
     */
    internal fun inlineMix(request: ZhInlineMix.Request): ZhInlineMix.Plan? {
        if (!request.english && !request.emoji) return null
        val json = Json.Default
        val rawPlan = NativeBridge.INSTANCE.nativeZhInlineMix(json.encodeToString(ZhInlineMix.Request.serializer(), request))
        // A null plan means the native side rejected the request; it is logged and the
        // candidates stay as they are.
        if (rawPlan == null) {
            Logger.getLogger(InputController::class.java.name).warning(
                "中英混输请求被拒: ${NativeBridge.INSTANCE.nativeLastError().orEmpty()}"
            )
            return null
        }
        return json.decodeFromString(ZhInlineMix.Plan.serializer(), rawPlan)
    }

    /** Chinese punctuation of the ASCII marks typed in Chinese. */
    private val chinesePunctuationMarks = mapOf(
        "," to "\uff0c", "." to "\u3002", "?" to "\uff1f", "!" to "\uff01", ":" to "\uff1a", ";" to "\uff1b",
        "(" to "\uff08", ")" to "\uff09", "<" to "\u300a", ">" to "\u300b", "~" to "\uff5e", "\"" to "\u201c", "'" to "\u2018",
    )

    /**
     * In ZH mode with digit mapping on, a digit typed after a digit followed by a mapped
     * character yields `1` and the mapped text with the new digit appended ("3。" and "5" give
     * "3.5"). Returns null otherwise.
     */
    fun makeDigitCandidate(
        seqForMap: CharSequence,
        winningChar: String,
    ): Pair<Int, String>? {
        if (language != Language.ZH || !digitMapping) return null
        if (fullWidthSpace || winningChar.length != 1 || winningChar[0] !in '0'..'9') return null
        if (seqForMap.length < 2) return null
        // The last character must be in digitMap and the one before it must be a digit. A new "7"
        // then gives (1, mapped text + "7").
        val prevDigit = DigitMap.fullWidthCharToAscii[seqForMap[seqForMap.length - 1]]
            ?: return null
        val twoKey = seqForMap[seqForMap.length - 2]
        if (twoKey !in '0'..'9') return null
        return Pair(1, prevDigit + winningChar)
    }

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

        /**
         * A Chinese query result applies only in ZH and only while the epoch [version], the
         * composition revision [generation], the keys, the engine instance, the query's settings
         * and the context key are all unchanged. Any edit in between makes it stale.
         */
        @JvmStatic
        internal fun isQueryCurrent(
            controller: InputController,
            version: Long,
            query: ChineseQuery,
            text: String,
            engine: SessionEngine?,
            generation: Long,
            key: Any?,
        ): Boolean {
            return controller.language == Language.ZH && version == controller.epoch &&
                generation == controller.revision && text == controller.composingBuffer.toString() &&
                engine === controller.engine && query.layout == controller.zhLayout &&
                query.fuzzyMask == controller.zhFuzzyMask && query.traditional == controller.zhTraditional &&
                key == controller.contextKeyProvider()
        }

        /**
         * A publication is still the answer to the input while it is the cached one, ready, made in
         * the epoch [revision] for [language] and the keys [keys] (still the composition), by the
         * attached engine, and input is not ignored.
         */
        @JvmStatic
        internal fun tryReuseResult(
            publication: CandidatePublication,
            controller: InputController,
            revision: Long,
            language: Language?,
            keys: String,
        ): Boolean =
            publication === controller.cachedCandidates && publication.ready &&
                revision == controller.epoch && publication.result.revision == revision &&
                language == controller.language && publication.result.language == language &&
                keys == controller.composingBuffer.toString() && publication.prefix == keys &&
                publication.engine === controller.engine && !controller.ignoreInput

        @JvmStatic
        fun bindEngine(
            controller: InputController,
            key: Any?,
            engine: SessionEngine,
            snapshot: LearningSnapshot,
        ): LearningSnapshot {
            // Only an unbound, learnable snapshot from the same connection, batch, composition and
            // key gets this engine and its counter value taken now. Every other snapshot is
            // returned unchanged.
            if (snapshot.owner == null && snapshot.generation == null && snapshot.allowed &&
                snapshot.editor == controller.connectionId && snapshot.policy == controller.batchId &&
                snapshot.authorityRevision == controller.compositionId && snapshot.firstInputIdentity == key
            ) {
                return LearningSnapshot(
                    snapshot.allowed, snapshot.policy, engine, engine.jobCounter.get(),
                    snapshot.editor, snapshot.authorityRevision, snapshot.firstInputIdentity,
                )
            }
            return snapshot
        }

        /** True for a non-empty run of ASCII letters: such a Chinese candidate is an English word. */
        @JvmStatic
        fun isLatinLetters(s: String): Boolean = s.isNotEmpty() && s.all { it in 'a'..'z' || it in 'A'..'Z' }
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
