package ime.session2

import android.view.inputmethod.InputConnection
import app.engine.session.Candidate
import app.engine.session.ChineseAnalysis
import app.engine.session.LanguageType
import app.engine.session.ModelChangedException
import app.engine.session.SessionEngine
import app.ime.Language
import app.compose.ui.MergeResult
import cn.alsano.ime.engine.ZhInlineMix
import kotlinx.coroutines.isActive
import java.util.concurrent.CancellationException
import java.util.logging.Logger

/**
 * Runs one Chinese candidate request, with an optional first pass for long digit input, and
 * publishes only while the request is still current.
 */
internal class CandidateFetcher(
    private val cancelToken: TimestampedHolder?,
    private val repository: SessionEngine?,
    private val request: ChineseQuery,
    private val input: String,
    private val session: InputController,
    private val version: Long,
    private val generation: Long,
    private val token: Any?,
    private val mode: Int,
    private val timeout: Long,
    private val connection: InputConnection?,
) {
    companion object {
        private fun publishResults(
            session: InputController,
            input: String,
            request: ChineseQuery,
            generation: Long,
            token: Any?,
            version: Long,
            repository: SessionEngine?,
            mode: Int,
            cancelToken: TimestampedHolder?,
            timeout: Long,
            connection: InputConnection?,
            result: ChineseAnalysis,
            published: Boolean,
        ) {
            // Re-evaluated at each step because session state can move on between publishing
            // steps.
            fun current(): Boolean =
                isStillCurrent(
                    version,
                    input,
                    result,
                    repository,
                    session,
                    request,
                    generation,
                    token,
                    cancelToken,
                    timeout,
                    connection
                )
            if (!current()) return
            // The first pass only shows candidates that consume the whole input.
            val visibleCandidates =
                if (published) result.candidates.filter { it.consumed == input.length } else result.candidates
            // A first pass with no full-length candidates publishes nothing and leaves the display
            // to the regular pass.
            if (published && visibleCandidates.isEmpty()) return
            val base = session.mergeUserPhrases(input, visibleCandidates)
            val mixer = session.backgroundLayout
            val mixed = mixer?.buildPlan(
                ZhInlineMix.Request(
                    keys = input,
                    layout = request.layout,
                    words = base.map { it.word },
                    english = session.dirty,
                    emoji = session.composingWasEmpty
                )
            )
            val native = if (mixed == null) {
                MergeResult(
                    candidates = base,
                    english = emptyList(),
                    emojis = emptyList(),
                    previousWord = null
                )
            } else {
                // Removed indices refer to the base list; inserted rows then go in order at their
                // positions, each of which must lie within the list as it stands at that moment.
                val candidates = base.filterIndexedTo(ArrayList()) { index, _ -> index !in mixed.remove }
                val englishRows = mutableListOf<Candidate>()
                val tails = mutableListOf<Candidate>()
                for (row in mixed.rows) {
                    val candidate = Candidate(word = row.text, score = 0.0)
                    if (row.kind == LanguageType.ENGLISH) englishRows += candidate else tails += candidate
                    candidates.add(row.position, candidate)
                }
                // Inserted rows rejected by the filter are taken out again.
                val rejected = tails.filter { !session.inlineFilter.accepts(it.word) }
                // Identity comparison removes only the inserted rows, never an equal-looking base
                // candidate.
                candidates.removeAll { candidate -> rejected.any { it === candidate } }
                val kept = tails.filter { candidate -> rejected.none { it === candidate } }
                // previousWord is the word just before the first kept inserted row; null when that
                // row is first or none was kept (-1).
                val firstKept = candidates.indexOfFirst { candidate -> kept.any { it === candidate } }
                MergeResult(
                    candidates = candidates,
                    english = englishRows.map { it.word },
                    emojis = kept.map { it.word },
                    previousWord = if (firstKept > 0) candidates[firstKept - 1].word else null
                )
            }
            val page = result.nativePage
            val visible = session.publishCandidates(page, native.candidates, native.emojis, native.english)
            // Checked after publishing; it gates the history snapshot and the composing-text
            // update below.
            val displayed = InputController.matchesCachedState(
                session,
                version,
                request,
                input,
                repository,
                generation,
                token
            )
            val composition = result.composition
            if (displayed) {
                session.appendHistory = PreviewSnapshot(
                    keys = input,
                    layout = request.layout,
                    fuzzyMask = request.fuzzyMask,
                    traditional = request.traditional,
                    compositionGeneration = generation,
                    inputIdentity = token,
                    composition = composition
                )
            }
            // Accepts only lowercase ASCII letters and apostrophes with at least one letter:
            // "ni'hao" qualifies, "'" or "Ni" does not.
            val fullPinyin = result.candidates.firstOrNull { candidate ->
                val word = candidate.pinyin
                candidate.consumed == input.length &&
                        word != null && word.any { it in 'a'..'z' } && word.all { it in 'a'..'z' || it == '\'' }
            }?.pinyin
            val modelGeneration = result.modelGeneration
            // Without a repository no model generation is recorded.
            val queryEngine = if (repository == null) null else modelGeneration
            session.cachedResult = CandidateSnapshot(
                version,
                input,
                request.layout,
                visible,
                native.emojis,
                composition,
                request.fuzzyMask,
                request.traditional,
                generation,
                fullPinyin,
                repository,
                queryEngine
            )
            if (displayed) {
                session.updateComposingText(session.composingText() + composition.render(), session.host.cursorState())
                // Updating the composing text can leave this request stale, so candidates are not
                // shown for it afterwards.
                if (!current()) return
            }

            val action = if (visible.isEmpty()) CandidateSource.NONE else CandidateSource.COMPLETE
            session.updateCandidates(
                visible,
                nativeSource = action,
                emoticons = native.emojis,
                englishCandidates = native.english,
                previousWord = native.previousWord,
                snapshotQuery = request.context,
                snapshotRequest = request,
                snapshotRepository = repository,
                snapshotCandidates = result.candidates,
                snapshotComposition = composition,
                snapshotModelGeneration = modelGeneration,
                snapshotNativePage = result.nativePage
            )
            // Checked again because updateCandidates may itself have moved the session on.
            if (displayed && isStillCurrent(
                    version,
                    input,
                    result,
                    repository,
                    session,
                    request,
                    generation,
                    token,
                    cancelToken,
                    timeout,
                    connection
                )
            ) {
                // Syllables apply only on the regular pass and for a non-zero mode; on failure the
                // candidates are reset and pending edits stay unprocessed.
                if (!published && mode != 0) {
                    if (!session.applySyllables(input, result.syllables, result.nativePage)) {
                        session.cachedCandidates()
                        return
                    }
                    if (!isStillCurrent(
                            version,
                            input,
                            result,
                            repository,
                            session,
                            request,
                            generation,
                            token,
                            cancelToken,
                            timeout,
                            connection
                        )
                    ) return
                }
                session.processPendingEdits()
            }
        }

        /**
         * True while the request still matches the session, or the composing buffer has only grown past it
         * under the same settings; a changed model generation resets the candidates.
         */
        private fun isStillCurrent(
            version: Long,
            input: String,
            result: ChineseAnalysis,
            repository: SessionEngine?,
            session: InputController,
            request: ChineseQuery,
            generation: Long,
            token: Any?,
            cancelToken: TimestampedHolder?,
            timeout: Long,
            connection: InputConnection?
        ): Boolean {
            val requestIsCurrent = InputController.matchesCachedState(
                session,
                version,
                request,
                input,
                repository,
                generation,
                token
            )
            // The grown-buffer fallback needs a cancel token identical to session.cache2; without
            // one only an exact match counts.
            val live = if (requestIsCurrent) true else {
                val hold = cancelToken
                hold != null && session.cache2 === hold && session.isCurrent(timeout, connection) &&
                        !session.pendingFlush && !session.active && session.language == Language.ZH &&
                        session.composingBuffer.let { current ->
                            current.length > input.length && current.U0(input) &&
                                    session.pendingResult() == null && generation == session.revision &&
                                    token == session.candidateFilter() && repository === session.engine &&
                                    request.layout == session.caseStyle && request.fuzzyMask == session.composingEnd &&
                                    request.traditional == session.completionEnabled &&
                                    request.context == session.fetchCandidates()
                        }
            }
            if (!live) return false
            // Applies even when the request matches; a stale model generation resets the
            // candidates.
            if (repository != null && result.modelGeneration != repository.version) {
                session.cachedCandidates()
                return false
            }
            return true
        }
    }
    suspend fun fetch() {
        // Marked active on entry; nothing here clears it.
        cancelToken?.active = true
        try {
            // Long digit-only input on layout 1 gets a first pass before the regular lookup.
            if (repository != null && request.layout == 1 &&
                input.length >= 10 && input.all { it in '2'..'9' }
            ) {
                // Only this first pass enables snake matching.
                val result = repository.requestCandidates(
                    input = input,
                    layout = request.layout,
                    fuzzyMask = request.fuzzyMask,
                    context = request.context,
                    topK = request.topK,
                    traditional = request.traditional,
                    snakeEnabled = true
                )
                // A stale request after the first query skips both publishing and the regular
                // lookup.
                if (!InputController.matchesCachedState(
                        session,
                        version,
                        request,
                        input,
                        repository,
                        generation,
                        token
                    )
                ) return
                publishResults(
                    session,
                    input,
                    request,
                    generation,
                    token,
                    version,
                    repository,
                    mode,
                    cancelToken,
                    timeout,
                    connection,
                    result,
                    true
                )
                // Publishing the first pass can change the session, so the request is checked
                // again before the regular lookup.
                if (!InputController.matchesCachedState(
                        session,
                        version,
                        request,
                        input,
                        repository,
                        generation,
                        token
                    )
                ) return
            }
            val result = session.alternateCache.invoke(repository, request)
            // Runs before publishing; a failure here goes to the handler below like any query
            // failure.
            result.composition.validate(input)
            publishResults(
                session,
                input,
                request,
                generation,
                token,
                version,
                repository,
                mode,
                cancelToken,
                timeout,
                connection,
                result,
                false
            )
        } catch (failure: Exception) {
            // Failures for a request that is no longer current change no session state.
            if (InputController.matchesCachedState(
                    session,
                    version,
                    request,
                    input,
                    repository,
                    generation,
                    token
                )
            ) {
                // A model change only resets the candidates and leaves lastVersion untouched.
                if (failure is ModelChangedException) {
                    session.cachedCandidates()
                    return
                } else {
                    session.lastVersion = version
                    // Pending edits resume only while the scope is active; otherwise the session
                    // is reset.
                    if (session.scope.isActive) session.processPendingEdits()
                    else session.reset2()
                    // Cancellation is expected and not logged; other failures log only the
                    // exception class name.
                    if (failure !is CancellationException) {
                        Logger.getLogger(InputController::class.java.name)
                            .warning("中文候选查询失败: " + failure.javaClass.simpleName)
                    }
                }
            }
            // Cancellation is rethrown so coroutine cancellation propagates; all other exceptions
            // end here.
            if (failure is CancellationException) throw failure
        }
    }
}
