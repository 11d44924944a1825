/*
 * InputController keeps an input method's composition state and coordinates committing a pending
 * selection with candidate results that arrive later. While a commit is pending or running, other
 * actions go into the history deque with a learning snapshot, and drainQueue replays them once no
 * commit is pending. The composingActive flag lets nested calls run directly instead of queuing
 * again. Stale work is detected with connectionId, which reset bumps, with the epoch and revision
 * counters, and with identity checks against the provider's active InputConnection; when these no
 * longer match, queued actions are dropped. reset and resetState put the fields back to idle.
 */
package ime.session2

import android.os.SystemClock
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import app.engine.session.Candidate
import app.engine.session.ChinesePredictionHost
import app.engine.session.CandidateProvider
import app.engine.session.CommitTrigger
import app.engine.session.EditType
import app.engine.session.SessionEngine
import app.ai.BridgeFunction
import app.ime.Language
import app.ime.ShiftState
import app.ui3.CompositionCallback
import ime.session.ImeController
import kotlinx.coroutines.Job
import state.SuspendAction

class InputController(
    val connectionProvider: ImeController,
    /** Text currently in composition; empty means no active composition. */
    val composingBuffer: StringBuilder,
    val candidateCache2: ArrayDeque<Candidate>,
    val history2: ArrayList<Any?>,
    /** Actions queued while another commit or action is still running. */
    val history: ArrayDeque<QueuedAction>,
    val batchState: TextBuffer,
    val emptyCandidates: SuspendAction,
    val alternateCache: SuspendAction,
    val pendingRequestQueue: SuspendAction,
) {
    /**
     * Candidate result that processPendingEdits accepts only when its keys, layout and revision
     * match the pending commit and the current epoch.
     */
    var cachedResult: CandidateResult? = null
    /**
     * Pending commit; while it is non-null, runOrQueue queues incoming actions and drainQueue
     * stops replaying them.
     */
    var activeSession: PendingCommit? = null
    var appendHistory: PreviewSnapshot? = null
    var sessionConfig: SessionConfig? = null
    var connection: InputConnection? = null
    var candidateRequest: QueryTask? = null
    var active = false
    /**
     * Re-entry guard held for the whole of processPendingEdits; drainQueue returns at once while
     * it is set.
     */
    var isPredicting = false
    var pendingOffset: Int? = null
    /**
     * True while a queued action or an accepted callback runs, so that runOrQueue lets nested
     * calls run immediately instead of queuing them behind themselves.
     */
    var composingActive = false
    var inputCount = 0
    var lastInputTime = 0L
    var lastUpdateTime = 0L
    var cache: LearningSnapshot? = null
    var applyingRecord: LearningSnapshot? = null
    var savedSnapshot: LearningSnapshot? = null
    var activeSession2: CandidateProvider? = null
    var inputState: InputState? = null
    var pendingEngine: SessionEngine? = null

    var pendingJob: C2.l_2? = null

    var capsLocked = false
    var lastCommitTime = 0L
    var engine: SessionEngine? = null

    var inputStarted = false


    @JvmField var composingText: String? = null
    @JvmField var boundConnection: InputConnection? = null
    @JvmField var lastText: String? = null
    var cursorPosition: Int? = null
    var autoCommit = false

    var dictionaryLookup2: BridgeFunction? = null
    var batchDepth3 = 0

    var composingRegion: W2.h_2? = null
    var clearComposingText: PredictionEditor? = null
    var compositionDecoration: Candidate? = null
    var cachedResult2: Identity? = null

    var callbacks: CandidateSpace? = null

    var composingPrefix: String? = null

    var commitLength = 0
    var isEnabled = false
    var isFinished = false

    var autoCorrect = false
    var epoch = 0L
    /**
     * Equals epoch when the current query reported failure; flushComposition and
     * processPendingEdits then stop waiting for candidates.
     */
    var failedQueryEpoch: Long? = null

    var autoCommit2 = false

    /**
     * Incremented by flushComposition and reset; findCachedQuery rejects any snapshot taken under
     * an older value.
     */
    var revision = 0L
    var composingSpan: MvfContinuation? = null
    @JvmField var zhLayout = 0
    var cache2: PendingAppend? = null
    var zhFuzzyMask = 0
    var pendingJob2: Job? = null
    var zhTraditional = false


    var language: Language? = null
    var composingText2: String = ""
    var defaultText: String = ""
    var composingKey: String? = null

    @JvmField
    var currentRequest: CommitTrigger? = null

    @JvmField
    var shiftState: ShiftState? = null
    var digitMapping = false
    var composingWasEmpty = false
    var commitMode: CommitMode = CommitMode.NONE
    var suggestionList: List<Candidate> = emptyList()
    var afterCommitAction: (() -> Boolean)? = null
    var candidateFilter: (() -> Any?)? = null
    var controllerFactory: R2.e_2? = null
    var autoSpace = false
    var autoComplete = false
    var compositionStart = 0

    /** Identifies the current input connection session; bumped on every reset. */
    var connectionId = 0L

    /**
     * Reads up to 64 characters on each side of the cursor, and returns null if there is a
     * selection, if the selection moved between two extracted-text reads, or if the provider
     * switched connections meanwhile. The host flag is true when the absolute cursor offset equals
     * the length of the text read before it: with startOffset 0, selectionEnd 30 and 30 characters
     * before, it is true; with startOffset 100, selectionEnd 20 and 64 characters, 120 differs and
     * it is false.
     */
    fun buildContext(): Identity? {
        val provider = connectionProvider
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
        val before = inputConnection.getTextBeforeCursor(64, 0)?.toString() ?: return null
        val after = inputConnection.getTextAfterCursor(64, 0)?.toString()
        val selectedAfterRead = inputConnection.getSelectedText(0)?.toString()
        // Read the selection once more and drop the context if anything changed meanwhile.
        val confirmRequest = ExtractedTextRequest().apply { hintMaxChars = 256 }
        val confirmation = inputConnection.getExtractedText(confirmRequest, 0)
        // Compared by identity, so a new connection from the provider makes everything read above
        // worthless.
        if (provider.activeInputConnection() !== inputConnection) return null
        if (confirmation != null && confirmation.selectionStart != confirmation.selectionEnd) return null
        // The selected text must be empty on both reads and must not differ between them.
        if (selectedText != selectedAfterRead || !selectedAfterRead.isNullOrEmpty()) return null
        val second = confirmation?.let {
            Triple(it.startOffset, it.selectionStart, it.selectionEnd)
        }
        // If the extracted text was unavailable both times, both triples are null, the check
        // passes and selectionEnd stays null.
        if (first != second) return null
        val selectionEnd = confirmation?.let {
            val end = it.selectionStart
            if (it.startOffset >= 0 && end >= 0 && end == it.selectionEnd) {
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
     * Returns the preview snapshot only when keys, layout, fuzzy mask, traditional flag, revision
     * and input identity all match the current state. candidateFilter must be set, or the non-null
     * assertion throws.
     */
    fun findCachedQuery(keys: String): PreviewSnapshot? {
        val snapshot = appendHistory ?: return null
        if (snapshot.keys != keys || snapshot.layout != zhLayout || snapshot.fuzzyMask != zhFuzzyMask ||
            snapshot.traditional != zhTraditional ||
            snapshot.compositionGeneration != revision ||
            snapshot.inputIdentity != candidateFilter!!.invoke()
        ) {
            return null
        }
        return snapshot
    }

    fun setCurrentText(newEngine: SessionEngine?) {
        // An engine for another dictionary is ignored entirely; language must be set whenever
        // newEngine is non-null.
        if (newEngine != null && newEngine.dictName != language!!.dictName) return
        if (engine !== newEngine && (engine != null || activeSession2 != null || inputState != null)) {
            resetSession()
        }
        // Only the first Chinese engine to arrive after input started, with no session state yet,
        // may update learning data, and only if afterCommitAction agrees.
        if (
            engine == null && newEngine != null && language == Language.ZH && inputStarted &&
            !autoCommit && activeSession2 == null && inputState == null &&
            afterCommitAction!!.invoke()
        ) {
            val connection = boundConnection
            if (connection != null) {
                val inputIdentity = candidateFilter!!.invoke()
                if (inputIdentity != null) {
                    val dictionarySession = newEngine.sessionId
                    if (dictionarySession != null && inputIdentity == dictionarySession) {
                        // Carry the learning state over only to the pending commit of this exact composition.
                        activeSession?.takeIf {
                            it.session == connectionId &&
                                it.connection === connection &&
                                it.layout == zhLayout &&
                                it.keys == composingBuffer.toString()
                        }?.let { it.learning = updateCachedState(this, inputIdentity, newEngine, it.learning) }
                        // Queued actions belong to the captured connection, so their learning data
                        // is updated only while that connection is still the bound one.
                        if (this.connection === connection) {
                            for (request in history) {
                                request.learning = updateCachedState(this, inputIdentity, newEngine, request.learning)
                            }
                        }
                    }
                }
            }
        }
        engine = newEngine
        clearCachedCandidates()
    }

    /**
     * Returns true when the caller must not run the action itself, either because it was queued or
     * because it was discarded. If the controller is busy but the provider's connection changed,
     * the whole queue is dropped, this action included; when idle it returns false.
     */
    fun runOrQueue(action: () -> Unit): Boolean {
        if (composingActive) return false
        if (active || activeSession != null || !history.isEmpty()) {
            if (connectionProvider.activeInputConnection() !== connection) {
                dropQueuedActions()
                return true
            }
            history.addLast(QueuedAction(action, createStateKey()))
            return true
        }
        return false
    }

    /**
     * Wakes the task's waiter only for the current task with no failure and a strictly larger
     * attempt count: attempts 3 over a stored 2 sends, and a repeated 3 is ignored. trySend never
     * suspends.
     */
    fun notifyRequestReady(task: QueryTask, attempts: Int) {
        if (candidateRequest !== task || task.failure != null || attempts <= task.attempts) return
        task.attempts = attempts
        task.events.trySend(Unit)
    }

    /**
     * Replays queued actions in FIFO order, each with its own learning snapshot in cache. If an
     * action starts a new pending commit, the loop stops and leaves the rest queued.
     */
    fun drainQueue() {
        if (active || isPredicting || composingActive) return
        while (activeSession == null && history.isNotEmpty()) {
            if (connectionProvider.activeInputConnection() !== connection) {
                dropQueuedActions()
                return
            }
            val request = history.removeFirst()
            composingActive = true
            cache = request.learning
            try {
                request.action.invoke()
            } finally {
                cache = null
                composingActive = false
            }
        }
        // The captured connection is forgotten only once nothing is pending or queued.
        if (activeSession == null && history.isEmpty()) connection = null
    }

    fun flushComposition() {
        // This aliases composingBuffer, so the setLength(0) below clears the shared composition
        // text.
        val textBeforeFlush = composingBuffer
        // A composition that was already committed, or whose result has no candidates, is not queued.
        val reportedFailure = (failedQueryEpoch == epoch) || (
            cachedResult?.let {
            it.revision == epoch &&
                    it.keys == textBeforeFlush.toString() &&
                    it.candidates.isEmpty()
        } == true)
        // With a failure there is nothing to wait for: queued actions are discarded and the flush
        // proceeds at once instead of queuing itself.
        if (reportedFailure) dropQueuedActions()
        if (!reportedFailure && runOrQueue { flushComposition() }) {
            return
        }
        activeSession = null
        if (!hasInput()) return
        // Bumping revision invalidates any cached preview snapshot before the region is applied.
        revision++
        val generation = epoch
        val conversation = connectionId
        val inputConnection = connectionProvider.activeInputConnection()
        applyComposingRegion(inputConnection)
        // Applying the region may change the session; if the connection, connectionId or epoch
        // moved, the flush stops and leaves the composition untouched.
        if (!isCurrent(conversation, inputConnection) || generation != epoch) return
        textBeforeFlush.setLength(0)
        cachedResult = null
        resetCandidates()
        releaseResources()
        autoCommit2 = false
        commitMode = CommitMode.NONE
        autoCorrect = false
        clearSession()
        // Captured again because clearing the composing text is a second step after which the
        // session may have changed.
        val cleanupGeneration = epoch
        clearComposing(inputConnection)
        if (!isCurrent(conversation, inputConnection) || cleanupGeneration != epoch) return
        publishCandidates(emptyList(), CandidateMode.NONE)
        // Replays the actions that queued up while this flush was waiting.
        drainQueue()
    }

    fun notifyTextChange(editType: EditType, oldText: String, newText: String) {
        if (oldText == newText) return
        // Any edit other than an append invalidates the pending append state and cancels its job.
        if (editType != EditType.APPEND) {
            cache2 = null
            pendingJob2?.cancel(null)
            pendingJob2 = null
        }
        // The edit goes to the provider's queue if a session exists, otherwise to the input
        // state's edits; with neither, it is dropped.
        val provider = obtainSession()
        if (provider != null) {
            provider.queue.add(CompositionCallback(editType, oldText, newText))
        } else {
            inputState?.edits?.add(ChineseTailEdit(editType, oldText, newText))
        }
    }

    /**
     * Clears the batch buffer and the recorded text, cursor and suggestion fields; unlike reset,
     * it leaves composingBuffer, the queue and the connection identity alone.
     */
    fun resetState() {
        callbacks = null
        batchState.buffer.setLength(0)
        batchState.overflow = 0
        batchState.dirty = false
        composingPrefix = null
        commitLength = 0
        isEnabled = false
        commitMode = CommitMode.NONE
        defaultText = ""
        suggestionList = emptyList()
        resetCandidates()
        composingText = null
        lastText = null
        cursorPosition = null
        composingText2 = ""
        composingRegion = null
        clearComposingText = null
        cachedResult2 = null
        composingSpan = null
    }


    /**
     * Commits the pending selection once a candidate result for its exact composition is available,
     * then runs the queued actions.
     */
    fun processPendingEdits() {
        val textBuilder = composingBuffer
        // Returns early on re-entry, for example when a commit made below calls back into this
        // method.
        if (active || isPredicting) return
        isPredicting = true
        try {
            while (true) {
                val session = activeSession ?: break
                // A commit captured under another connectionId or connection no longer applies, so
                // it and the queue are dropped.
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
                // Text around the cursor differs from what the last commit left, so something else
                // edited the field; activeSession stays set and the batch state is cleared.
                if (session.editor?.let { it != observedText && observedText != null } == true) {
                    clearBatchState()
                    break
                }
                val alreadyApplied = failedQueryEpoch == epoch
                val accept = {
                    activeSession = null
                }
                if (alreadyApplied) {
                    accept()
                    break
                }
                // No matching result yet: the session stays pending until a later call finds one.
                val consumerState = cachedResult ?: break
                if (
                    consumerState.keys != session.keys ||
                    consumerState.layout != session.layout ||
                    consumerState.revision != epoch
                ) {
                    break
                }
                // A result computed by another engine is stale.
                if (consumerState.queryEngine !== engine) {
                    cachedResult = null
                    clearCachedCandidates()
                    break
                }

                val observedCursor = session.terminal

                // PINYIN commits the full pinyin reading; the other modes commit one candidate,
                // and modes other than FIRST skip calculation results and emojis.
                val succeeded = if (session.mode == FilterMode.PINYIN) {
                    val reading = consumerState.fullPinyin
                    if (reading == null) {
                        accept()
                        break
                    }
                    commitPinyin(reading, observedCursor)
                } else {
                    val chosen = (if (session.mode == FilterMode.FIRST) {
                        D2.m_2.v0(consumerState.candidates) as Candidate?
                    } else {
                        consumerState.candidates.firstOrNull {
                            !it.isCalculation && it.word !in consumerState.emojis
                        }
                    }) ?: break

                    // The learning record and trigger are visible to the commit only for its
                    // duration and are always restored, the trigger to TAP.
                    applyingRecord = session.learning
                    currentRequest = observedCursor
                    try {
                        commitWithDefaults(this, chosen)
                    } finally {
                        applyingRecord = null
                        currentRequest = CommitTrigger.TAP
                    }
                }
                // The commit may have replaced the session or changed the connection; either case
                // ends this loop.
                if (activeSession !== session) break
                if (!isCurrent(session.session, session.connection)) break
                if (!succeeded) {
                    accept()
                    // A failed commit still runs the accepted callback when it was triggered by
                    // Enter.
                    if (observedCursor == CommitTrigger.ENTER) {
                        session.accepted.invoke()
                    }
                    break
                }
                // Remembers the text after this commit, so the next pass can detect edits made
                // from outside.
                session.editor = readTextAround(session.connection)
                // In ALL mode keep committing while composed text remains.
                if (session.mode == FilterMode.ALL && textBuilder.isNotEmpty()) {
                    session.keys = textBuilder.toString()
                    continue
                }
                accept()
                val wasComposing = composingActive
                // Set so that actions issued by the callback run immediately through runOrQueue
                // instead of queuing.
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

    fun getSuggestions(input: String): List<Candidate> {
        // Returns nothing unless composingWasEmpty is set and input is non-empty; lookup results
        // get a score of 0.0, and a missing lookup gives an empty list.
        if (!composingWasEmpty || input.isEmpty()) return emptyList()
        val words = (D2.m_2.J0(dictionaryLookup2?.lookup(input).orEmpty(), 2) as Iterable<String>)
            .map { Candidate(it, 0.0) }
        return words
    }


    /**
     * Full teardown: bumping connectionId makes every pending commit and context captured earlier
     * fail its isCurrent check, and bumping revision invalidates the cached preview snapshot.
     */
    fun reset() {
        inputStarted = false
        active = false
        boundConnection = null
        connectionId++
        revision++
        dropQueuedActions()
        clearSession()
        composingBuffer.setLength(0)
        cachedResult = null
        resetCandidates()
        releaseResources()
        candidateCache2.clear()
        history2.clear()
        isFinished = false
        pendingJob = null
        autoCorrect = false
        autoCommit2 = false
        resetState()
        updateCandidates("", emptyList<Candidate>(), null)
        publishCandidates(emptyList(), CandidateMode.NONE)
    }

    /**
     * Returns the text added since composingText was recorded, but only with a collapsed cursor,
     * unchanged text after it, and text before it that ends with the recorded text plus the
     * addition. Example: composingText "ni", composingText2 "hao" and cursorPosition 10 need
     * textBefore "nihao" and newSelStart 15, and then give "hao".
     */
    fun getComposingSuffix(newSelStart: Int, newSelEnd: Int, textBefore: CharSequence?, textAfter: CharSequence?): String? {
        if (
            !hasInput() ||
            newSelStart < 0 ||
            newSelStart != newSelEnd ||
            textAfter?.toString() != lastText
        ) {
            return null
        }
        val before = composingText ?: return null
        val added = composingText2.takeIf { it.isNotEmpty() } ?: return null
        val candidate = before + added
        val observed = textBefore?.toString() ?: return null
        // Below 64 characters the text before the cursor should have been read whole, so it must
        // equal the candidate exactly.
        val observedSuffix = if (before.length < 64) {
            observed != candidate
        } else {
            Z2.m_2.c1(candidate.length, observed) != candidate
        }
        if (observedSuffix) return null
        val resultingCursor = cursorPosition
        // The cursor must sit exactly the added length past the recorded position.
        if (resultingCursor == null || newSelStart.toLong() != resultingCursor.toLong() + added.length) return null
        return added
    }

}
