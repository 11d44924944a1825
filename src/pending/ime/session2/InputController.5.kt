/*
 * Keeps the composing input, candidate queries, composing text and candidate history of one input
 * session in step with the current engine session, layout settings and editor connection. Queries,
 * snapshots and state stamps record the buffer, layout, auto-correct flag, fuzzy mask and session
 * they were built from, and isQueryCurrent, matchesState and currentSnapshot compare those against
 * the live fields before any result is reused. cancelPendingWork bumps generation and
 * updateComposingText records connectionId, so work started earlier is dropped once either value
 * moves. publishChinese maps the displayed rows to production sources and publishes them through
 * the engine while holding the handle lock.
 */
package ime.session2

import android.os.SystemClock
import android.view.inputmethod.InputConnection
import cn.alsano.ime.core.UserPhraseStore
import common.PathBuilder
import engine.Candidate
import engine.CandidateOrigin
import app.engine.session.CommitTrigger
import engine.EngineProduction
import engine.EngineSession
import engine.LiteralProduction
import app.engine.session.ModelChangedException
import app.engine.session.PageHandle
import engine.PhraseProduction
import engine.PublicationRequest
import app.engine.session.QueryTracker
import app.engine.session.SessionEngine
import engine.TaggedProduction
import ime.session.ImeController
import keyboard.LayoutState
import keyboard.PanelMode
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import script.ScriptConverter
import app.ime.Language
import settings.ScriptStyle
import settings.Toggle
import tasks.SuspendAction

/**
 * 输入控制器 - 处理输入逻辑
 *
 * 管理用户输入的拼音组合，调用候选引擎，处理选词和提交。
 */
