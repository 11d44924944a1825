/*
 * Tracks one editor field's composing state and engine session for the keyboard: it builds
 * prediction context, decides whether the editor connection and engine session can be reused, and
 * pages extra candidates. startInput resets almost all per-field state and advances
 * inputGeneration, connectionId and epoch. obtainSession and reuseConnection both compare a
 * recorded snapshot against live fields; that snapshot holds the engine, the connection, the batch
 * id, the engine revision, the composing range and the completion flag. closeSession drops the
 * session and clears that snapshot. predictionContext supplies the context for a new pending
 * session, and expandCandidates rechecks tryReuseResult after engine work so that stale pages are
 * discarded.
 */
package ime.session2

import android.view.inputmethod.InputConnection
import cn.alsano.ime.engine.NativeBridge
import app.engine.session.Candidate
import engine.EngineSession
import app.engine.session.ModelChangedException
import app.engine.session.SessionEngine
import app.ime.Language
import ime.session.ImeController
import util.list.SettingsStore
import suggest.SuggestionState
import java.util.Locale

class InputController(
    val scope: SettingsStore,
    val connectionProvider: ImeController,
    val composingBuffer: StringBuilder,
    val candidateCache2: ArrayDeque<String>,
    val history2: ArrayList<String>,
    val commitStack: ArrayList<PendingZhSegment>
) {
    var compositionSnapshot: CompositionSnapshot? = null
    var commitIntent: ChineseCommitIntent? = null
    var cachedCandidates: CandidatePublication? = null
    var boundConnection: InputConnection? = null
    var currentRequest: QueryTask? = null
    var commitPending = false
    var batchDepth2 = 0
    var batchId = 0L
    var epoch = 0L
    var candidatesSuspended = false
    var activeSession2: EngineSession? = null
    var pendingSession: PendingSession? = null
    /**
     * These snapshot fields are recorded when obtainSession creates a pending session, and both
     * obtainSession and reuseConnection compare them to the live values below.
     */
    var engineSnapshot: SessionEngine? = null
    var connectionSnapshot: InputConnection? = null
    var snapshotBatchId = 0L
    var snapshotEngineRevision = 0L
    var snapshotCursor = 0
    var snapshotComposingEnd = 0
    var snapshotCompletionEnabled = false
    var suggestionState: SuggestionState? = null
    var requestCounter = 0L
    var engine: SessionEngine? = null
    var connectionId = 0L
    var inputActive = false
    var composingText: String? = null
    var activeConnection: InputConnection? = null
    var pendingEdits = 0
    /**
     * closeSession sets this only while hasInput() is true, and once set it makes obtainSession
     * and reuseConnection return null.
     */
    var sessionInvalidated = false
    /**
     * When true, the next predictionContext call clears it and reseeds candidateCache2 from up to
     * 64 characters before the cursor.
     */
    var isFinished = false
    var ignoreInput = false
    /**
     * expandCandidates captures this at its start, so a later change marks its work as stale.
     */
    var candidateRevision = 0L
    var fullWidthSpace = false
    var inputGeneration = 0L
    var activeJob: c3.m0_2? = null
    var composingStart = 0
    var composingEnd = 0
    var pendingJob: c3.m0_2? = null
    var completionEnabled = false
    lateinit var language: Language
    lateinit var converter: LanguageHandler
    var secondaryMode = false

    /**
     * Returns at most the last three context tokens for ZH and the whole cache for other
     * languages, lowercased with the root locale when the language is case-insensitive.
     */
    fun predictionContext(): List<String> {
        if (isFinished) {
            isFinished = false
            candidateCache2.clear()
            val before = connectionProvider.currentConnection()?.getTextBeforeCursor(64, 0)
            if (!before.isNullOrEmpty()) {
                // MVF text goes through the native converter, and the raw text is used when that
                // converter returns null.
                val text = if (language == Language.MVF) {
                    NativeBridge.nativeMvfToUnicode(before.toString()) ?: before.toString()
                } else before.toString()
                for (token in converter.tokenize(text)) pushHistory(token)
            }
        }

        var result: List<String>
        if (language == Language.ZH) {
            result = candidateCache2.toList().takeLast(3)
            // For ZH the comparison text is the composing text while Chinese input holds input,
            // otherwise up to 64 characters before the cursor.
            val input = if (isChineseInput() && hasInput()) composingText
                        else connectionProvider.currentConnection()?.getTextBeforeCursor(64, 0)?.toString()
            if (input != null) {
                var count = result.size
                // This looks for the longest tail of the cached tokens whose concatenation ends
                // the input. For example, cached [a, b, c] against input "xbc" fails on "abc",
                // then matches "bc" and yields [b, c].
                while (true) {
                    if (count <= 0) {
                        // No tail of the stored context matches the text: rebuild the context from the text.
                        candidateCache2.clear()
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
        } else {
            result = candidateCache2.toList()
        }

        // Pending commit segments are appended after the matched context, using each segment's
        // tokens or else its normalized text. Empty strings are dropped and the result is trimmed
        // to three again.
        if (language == Language.ZH && commitStack.isNotEmpty()) {
            val tokens = commitStack.flatMap { it.tokens ?: listOf(converter.normalize(it.text)) }.filter { it.isNotEmpty() }
            result = result.plus(tokens).takeLast(3)
        }

        return if (language.caseInsensitive) result.map { it.lowercase(Locale.ROOT) } else result
    }

    /**
     * Returns the current editor only when input is active, no edits are pending, the selection is
     * collapsed at the editor's cursor, the engine matches or may be shared, and any open session
     * and commit intent still match live state. Every failed check returns null.
     */
    fun reuseConnection(candidateEngine: SessionEngine?, selectionStart: Int, selectionEnd: Int): InputConnection? {
        // A Chinese engine with the language's dictionary may share the session while none is open yet.
        val useStore = language == Language.ZH && hasInput() && engine == null && candidateEngine?.dictName == language.dictName &&
            activeSession2 == null && pendingSession == null && !sessionInvalidated
        // && binds tighter than ||, so a different engine is rejected only when the
        // shared-dictionary case in useStore does not apply.
        if (!inputActive || pendingEdits > 0 || engine !== candidateEngine && !useStore || selectionStart < 0 || selectionStart != selectionEnd) return null
        val connection = activeConnection ?: return null
        val editor = connectionProvider.currentConnection() ?: return null
        val cursor = getCursorPosition(editor)
        if (cursor == null || cursor != selectionStart) return null
        if (sessionInvalidated) return null
        // An open or pending session is only reusable while its snapshot still matches.
        if (activeSession2 == null && pendingSession == null ||
            engineSnapshot === candidateEngine && connectionSnapshot === connection && snapshotBatchId == batchId &&
            candidateEngine != null && snapshotEngineRevision == candidateEngine.stateCounter.get() &&
            snapshotCursor == composingStart && snapshotComposingEnd == composingEnd && snapshotCompletionEnabled == completionEnabled
        ) {
            // A recorded commit intent must name this connection id and connection object and
            // still see the same composing start and buffer text.
            commitIntent?.let { intent ->
                if (intent.sessionId != connectionId || intent.connection !== connection) return null
                if (intent.cursor != composingStart || intent.buffer != composingBuffer.toString()) return null
            }
            val bound = boundConnection
            // A bound connection, when one is set, must be the very same object as the active
            // connection.
            if (bound != null && bound !== connection) return null
            return editor
        }
        return null
    }

    /**
     * Returns the ZH engine session, opening it through a pending session when needed. It returns
     * null for other languages, with no engine or editor, after invalidation, or when the open
     * yields nothing.
     */
    fun obtainSession(): EngineSession? {
        if (language != Language.ZH) return null
        val engine1 = engine ?: return null
        val activeConnection1 = connectionProvider.currentConnection() ?: return null
        val storeEnabled = engineSnapshot === engine1 && connectionSnapshot === activeConnection1 && snapshotBatchId == batchId &&
            snapshotEngineRevision == engine1.stateCounter.get() && snapshotCursor == composingStart &&
            snapshotComposingEnd == composingEnd && snapshotCompletionEnabled == completionEnabled
        // A stale snapshot closes the session first, which can set sessionInvalidated and make the
        // next check return null.
        if ((activeSession2 != null || pendingSession != null) && !storeEnabled) {
            closeSession()
        }
        if (sessionInvalidated) return null

        if (activeSession2 == null) {
            // A pending session left by an earlier failed open is reused with its request id;
            // otherwise a new one takes the next request id and records the snapshot from live
            // state.
            val pending = pendingSession ?: PendingSession(
                connectionId,
                ++requestCounter,
                composingBuffer.toString(),
                predictionContext().toList(),
                snapshotCandidates().toList()
            ).also { created ->
                pendingSession = created
                engineSnapshot = engine1
                connectionSnapshot = activeConnection1
                snapshotBatchId = batchId
                snapshotEngineRevision = engine1.stateCounter.get()
                snapshotCursor = composingStart
                snapshotComposingEnd = composingEnd
                snapshotCompletionEnabled = completionEnabled
            }

            val sessionId = pending.connectionId
            val requestId = pending.requestId
            val initialKeys = pending.initialKeys
            // The open uses the snapshot values rather than the live fields, so the session agrees
            // with what storeEnabled later compares.
            val cursor = snapshotCursor
            val end = snapshotComposingEnd
            val completion = snapshotCompletionEnabled
            val context = pending.context
            val previous = pending.previous
            // No session is opened while the engine is still loading.
            val session = synchronized(engine1.lock) {
                val loadJob = engine1.loadJob
                if (loadJob != null && !loadJob.T()) {
                    null
                } else {
                    // The close callback reports back to the engine when the session closes.
                    engine1.core.openSession(sessionId, requestId, initialKeys, cursor, end, completion, context, previous) {
                        engine1.onSessionClosed()
                    }
                }
            } ?: return null

            // Learned entries held by the pending session are replayed as decoder tasks before the
            // session becomes active.
            for (entry in pending.learnedEntries) {
                val kind = entry.kind
                val text = entry.text
                val keys = entry.keys
                session.tasks.submit { decoder -> decoder.learn(kind, text, keys) }
            }
            activeSession2 = session
            // The pending session is cleared only after a successful open; when the open yields
            // null it stays for the next call.
            pendingSession = null
        }
        return activeSession2
    }

    fun closeSession() {
        // Clearing the engine and connection snapshot keeps storeEnabled false until a new pending
        // session records fresh values.
        epoch++
        activeSession2?.close()
        activeSession2 = null
        pendingSession = null
        engineSnapshot = null
        connectionSnapshot = null
        if (hasInput()) {
            sessionInvalidated = true
        }
    }

    /**
     * Returns more candidates for the cached publication. It returns an empty NONE result, tagged
     * with the starting revision and language, when candidates are suspended, nothing is
     * published, or the request has gone stale.
     */
    suspend fun expandCandidates(m1: Int, n1: Boolean): ExpandedCandidates {
        require(m1 > 0) { "Expanded candidate demand must be positive" }
        val revision = candidateRevision
        val c1 = language
        val composing = composingBuffer.toString()
        val self = ExpandedCandidates(emptyList(), CandidateSourceType.NONE, revision, c1, prefetch = n1)
        if (candidatesSuspended) return self
        // An in-flight query is answered through awaitPage, except for prefetch requests, which
        // get the empty result.
        currentRequest?.let { if (n1) return self; return awaitPage(it, m1) ?: self }

        // Wait for a running candidate job before reading its publication.
        (activeJob ?: pendingJob)?.n()
        val request = cachedCandidates ?: return self
        if (!tryReuseResult(request, this, revision, c1, composing)) return self
        val page = request.result
        val publishedEngine = request.engine
        // A calculated page is returned unchanged unless composing is empty, ignoreInput is set
        // and an engine was published.
        if (page.source == CandidateSourceType.CALCULATE && (composing.isNotEmpty() || !ignoreInput || publishedEngine == null)) {
            return page
        }
        // With empty composing, predictions run only when ignoreInput is set and the language is
        // not ZH.
        if (publishedEngine == null || composing.isEmpty() && !ignoreInput) return self
        if (composing.isEmpty() && c1 == Language.ZH) return self
        val context = request.context ?: return self

        if (composing.isNotEmpty()) {
            if (c1 == Language.ZH) {
                val composition = request.composition ?: return self
                try {
                    val seen = request.seen
                    val ranker = checkNotNull(request.ranker)
                    val isCurrent = { tryReuseResult(request, this, revision, c1, composing) }
                    val loadPage: suspend (Int) -> List<Candidate> = { count ->
                        publishedEngine.withDecoder(emptyList()) { decoder -> decoder.expand(composition, count, n1) }
                    }
                    // The expander's loader ranks each decoder page and returns an empty list once
                    // the request is stale; a null expansion falls back to the empty result.
                    val expanded = CandidateExpander.expand(page, seen, m1, n1, isCurrent) { count ->
                        if (isCurrent()) ranker.rank(loadPage(count)) else emptyList()
                    } ?: return self
                    val exactTexts = expanded.primaryCandidates.map { it.text }
                    val emojiTexts = expanded.secondaryCandidates.map { it.text }
                    // The primary and secondary lists are rebuilt from the published list, so they
                    // hold only texts that survived publication.
                    val publishable = publishCandidates(expanded.query, expanded.candidates, exactTexts, emojiTexts)
                    return expanded.copy(
                        candidates = publishable,
                        primaryCandidates = publishable.filter { it.text in exactTexts },
                        secondaryCandidates = publishable.filter { it.text in emojiTexts }
                    )
                } catch (e: ModelChangedException) {
                    // Only the request that is still current clears the pending state.
                    if (revision == candidateRevision) clearPending()
                    throw e
                }
            }

            // Keys are lowercased for case-insensitive languages so the lookup matches the
            // lowercased context from predictionContext.
            val keys = if (language.caseInsensitive) composing.lowercase(Locale.ROOT) else composing
            var found = publishedEngine.withDecoder(emptyList()) { decoder -> decoder.lookup(keys, context, m1) }
            // Inputs of two or more code points get a second lookup when the first finds nothing.
            if (found.isEmpty() && composing.codePointCount(0, composing.length) >= 2) {
                found = publishedEngine.withDecoder(emptyList()) { decoder -> decoder.lookupFuzzy(keys, context, m1) }
            }
            // The request is checked again after the lookups so a page is not returned for a
            // request that changed while the decoder ran.
            return if (tryReuseResult(request, this, revision, c1, composing)) {
                page.withCandidates(CandidateText.normalize(c1, composing, found))
            } else self
        }

        // An empty context skips the prediction call entirely.
        val predictions = if (context.isEmpty()) {
            emptyList()
        } else {
            publishedEngine.withDecoder(emptyList()) { decoder -> decoder.predict(context, m1) }
        }
        return if (tryReuseResult(request, this, revision, c1, composing)) page.withCandidates(predictions) else self
    }

    /**
     * Switching mode advances batchId, which alone makes the session snapshot stale, then clears
     * history2 and closes the session; setting the current mode again does nothing.
     */
    fun setSecondaryMode(enabled: Boolean) {
        if (secondaryMode == enabled) return
        secondaryMode = enabled
        batchId++
        history2.clear()
        closeSession()
    }

    /**
     * Resets per-field state for a new editor. Advancing the counters makes older requests,
     * intents and snapshots stop matching, and the given text seeds the history before an empty
     * candidate list is published.
     */
    fun startInput(language: Language, engine: SessionEngine?, sequence: CharSequence?) {
        // The composition is reset only outside a batch, because batchDepth2 above zero means a
        // batch is still open.
        if (batchDepth2 == 0) resetComposition()
        inputGeneration++
        connectionId++
        epoch++
        inputActive = true
        commitPending = false
        activeConnection = connectionProvider.currentConnection()
        this.language = language
        // The handler must be set for the new language before the seed text below is tokenized
        // with it.
        converter = LanguageHandler.forLanguage(language)
        this.engine = engine
        composingBuffer.setLength(0)
        compositionSnapshot = null
        commitInput()
        releaseResources()
        candidateCache2.clear()
        history2.clear()
        isFinished = false
        suggestionState = null
        ignoreInput = false
        fullWidthSpace = false
        resetState()
        // The incoming text is tokenized into history so that the first predictions have context.
        if (!sequence.isNullOrEmpty()) {
            for (token in converter.tokenize(sequence)) pushHistory(token)
        }
        updateCandidates(emptyList(), CandidateSourceType.NONE)
        clearPending()
    }
}
