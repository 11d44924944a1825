/*
 * Holds the state of one input session and turns the composing buffer into candidate lists for the
 * keyboard service. updateCandidates drives each refresh: it bumps requestId as a generation
 * counter, cancels outstanding jobs, then publishes empty, calculated or predicted candidates
 * directly or launches a coroutine for conversion, prediction or word completion.
 * publishCandidates is the single place that stores candidates, builds the CandidateBatch and
 * CandidateState and calls service.showCandidates. replaceConnection rebinds every stored
 * InputConnection when the editor connection changes. beginCommit captures a PendingCommit before
 * running it, and commitSegments flushes Chinese committed segments.
 */
package ime.session2

import G1.k_2
import K.V0_2
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import app.engine.session.Candidate
import ime.engine.CandidateMetadata
import app.engine.session.CommitTrigger
import ime.engine.Composer
import ime.engine.LanguageEngine
import app.engine.session.PageHandle
import app.ime.Language
import ime.service.KeyboardService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Composition state of the input session and the routines that refresh, publish and commit
// candidates for the current input.
class InputController(
    val scope: CoroutineScope,
    val service: KeyboardService,
    val defaultSource: k_2,
    val currentSource: k_2,
    val viewState: V0_2,
) {
    /**
     * Set when the composing input evaluates to an expression result; publishCandidates clears it
     * for every source other than CALCULATE.
     */
    var calculation: AsrConfig? = null
    var candidateSnapshot: CandidateSnapshot? = null
    var pendingCommit: PendingCommit? = null
    var conversionState: ConversionState? = null
    var candidateState: CandidateState? = null
    var commitConnection: InputConnection? = null
    var queryState: QueryState? = null
    /**
     * While true, updateCandidates returns at once; replaceConnection clears it.
     */
    var updatesPaused = false
    var lastEventTime: Long = 0L
    var learningSnapshot: LearningSnapshot? = null
    var savedLearningSnapshot: LearningSnapshot? = null
    var suggestionsDisabled = false
    var pendingCount = 0
    var previousEngine: LanguageEngine? = null
    var trackedConnection: InputConnection? = null
    var candidatePair: Pair<List<Candidate>, List<String>>? = null
    var composingActive = false
    var lastCommitTime: Long = 0L
    var engine: LanguageEngine? = null
    var spaceInserted = false
    var activeConnection: InputConnection? = null
    var savedText: String? = null
    var savedSelection: Int? = null
    var batchEditActive = false
    var editorContext: PredictionEditor? = null
    var committedCandidate: Candidate? = null
    var identity: Identity? = null
    var predictNextWord = false
    /**
     * Generation counter that updateCandidates increments on each refresh; steps compare against
     * it and stop once a newer refresh has started.
     */
    var requestId: Long = 0L
    var pendingRequestTime: Long? = null
    var restarting = false
    var engineVersion: Long = 0L
    var modeState: ModeState? = null
    var predictionJob: Job? = null
    var inputMode = 0
    /**
     * Single-letter Chinese query whose background job may outlive later keystrokes; it is marked
     * completed when its job ends, if it is still the current prefix query.
     */
    var prefixQuery: PrefixQuery? = null
    var layoutType = 0
    var prefixJob: Job? = null
    var fuzzyPinyin = false
    var language: Language? = null
    var listener: SessionListener? = null
    /**
     * Empty here means no composing input, and several branches in updateCandidates and
     * publishCandidates switch on that.
     */
    val composingBuffer: StringBuilder = StringBuilder()
    var lastText: String? = null
    val recentWords: ArrayList<String> = ArrayList()
    var candidates: List<Candidate>? = null
    var commitTrigger: CommitTrigger? = null
    var learningEnabled = false
    var autoCommitEnabled = false
    var shiftLocked = false
    var selectionChanged = false
    var fullscreen = false
    lateinit var charMode: S_2
    var previousWord: String? = null
    var contextWords: List<String>? = null
    var dictionaryLoaded = false
    var lastUpdateTime: Long = 0L
    lateinit var canConvert: () -> Boolean
    lateinit var tokenProvider: () -> Any?
    lateinit var composerFactory: (LanguageEngine?, ChineseQuery) -> Composer
    var pendingLabel: String? = null
    val committedSegments: ArrayList<String> = ArrayList()
    var selectionStart = 0
    var selectionEnd = 0
    var sessionId: Long = 0L

    /**
     * Stores the list, derives primary and secondary subsets and a selected text, builds a query
     * identity when enough query data is given, and records everything in candidateState before
     * showing the candidates.
     */
    fun publishCandidates(
        candidates: List<Candidate>,
        source: CandidateSourceType,
        primaryWords: List<String> = emptyList(),
        secondaryWords: List<String> = emptyList(),
        selectedText: String? = null,
        resetCommitted: Boolean = true,
        extraCandidates: List<Any?>? = null,
        query: ChineseQuery? = null,
        queryEngine: LanguageEngine? = engine,
        relatedTexts: List<Any?> = emptyList(),
        composer: Composer? = null,
        queryVersion: Long? = null,
        queryContext: QueryContext? = null,
        metadata: CandidateMetadata? = null,
        exact: Boolean = false,
        page: PageHandle? = null,
    ) {
        if (source != CandidateSourceType.CALCULATE) {
            calculation = null
        }
        val buffer = composingBuffer
        // A remembered committed candidate survives only when the caller passes resetCommitted =
        // false and nothing is being composed.
        if (resetCommitted || buffer.isNotEmpty()) {
            committedCandidate = null
        }
        val allCandidates = candidates.toList()
        this.candidates = allCandidates
        contextWords = primaryWords.toList()
        val request = requestId
        val currentLanguage = language
        // Primary candidates are those whose text appears in primaryWords, excluding synthetic
        // ones and ones with a non-null origin; the secondary list at the later filter uses the
        // same rule with secondaryWords.
        val primary = allCandidates.filter { it.text in primaryWords && it.origin == null && !it.isSynthetic }
        var selected = selectedText
        // Selection rule: with no primary words nothing is selected; with an empty buffer
        // previousWord is selected; otherwise an explicit selectedText wins, falling back to the
        // first non-synthetic candidate's text.
        if (primaryWords.isNotEmpty()) {
            if (buffer.isEmpty()) {
                selected = previousWord
            } else if (selected == null) {
                selected = allCandidates.firstOrNull { !it.isSynthetic }?.text
            }
        } else {
            selected = null
        }
        val version = if (queryEngine == null) null else queryVersion
        // An identity is built only with an engine, a version, and a query or a queryContext;
        // query fields take precedence, so the !! is reached only when queryContext is the one
        // present.
        val queryIdentity = if (queryEngine != null && queryVersion != null && (query != null || queryContext != null)) {
            val text = if (query != null) query.text else buffer.toString()
            val mode = if (query != null) query.inputMode else queryContext!!.inputMode
            val layout = if (query != null) query.layoutType else queryContext!!.layoutType
            val fuzzy = if (query != null) query.fuzzyPinyin else queryContext!!.fuzzyPinyin
            CandidateQueryIdentity(queryEngine, queryVersion, engineVersion, text, mode, layout, fuzzy, queryContext?.identity)
        } else {
            null
        }
        val secondary = allCandidates.filter { it.text in secondaryWords && it.origin == null && !it.isSynthetic }
        val batch = CandidateBatch(
            allCandidates, source, request, currentLanguage, primary, selected, exact, version,
            queryIdentity = queryIdentity, page = page, secondaryCandidates = secondary,
        )
        // Recorded text prefers the query's text, so it can differ from the live buffer.
        val text = if (query != null) query.text else buffer.toString()
        val extras = extraCandidates?.toList()
        val related = relatedTexts.toList()
        candidateState = CandidateState(
            batch, text, resetCommitted, queryEngine, extras, query, related, composer, engineVersion, queryContext,
            metadata,
        )
        service.showCandidates(allCandidates, source)
        // With nothing composing, extra candidates are still requested for empty text.
        if (buffer.isEmpty()) {
            requestExtraCandidates("", emptyList(), null)
        }
    }

    /**
     * check throws IllegalStateException unless the language is Chinese, the buffer is empty and
     * segments are waiting; a missing connection returns false without composing being finished.
     */
    fun commitSegments(trigger: CommitTrigger): Boolean {
        check(language == Language.ZH && composingBuffer.isEmpty() && committedSegments.isNotEmpty())
        val connection = service.currentConnection() ?: return false
        finishComposing(connection)
        return commit(connection, null, trigger)
    }

    /**
     * Each stored reference is redirected only under its own condition, so references that never
     * pointed at the old connection stay untouched.
     */
    fun replaceConnection(newConnection: InputConnection) {
        val oldConnection = activeConnection
        pendingCommit?.let {
            it.connection = newConnection
            it.editorContext = readEditorContext(newConnection)
        }
        // Replaced only when a commit connection is already recorded; null stays null.
        if (commitConnection != null) {
            commitConnection = newConnection
        }
        if (trackedConnection === oldConnection) {
            trackedConnection = newConnection
        }
        // An identity tied to a different connection is dropped to null rather than kept, and a
        // matching one is rebuilt around the new connection.
        identity = identity?.takeIf { it.connection === oldConnection }?.let {
            Identity(newConnection, it.sequence, it.kind, it.text, it.expiry, it.isFinal)
        }
        activeConnection = newConnection
        updatesPaused = false
    }

    /**
     * Predictions come from the first non-synthetic candidate's text; empty when there is none.
     */
    fun nextWordPredictions(candidates: List<Candidate>): List<Candidate> {
        val first = candidates.firstOrNull { !it.isSynthetic }
        return first?.let { predictionsFor(it.text) } ?: emptyList()
    }

    /**
     * Without a current connection nothing is recorded and onDone is never passed on; otherwise
     * the editor context, mode, buffer text and learning snapshot are captured at this moment,
     * falling back to a fresh snapshot when none is saved.
     */
    fun beginCommit(action: CommitAction, trigger: CommitTrigger, onDone: () -> Unit) {
        val connection = service.currentConnection() ?: return
        commitConnection = connection
        val session = sessionId
        val context = readEditorContext(connection)
        val mode = inputMode
        val text = composingBuffer.toString()
        val snapshot = learningSnapshot ?: currentLearningSnapshot()
        pendingCommit = PendingCommit(session, connection, context, mode, text, action, trigger, snapshot, onDone)
        runPendingCommit()
    }

    /**
     * Every path starts a new generation first, so results from launched jobs or earlier calls can
     * be recognised as stale.
     */
    fun updateCandidates() {
        if (updatesPaused) {
            return
        }
        val request = requestId + 1L
        requestId = request
        pendingRequestTime = null
        // Pending work and the prediction job are cancelled before any new candidates are
        // produced.
        cancelPending()
        predictionJob?.cancel()
        predictionJob = null
        val text = composingBuffer.toString()
        val prefix = prefixQuery
        if (prefix != null) {
            // A finished single-letter query stays while the typed text extends it.
            val keep = prefix.completed && language == Language.ZH && !suggestionsDisabled &&
                prefix.engineVersion == engineVersion && prefix.engine === engine &&
                text.startsWith(prefix.text) && text != prefix.text
            if (!keep) {
                prefixQuery = null
                prefixJob?.cancel()
                prefixJob = null
            }
        }
        // Conversion state is meaningful only for non-empty Chinese input with suggestions on.
        if (language != Language.ZH || text.isEmpty() || suggestionsDisabled) {
            conversionState = null
        }
        // With Chinese segments committed but nothing typed, the segments are shown as composing
        // text; that call may trigger a nested refresh, which the requestId comparison detects.
        if (language == Language.ZH && text.isEmpty() && committedSegments.isNotEmpty()) {
            setComposingText(committedPrefix(), service.currentConnection())
            if (request != requestId) {
                return
            }
        }
        if (suggestionsDisabled) {
            candidateSnapshot = null
            publishCandidates(emptyList(), CandidateSourceType.NONE)
            return
        }
        // A calculated value becomes one synthetic candidate, e.g. a result "4" shows as text "4"
        // with label "= 4".
        val result = evaluateExpression()
        if (result != null) {
            calculation = result
            val value = result.result
            val results = listOf(Candidate(value, 1.0, isSynthetic = true, label = "= $value"))
            val currentEngine = engine
            // When next-word prediction follows, resetCommitted is false so the committed
            // candidate is kept for it.
            val predictAfter = text.isEmpty() && predictNextWord && currentEngine != null
            val source = CandidateSourceType.CALCULATE
            publishCandidates(results, source, resetCommitted = !predictAfter)
            if (predictAfter && currentEngine != null) {
                if (language == Language.ZH) {
                    predictChinese(request, currentEngine, candidates = results, source = source)
                    return
                }
                predictionJob = scope.launch { predictAfterCalculation(currentEngine, request, results) }
            }
            return
        }
        // Next-word predictions from previousWord apply only when nothing is being composed.
        val predictions = if (text.isEmpty()) predictionsFor(previousWord) else emptyList()
        if (language == Language.ZH && text.isNotEmpty()) {
            if (!canConvert()) {
                publishCandidates(emptyList(), CandidateSourceType.NONE, resetCommitted = false)
            } else {
                val mode = inputMode
                // Mode 0 uses limit 0 and pages of 20; every other mode is unlimited with pages of
                // 8.
                val limit = if (mode == 0) 0 else Int.MAX_VALUE
                val pageSize = if (mode == 0) 20 else 8
                val layout = layoutType
                val history = composingHistory()
                val fuzzy = fuzzyPinyin
                val query = ChineseQuery(text, mode, layout, history, pageSize, fuzzy, limit, false, null)
                val currentEngine = engine
                val version = engineVersion
                val token = tokenProvider()
                val session = sessionId
                val connection = service.currentConnection()
                val composer = composerFactory(currentEngine, query)
                composer.feed(text)
                // The currency check is repeated after setComposingText, snapshotting and the
                // extra-candidate request, since each can start a newer refresh.
                if (isRequestCurrent(request, query, text, currentEngine, version, token)) {
                    conversionState = ConversionState(text, mode, layout, fuzzy, version, token, composer)
                    // Composing text is the committed prefix followed by the composer's current
                    // output.
                    setComposingText(committedPrefix() + composer.output(), service.currentConnection())
                    if (isRequestCurrent(request, query, text, currentEngine, version, token)) {
                        val snapshot = snapshotCandidates()
                        candidateSnapshot = snapshot
                        // Without a snapshot the list is cleared but the committed candidate is
                        // kept; with one, the service refreshes from it.
                        if (snapshot == null) {
                            publishCandidates(emptyList(), CandidateSourceType.NONE, resetCommitted = false)
                        } else {
                            service.refreshCandidates()
                        }
                        if (isRequestCurrent(request, query, text, currentEngine, version, token)) {
                            if (snapshot == null) {
                                requestExtraCandidates(text, emptyList(), null)
                                if (!isRequestCurrent(request, query, text, currentEngine, version, token)) {
                                    return
                                }
                            }
                            publishState()
                            // Background conversion runs only with an engine or when the current
                            // source differs from the default one.
                            if (currentEngine != null || currentSource !== defaultSource) {
                                // A new prefix query starts only for one typed character with no
                                // snapshot and no existing prefix query; typing "z" then "zh"
                                // keeps that query alive once its job has completed, because "zh"
                                // extends "z".
                                val newPrefix = if (prefixQuery == null && snapshot == null && text.length == 1) {
                                    PrefixQuery(text, version, currentEngine)
                                } else {
                                    null
                                }
                                if (newPrefix != null) {
                                    prefixQuery = newPrefix
                                }
                                val job = scope.launch {
                                    convert(newPrefix, currentEngine, query, text, request, version, token, limit, session,
                                        connection)
                                }
                                // Prefix jobs and ordinary conversion jobs are tracked separately
                                // so that each can be cancelled under its own rule.
                                if (newPrefix == null) {
                                    predictionJob = job
                                } else {
                                    prefixJob = job
                                    job.invokeOnCompletion {
                                        if (prefixQuery === newPrefix) {
                                            newPrefix.completed = true
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return
        }
        val currentEngine = engine
        // Without an engine, completions and predictions are computed synchronously and published
        // as PREDICT, or NONE when the shown list is empty.
        if (currentEngine == null) {
            val completions = completionsFor(text, emptyList())
            val (shown, context) = splitCandidates(
                completions,
                if (text.isNotEmpty()) nextWordPredictions(completions) else predictions,
            )
            publishCandidates(shown, if (shown.isEmpty()) CandidateSourceType.NONE else CandidateSourceType.PREDICT, context)
            if (text.isNotEmpty()) {
                requestExtraCandidates(text, emptyList(), null)
            }
            return
        }
        if (text.isEmpty()) {
            // With next-word prediction off, only previousWord predictions are shown and no job is
            // launched.
            if (!predictNextWord) {
                val (shown, context) = splitCandidates(emptyList(), predictions)
                publishCandidates(shown, if (shown.isEmpty()) CandidateSourceType.NONE else CandidateSourceType.PREDICT, context)
                return
            }
            if (language == Language.ZH) {
                predictChinese(request, currentEngine, predictions = predictions)
                return
            }
            val committed = committedCandidate
            val (shown, context) = splitCandidates(if (committed != null) listOf(committed) else emptyList(), predictions)
            publishCandidates(
                shown, if (shown.isEmpty()) CandidateSourceType.NONE else CandidateSourceType.PREDICT, context,
                resetCommitted = false,
            )
            // The editor context is captured only for a collapsed selection, taking up to 64
            // characters on each side and the absolute cursor offset startOffset + selectionEnd.
            val connection = service.currentConnection()
            val extracted = if (connection != null) {
                val textRequest = ExtractedTextRequest()
                textRequest.hintMaxChars = 256
                connection.getExtractedText(textRequest, 0)
            } else {
                null
            }
            editorContext = if (connection != null && extracted != null && extracted.selectionStart == extracted.selectionEnd) {
                val before = connection.getTextBeforeCursor(64, 0)?.toString() ?: ""
                val after = connection.getTextAfterCursor(64, 0)?.toString() ?: ""
                PredictionEditor(before, extracted.startOffset + extracted.selectionEnd, after)
            } else {
                null
            }
            predictionJob = scope.launch { predictNextWords(currentEngine, request, predictions) }
            return
        }
        // Non-empty input with an engine and no calculation is completed in a coroutine tracked as
        // predictionJob.
        predictionJob = scope.launch { completeWord(text, currentEngine, request) }
    }

    fun shouldAutoCommit(character: Char?): Boolean {
        var result = false
        if (autoCommitEnabled && character != null) {
            when (charMode.ordinal) {
                0 -> {}
                1 -> result = isWordCharacter(character)
                2 -> if (Character.isLetterOrDigit(character) && character < '\u0080') {
                    result = true
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
        return result
    }
}