class InputController(
    val controller: ImeController,
    val suspendAction: SuspendAction
) {
    var cachedResult: CandidateSnapshot? = null
    var composingEdit: ComposingEdit? = null
    var cachedCandidates: CandidatePublication? = null
    var activeQuery: QueryRequest? = null
    var suspended = false
    var requestedCount: Int? = null
    var historyEpoch = 0L
    var historySerial = 0L
    var historyKey: HistoryKey? = null
    var activePage: PageHandle? = null
    var restricted = false
    var retryCount = 0
    var pendingCommit = false
    var engineSnapshot: SessionEngine? = null
    var selectionChanged = false
    var sessionBinding: SessionBinding? = null
    var composingActive = false
    var cachedSession: EngineSession? = null
    var cachedConnection: InputConnection? = null
    var pendingRequest: Pair<Int, CompletableDeferred<CandidatePage>>? = null
    var lastKeyTime = 0L
    var layeredStore: UserPhraseStore? = null
    var layoutState: LayoutState? = null
    var restarting = false
    var lastCommitTime = 0L
    var session: EngineSession? = null
    var externalSourceEnabled = false
    var lastConnection: InputConnection? = null
    var selectionStart = 0
    var pendingKey: Int? = null
    var sessionBound = false
    var selectionEnd = 0
    var lastContext: ContextSnapshot? = null
    var nextOrdinal: String? = null
    var contextMode = false
    /**
     * Incremented only by cancelPendingWork; queries and composing updates started under an older
     * value are treated as stale.
     */
    var generation = 0L
    var pendingDeadline: Long? = null
    var spaceBeforeNext = false
    var fuzzyMask = 0L
    var pendingSpace: PendingSpace? = null
    var predictionJob: Job? = null
    var zhLayout = 0
    var delayedQuery: DelayedQuery? = null
    var keyboardLayout = 0
    var candidateJob: Job? = null
    var autoCorrect = false
    var language = Language.MVF
    lateinit var deviceDefaults: DeviceDefaults
    val composingBuffer = StringBuilder()
    var composingText = ""
    val commitStack = ArrayDeque<Any>()
    val history = ArrayList<Candidate>()
    lateinit var scriptStyle: ScriptStyle
    var historyEnabled = false
    var shiftActive = false
    var capsLocked = false
    lateinit var featureToggle: Toggle
    var autoNumbering = false
    var autoSpace = false
    var digitMapping = false
    val numberingTracker = NumberingTracker()
    var defaultText = ""
    lateinit var externalSourceAvailable: () -> Boolean
    lateinit var externalSource: () -> Any?
    lateinit var commitHandler: (String) -> Unit
    val pathBuilder = PathBuilder()
    val pendingSegments = ArrayList<Any>()
    var composingStart = -1
    var composingEnd = -1
    /**
     * Connection epoch; finishInput and updateComposingText capture it before calls that may swap
     * the connection and compare it again afterwards.
     */
    var connectionId = 0L

    /**
     * Returns null for a stale query and throws if the engine model changed or the query failed.
     * Otherwise it returns the cached page when it already holds count rows or has no more, for
     * example 12 rows with hasMore false for a count of 20. If not, it registers a waiter and
     * requests more rows.
     */
    suspend fun awaitCandidates(query: QueryRequest, count: Int): CandidatePage? {
        if (!isQueryCurrent(query, null)) {
            return null
        }
        query.result?.let {
            if (it.model.version != query.session.modelVersion()) {
                invalidateCandidates()
                throw ModelChangedException()
            }
        }
        query.error?.let { throw it }
        query.result?.let {
            val page = it.page
            if (count <= page.items.size || !page.hasMore) {
                return page
            }
        }
        val deferred = CompletableDeferred<CandidatePage>()
        val waiter = Pair(count, deferred)
        query.waiters.add(waiter)
        requestMore(query, count)
        try {
            return deferred.await()
        } finally {
            // Runs on normal return, failure and cancellation, so a cancelled caller never leaves
            // its waiter behind.
            query.waiters.remove(waiter)
        }
    }

    fun setRequestedCount(count: Int?) {
        // Null means no explicit count and triggers no request; zero or negative counts fail with
        // IllegalArgumentException.
        require(count == null || count > 0)
        if (count != requestedCount) {
            QueryTracker
        }
        requestedCount = count
        if (count != null) {
            activeQuery?.let { requestMore(it, count) }
        }
    }

    /**
     * Drops pending work, candidates and history, and resets the numbering tracker in every case;
     * with keepContext false it also clears commitStack and may derive the next list ordinal.
     */
    fun clearComposition(keepContext: Boolean, onCleared: (Boolean) -> Unit) {
        cancelPendingWork()
        history.clear()
        if (!keepContext) {
            commitStack.clear()
        }
        var ordinal: String? = null
        pendingRequest = null
        clearCandidates()
        contextMode = false
        defaultText = ""
        pendingSpace = null
        val tracker = numberingTracker
        if (!keepContext && autoNumbering && !restricted) {
            val text = tracker.text
            if (!tracker.suspended) {
                // Continue a numbered list: "3. " becomes "4. " unless the number is followed by more digits
                val match = NumberingTracker.NUMBERING_PATTERN.find(text, 0)
                if (match != null) {
                    // Index of the character just after the number, stepping back over a trailing
                    // space that the match consumed.
                    val next = match.range.last + 1 - (if (match.value.endsWith(" ")) 1 else 0)
                    if (!(next < text.length && text[next] in '0'..'9')) {
                        // toIntOrNull yields null for a number too long for Int, and then no
                        // ordinal is offered.
                        val number = match.groupValues[1].toIntOrNull()
                        if (number != null) {
                            // With group 1 "3", group 2 "." and a match ending in a space, the
                            // ordinal becomes "4. ".
                            ordinal = "${number + 1}${match.groupValues[2]}${if (match.value.endsWith(" ")) " " else ""}"
                        }
                    }
                }
            }
        }
        // The tracker is reset even when no ordinal was found, so the next list starts from empty
        // text.
        tracker.text.setLength(0)
        tracker.count = 0
        tracker.suspended = false
        nextOrdinal = ordinal
        invalidateCandidates()
        onCleared(keepContext)
    }

    /**
     * The cached result is reused only when the buffer, layout, case style, auto-correct, fuzzy
     * mask and session (compared by identity) all still match; any difference yields null.
     */
    fun currentSnapshot(): CandidateSnapshot? {
        val snapshot = cachedResult ?: return null
        if (snapshot.caseStyle == zhLayout &&
            composingBuffer.contentEquals(snapshot.key) &&
            snapshot.layout == keyboardLayout &&
            snapshot.autoCorrect == autoCorrect &&
            snapshot.fuzzyMask == fuzzyMask &&
            snapshot.session === session
        ) {
            return snapshot
        }
        return null
    }

    /**
     * Runs only while not suspended and with no composing edit in progress. It returns false if
     * the commit fails or the connection changed during the commit; otherwise it resets state and
     * publishes an empty NONE list.
     */
    fun finishInput(): Boolean {
        if (!suspended && composingEdit == null) {
            val epoch = connectionId
            // Both values are captured before committing, because the commit can swap the
            // connection.
            val connection = controller.currentInputConnection()
            if (!commitComposition(trigger = CommitTrigger.FINISH_INPUT)) {
                return false
            }
            if (!isConnectionCurrent(epoch, connection)) {
                return false
            }
            cancelPendingWork()
            history.clear()
            pendingRequest = null
            contextMode = false
            spaceBeforeNext = false
            resetInputState()
            publishCandidates(emptyList(), CandidateSourceType.NONE)
            return true
        }
        return false
    }

    /**
     * Chinese input keeps its composition out of the editor, except while the emoji search panel
     * is open.
     */
    fun usesComposingText(): Boolean =
        language != Language.ZH || controller.panelMode == PanelMode.EMOJI_SEARCH

    fun updateComposingText(text: String, connection: InputConnection?) {
        if (!usesComposingText()) {
            composingText = ""
            return
        }
        var composing = text
        // For MVF with spaceBeforeNext, "ab" is shown as " ab"; an empty composition gets no
        // space.
        if (language == Language.MVF && spaceBeforeNext && composing.isNotEmpty()) {
            composing = " $composing"
        }
        if (connection == null) {
            // Without a connection composingText keeps its old value.
            return
        }
        val epoch = connectionId
        val startGeneration = generation
        controller.lastComposingUpdate = SystemClock.uptimeMillis()
        // Every step re-checks that neither the connection nor the composition changed meanwhile
        if (isConnectionCurrent(epoch, connection) && startGeneration == generation) {
            syncSelection(connection)
            if (isConnectionCurrent(epoch, connection) && startGeneration == generation) {
                // An edit recorded for another epoch or connection is ignored.
                val edit = composingEdit?.takeIf { it.epoch == epoch && it.connection === connection }
                val around = if (edit != null) readTextAround(connection) else null
                // If the text around the cursor changed since the last update, the editor was
                // edited elsewhere, so input is restarted instead of overwriting.
                if (edit?.textAround != null && around != null && edit.textAround != around) {
                    restartInput()
                    return
                }
                val previous = composingText
                composingText = composing
                // A cursor position of 1 places the cursor right after the composing text.
                val accepted = connection.setComposingText(composing, 1)
                if (isConnectionCurrent(epoch, connection) && startGeneration == generation) {
                    if (!accepted) {
                        // A rejected update restores the previous text, so composingText mirrors
                        // what the editor accepted.
                        composingText = previous
                    }
                    if (accepted && edit != null && composingEdit === edit) {
                        // Stores the surrounding text as the baseline for the next comparison.
                        edit.textAround = readTextAround(connection)
                    }
                }
            }
        }
    }

    fun hasComposition(): Boolean = composingBuffer.isNotEmpty() || pendingSegments.isNotEmpty()

    /**
     * Tries the snapshot's reading with apostrophes removed ("ni'hao" becomes "nihao"), then the
     * rendered snapshot composition, then a lookup; non-Chinese or empty input gives null.
     */
    fun readingText(): String? {
        val input = composingBuffer.toString()
        var reading: String? = null
        if (language == Language.ZH && input.isNotEmpty()) {
            // With zhLayout 0 the raw input is the reading.
            if (zhLayout == 0) {
                return input
            }
            val snapshot = currentSnapshot()?.takeIf { it.key == input }
            if (snapshot != null) {
                snapshot.reading?.let { return it.replace("'", "") }
                renderChinese(snapshot.composition)?.let { return it }
            }
            val entry = lookupReading(input)
            if (entry != null) {
                reading = renderChinese(entry.composition)
            }
        }
        return reading
    }

    fun isFeatureEnabled(): Boolean {
        // Read before the switch, so deviceDefaults must be initialised even when the toggle is ON
        // or OFF.
        val defaultValue = deviceDefaults.defaultEnabled()
        return when (featureToggle) {
            Toggle.SYSTEM -> defaultValue
            Toggle.ON -> true
            Toggle.OFF -> false
        }
    }

    /**
     * Joins pending segments and the reading hint with a middle dot, as in "segments · hint";
     * returns just one of them when the other is empty, and "" outside Chinese composition.
     */
    fun compositionHint(): String {
        var hint = ""
        if (language == Language.ZH && hasComposition()) {
            val input = composingBuffer.toString()
            val entry = lookupReading(input)
            if (input.isNotEmpty()) {
                entry?.composition?.display()?.let { hint = it }
            }
            if (pendingSegments.isEmpty()) {
                return hint
            }
            val segments = pendingSegmentsText()
            return if (hint.isNotEmpty()) "$segments \u00b7 $hint" else segments
        }
        return ""
    }

    /**
     * Clears the delayed query and deadline and cancels both jobs; the generation bump makes
     * in-flight results fail isQueryCurrent.
     */
    fun cancelPendingWork() {
        delayedQuery = null
        candidateJob?.cancel()
        candidateJob = null
        generation += 1L
        pendingDeadline = null
        cancelPrediction()
        predictionJob?.cancel()
        predictionJob = null
    }

    /**
     * A null stamp always matches. A stamp whose fields match and that has no context matches too;
     * one with a context matches only in Chinese context mode with an empty buffer and a matching
     * current context.
     */
    fun matchesState(stamp: StateStamp?): Boolean {
        if (stamp == null) {
            return true
        }
        if (stamp.session === session &&
            stamp.fuzzyMask == fuzzyMask &&
            composingBuffer.contentEquals(stamp.input) &&
            stamp.caseStyle == zhLayout &&
            stamp.layout == keyboardLayout &&
            stamp.autoCorrect == autoCorrect
        ) {
            val context = stamp.context ?: return true
            if (language == Language.ZH && composingBuffer.isEmpty() && contextMode) {
                val current = currentContext()
                if (current != null && current.matches(context)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns true only for the active query of a context prediction: same generation and session,
     * Chinese, not restricted, empty buffer, context mode on and unchanged settings.
     */
    fun isQueryCurrent(query: QueryRequest, reason: String?): Boolean {
        // Each bit marks one reason why the query no longer matches the current state
        var flags = if (activeQuery !== query) 1 else 0
        if (query.generation != generation) flags = flags or 2
        if (query.session !== session) flags = flags or 4
        if (restricted) flags = flags or 8
        if (language != Language.ZH) flags = flags or 0x10
        if (composingBuffer.isNotEmpty()) flags = flags or 0x20
        if (!contextMode) flags = flags or 0x40
        if (query.caseStyle != zhLayout) flags = flags or 0x80
        if (query.layout != keyboardLayout) flags = flags or 0x100
        if (query.autoCorrect != autoCorrect) flags = flags or 0x200
        // The context is built only once every cheaper check has passed.
        val context = if (flags == 0) currentContext() else null
        // For example, a query from an older generation after a layout change gets flags 0x102; a
        // zero result still needs a matching current context.
        if (flags == 0 && (context == null || !context.matches(query.context))) {
            flags = flags or 0x400
        }
        val current = flags == 0
        // The bare QueryTracker reference below is evaluated only for a stale query with a reason.
        if (!current && reason != null) {
            QueryTracker
        }
        return current
    }

    /**
     * Queries the session with no input and a filter that accepts every result; returns an empty
     * list outside MVF, while restricted or without a session.
     */
    suspend fun loadMvfSuggestions(): List<Candidate> {
        if (language != Language.MVF || restricted) {
            return emptyList()
        }
        val results = session?.query(emptyList()) { true }
        return results ?: emptyList()
    }

    /**
     * False when no candidates are published.
     */
    fun canPin(candidate: Candidate): Boolean =
        cachedCandidates?.page?.canPin(candidate) == true

    /**
     * Only MVF output passes through the script converter; other languages are returned unchanged.
     */
    fun convertOutput(text: String): String {
        if (language != Language.MVF) {
            return text
        }
        return ScriptConverter.convert(scriptStyle, text)
    }

    fun canRemove(candidate: Candidate): Boolean =
        cachedCandidates?.page?.canRemove(candidate) == true

    /**
     * Closes the engine snapshot and drops cached bindings, but leaves session itself set.
     */
    fun releaseEngine() {
        pathBuilder.segments.clear()
        engineSnapshot?.close()
        engineSnapshot = null
        sessionBinding = null
        cachedSession = null
        cachedConnection = null
        sessionBound = false
        activePage = null
    }

    /**
     * History is cleared when the session identity, revision or connection epoch differs from the
     * last key; the first call keeps it. Returns a copy.
     */
    fun historySnapshot(): List<Candidate> {
        val key = currentHistoryKey()
        val previous = historyKey
        if (previous != null &&
            (previous.session !== key.session || previous.version != key.version || previous.epoch != key.epoch)
        ) {
            history.clear()
        }
        historyKey = key
        return history.toList()
    }

    /**
     * Needs a page whenever a session exists and returns candidates unchanged when no engine is
     * available. Each row gets one source, checked in this order: native engine row, phrase,
     * calculation, English, then literal. A row matching none of them throws.
     */
    fun publishChinese(
        page: PageHandle?,
        candidates: List<Candidate>,
        literals: List<String>,
        english: List<String>
    ): List<Candidate> {
        if (page == null) {
            if (session != null) {
                throw IllegalStateException("Chinese production analysis lost its native page")
            }
            return candidates
        }
        val sessionEngine = obtainSession() ?: return candidates
        val sources = candidates.map { candidate ->
            if (candidate.nativeSource != null) {
                EngineProduction(candidate)
            } else {
                val origin = candidate.origin
                val text = candidate.text
                if (origin is CandidateOrigin.Phrase) {
                    PhraseProduction(origin.code, candidate.weight, text)
                } else if (candidate.isCalculation) {
                    TaggedProduction("calculation", text)
                } else if (english.contains(text)) {
                    TaggedProduction("english", text)
                } else {
                    if (!literals.contains(text)) {
                        throw IllegalStateException("Chinese displayed row has no production source")
                    }
                    LiteralProduction(text)
                }
            }
        }
        // Parallel arrays indexed by candidate position; kind 0 marks an engine row, and unused
        // slots stay 0 or "".
        val kinds = IntArray(sources.size)
        val rows = IntArray(sources.size)
        val keys = Array(sources.size) { "" }
        val texts = Array(sources.size) { "" }
        val weights = IntArray(sources.size)
        sources.forEachIndexed { index, source ->
            when (source) {
                is EngineProduction -> {
                    val native = source.candidate.nativeSource
                        ?: throw IllegalStateException("A displayed Chinese engine row has no native source")
                    val owner = native.page
                    // A native row from another page is accepted only if this page contains it,
                    // checked under the owning page's lock.
                    if (owner !== page && !owner.guard.locked { page.containsRow(native) }) {
                        throw IllegalStateException("Displayed row differs from the native page being published")
                    }
                    rows[index] = native.row
                }
                is PhraseProduction -> {
                    kinds[index] = 1
                    keys[index] = source.code
                    texts[index] = source.text
                    weights[index] = source.weight
                }
                is LiteralProduction -> {
                    kinds[index] = 2
                    texts[index] = source.text
                }
                is TaggedProduction -> {
                    kinds[index] = 3
                    keys[index] = source.kind
                    texts[index] = source.text
                }
            }
        }
        val handle = sessionEngine.handle
        // Publishing under the handle lock after ensureOpen keeps the pointer valid for the whole
        // call.
        val result = synchronized(handle.lock) {
            handle.ensureOpen()
            val pointer = handle.pointer
            sessionEngine.publisher.publish(PublicationRequest(page, pointer, kinds, rows, keys, texts, weights))
        }
        // Each candidate is copied with the published row at its own index, so results keep the
        // input order.
        return candidates.mapIndexed { index, candidate ->
            candidate.copy(publication = result.guard.locked { it.rowAt(index) })
        }
    }

    /**
     * The external source is called only when there is no session, it is enabled and available,
     * and no session is bound; otherwise that slot is null.
     */
    fun currentHistoryKey(): HistoryKey {
        val current = session
        return HistoryKey(
            historyEnabled && !restricted,
            historyEpoch,
            current,
            current?.revision?.get(),
            connectionId,
            historySerial,
            if (session == null && externalSourceEnabled && !sessionBound && externalSourceAvailable()) {
                externalSource()
            } else {
                null
            }
        )
    }
}
