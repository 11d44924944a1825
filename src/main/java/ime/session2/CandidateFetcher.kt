/*
 * Loads Chinese candidates for one composition request and publishes them into the InputController
 * only while that request still matches the session. fetch asks the session's candidateLoader and
 * validates the returned composition against the typed input. It then hands the result to
 * publishResults, which merges user phrases and inline rows, stores snapshots, updates the
 * composing text and publishes candidates. For a non-zero layout publishResults also applies
 * syllables before it processes pending edits. Between steps that can move the session on,
 * isStillCurrent is run again, and it clears cached candidates when the engine's model version no
 * longer matches the result.
 */
package ime.session2

import android.view.inputmethod.InputConnection
import app.engine.session.Candidate
import app.engine.session.ChineseAnalysis
import app.engine.session.LanguageType
import app.engine.session.ModelChangedException
import app.engine.session.SessionEngine
import app.ime.Language
import cn.alsano.ime.engine.ZhInlineMix
import kotlinx.coroutines.isActive
import java.util.concurrent.CancellationException
import java.util.logging.Logger

/**
 * Runs one Chinese candidate request and publishes only while the request is still current.
 * [version] is the session epoch and [generation] the composition revision the request was made
 * at; [connectionId] is the connection id it was made on.
 */
internal class CandidateFetcher(
    private val engine: SessionEngine?,
    private val request: ChineseQuery,
    private val input: String,
    private val session: InputController,
    private val version: Long,
    private val generation: Long,
    private val token: Any?,
    private val layout: Int,
    private val connectionId: Long,
    private val connection: InputConnection?,
) {
    /** The inline mix of one publication: the rows in display order and the added rows' texts. */
    private class MergeResult(
        val candidates: List<Candidate>,
        val english: List<String>,
        val emojis: List<String>,
        val previousWord: String?,
    )

    companion object {
        /**
         * Stale results are stopped by the first current() check before any session state is
         * written. After that the snapshots are stored, the composing text is updated and
         * candidates are published. The request is checked again after the composing-text update
         * and after publishing.
         */
        private fun publishResults(
            session: InputController,
            input: String,
            request: ChineseQuery,
            generation: Long,
            token: Any?,
            version: Long,
            engine: SessionEngine?,
            layout: Int,
            connectionId: Long,
            connection: InputConnection?,
            result: ChineseAnalysis,
        ) {
            // Local shorthand, so the same ten-argument check can be repeated after each step that
            // may change the session.
            fun current(): Boolean =
                isStillCurrent(
                    version,
                    input,
                    result,
                    engine,
                    session,
                    request,
                    generation,
                    token,
                    connectionId,
                    connection
                )
            if (!current()) return
            val visibleCandidates = result.candidates
            // User phrases are merged before the inline mix, so the mix's remove and row indexes
            // refer to this merged list, not to the engine's raw candidates.
            val base = session.mergeUserPhrases(input, visibleCandidates)
            val mixed = session.inlineMix(
                ZhInlineMix.Request(
                    keys = input,
                    layout = request.layout,
                    words = base.map { it.word },
                    english = session.mixedEnglish,
                    emoji = session.composingWasEmpty
                )
            )
            // A null mix means no inline rows: the merged list is shown unchanged, with no English
            // or emoji texts and no previous word.
            val native = if (mixed == null) {
                MergeResult(
                    candidates = base,
                    english = emptyList(),
                    emojis = emptyList(),
                    previousWord = null
                )
            } else {
                // Rows named in mixed.remove are dropped first, by their index in base. Each added
                // row is then inserted at its own index in the growing list, so later indexes
                // count earlier insertions. Example: base [A,B,C], remove {1}, rows at 0 and 2
                // gives [A,C], then [X,A,C], then [X,A,Y,C].
                val candidates = base.filterIndexedTo(ArrayList()) { index, _ -> index !in mixed.remove }
                val englishRows = mutableListOf<Candidate>()
                val tails = mutableListOf<Candidate>()
                for (row in mixed.rows) {
                    val candidate = Candidate(word = row.text, score = 0.0)
                    // Inserted rows all get score 0.0. English rows go to englishRows, and every
                    // other kind goes to tails, whose texts are published as the emoji list.
                    if (row.kind == LanguageType.ENGLISH) englishRows += candidate else tails += candidate
                    candidates.add(row.index, candidate)
                }
                // previousWord is the word just before the first inserted row that is not English;
                // null when that row is first or there is none (-1).
                val firstKept = candidates.indexOfFirst { candidate -> tails.any { it === candidate } }
                MergeResult(
                    candidates = candidates,
                    english = englishRows.map { it.word },
                    emojis = tails.map { it.word },
                    previousWord = if (firstKept > 0) candidates[firstKept - 1].word else null
                )
            }
            val visible = native.candidates
            // displayed repeats only the query check, without the connection or model checks. It
            // gates the preview snapshot, the composing-text update and the final syllable and
            // pending-edit step.
            val displayed = InputController.isQueryCurrent(
                session,
                version,
                request,
                input,
                engine,
                generation,
                token
            )
            val composition = result.composition
            if (displayed) {
                session.previewSnapshot = ZhPreviewSnapshot(
                    keys = input,
                    layout = request.layout,
                    fuzzyMask = request.fuzzyMask,
                    traditional = request.traditional,
                    compositionGeneration = generation,
                    inputIdentity = token,
                    composition = composition
                )
            }
            // fullPinyin is the pinyin of the first engine candidate that consumed the whole
            // input, contains at least one lowercase letter and holds only lowercase letters and
            // apostrophes. Example: for a six-key input, pinyin "ni'hao" with consumed 6
            // qualifies, while "NiHao" or consumed 4 does not.
            val fullPinyin = result.candidates.firstOrNull { candidate ->
                val word = candidate.pinyin
                candidate.consumed == input.length &&
                        word != null && word.any { it in 'a'..'z' } && word.all { it in 'a'..'z' || it == '\'' }
            }?.pinyin
            val modelGeneration = result.modelGeneration
            // Without an engine no model generation is recorded.
            val queryEngine = if (engine == null) null else modelGeneration
            // Unlike the preview snapshot, the candidate snapshot is written even when the request
            // is not displayed.
            session.candidateSnapshot = ZhCandidateSnapshot(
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
                engine,
                queryEngine
            )
            if (displayed) {
                // The composing text is the session's segment text followed by the rendered
                // composition, sent to the provider's active connection. The request is rechecked
                // before anything is published.
                session.updateComposingText(session.segmentText() + composition.render(), session.connectionProvider?.activeInputConnection())
                if (!current()) return
            }

            // Source type is NONE for an empty list and COMPLETE otherwise. The engine's unmerged
            // candidates, page, hasMore flag and model generation are passed along with the merged
            // rows.
            val action = if (visible.isEmpty()) CandidateSourceType.NONE else CandidateSourceType.COMPLETE
            session.publishCandidates(
                visible,
                action,
                native.emojis,
                query = request,
                queryEngine = engine,
                nativeCandidates = result.candidates,
                composition = composition,
                queryVersion = modelGeneration,
                page = result.nativePage,
                hasMore = result.hasMore,
                englishTexts = native.english,
            )
            // Checked again because publishing may itself have moved the session on.
            if (displayed && isStillCurrent(
                    version,
                    input,
                    result,
                    engine,
                    session,
                    request,
                    generation,
                    token,
                    connectionId,
                    connection
                )
            ) {
                // Syllables apply only for a non-zero layout (the nine-key strip); on failure the
                // candidates are reset and pending edits stay unprocessed.
                if (layout != 0) {
                    if (!session.applySyllables(input, result.syllables)) {
                        session.clearCachedCandidates()
                        return
                    }
                    if (!isStillCurrent(
                            version,
                            input,
                            result,
                            engine,
                            session,
                            request,
                            generation,
                            token,
                            connectionId,
                            connection
                        )
                    ) return
                }
                // Pending edits run only when the request is still current after publishing, and
                // also after syllables for a non-zero layout.
                session.processPendingEdits()
            }
        }

        /**
         * True while the request still matches the session; a changed model generation resets the
         * candidates.
         */
        private fun isStillCurrent(
            version: Long,
            input: String,
            result: ChineseAnalysis,
            engine: SessionEngine?,
            session: InputController,
            request: ChineseQuery,
            generation: Long,
            token: Any?,
            connectionId: Long,
            connection: InputConnection?
        ): Boolean {
            // A request is live only when the query still matches and the session still holds the
            // same connection id and InputConnection.
            val live = InputController.isQueryCurrent(
                session,
                version,
                request,
                input,
                engine,
                generation,
                token
            ) && session.isCurrent(connectionId, connection)
            if (!live) return false
            // Without an engine the model check is skipped. With one, a result from another model
            // version clears the cached candidates as a side effect, so a false return may already
            // have reset the list.
            if (engine != null && result.modelGeneration != engine.version) {
                session.clearCachedCandidates()
                return false
            }
            return true
        }
    }

    suspend fun fetch() {
        try {
            // With no engine, fetch returns at once without loading. The composition is validated
            // before publishing, so if validate throws, that failure is handled in the catch block
            // like a loader failure.
            val result = session.candidateLoader.invoke(engine ?: return, request)
            result.composition.validate(input)
            publishResults(
                session,
                input,
                request,
                generation,
                token,
                version,
                engine,
                layout,
                connectionId,
                connection,
                result,
            )
        } catch (failure: Exception) {
            // Failures are acted on only while the request is still current, and a stale failure
            // is otherwise ignored. Cancellation is rethrown in every case.
            if (InputController.isQueryCurrent(
                    session,
                    version,
                    request,
                    input,
                    engine,
                    generation,
                    token
                )
            ) {
                // A model change only resets the candidates and leaves failedQueryEpoch untouched.
                if (failure is ModelChangedException) {
                    session.clearCachedCandidates()
                    return
                } else if (failure !is CancellationException) {
                    // After failedQueryEpoch is recorded, pending edits are processed while the
                    // session scope is active; otherwise queued actions are dropped.
                    session.failedQueryEpoch = version
                    if (session.scope.isActive) session.processPendingEdits()
                    else session.dropQueuedActions()
                    // Other failures log only the exception class name.
                    Logger.getLogger(InputController::class.java.name)
                        .warning("中文候选查询失败: " + failure.javaClass.simpleName)
                }
            }
            // Rethrowing keeps coroutine cancellation propagating to the caller after any handling
            // above.
            if (failure is CancellationException) throw failure
        }
    }
}
