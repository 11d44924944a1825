/*
 * Runs the request loop of one prediction query. Each signal from query.requests loads a page of
 * query.requestedCount candidates through loadPredictionPage, with PredictionQueryCoroutine
 * fetching native predictions and merge joining them with the shown and extra candidates. An
 * accepted page is saved as query.pageState, published through the controller and used to complete
 * the waiters it satisfies. The loop ends when the query stops being current or the loader returns
 * null. A model change resets the session, other errors fail the waiters, and any waiter still
 * left at exit gets null.
 */
package ime.session2

import app.engine.session.Candidate
import app.engine.session.ChinesePrediction
import app.engine.session.ModelChangedException
import app.engine.session.SessionEngine
import app.ime.Language
import java.util.logging.Logger
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

/**
 * The loop of one prediction [query]: each time more predictions are asked for it loads a page of
 * that size, publishes it and completes the callers waiting for it.
 */
internal class PredictionLoopCoroutine(
    private val query: QueryTask,
    private val controller: InputController,
    private val engine: SessionEngine,
    private val identity: Identity,
    private val firstCandidates: List<String>,
    private val secondCandidates: List<Candidate>,
    private val thirdCandidates: List<Candidate>,
    private val callback: CandidateSourceType,
) {
    suspend fun run() {
        val waiters = query.waiters
        try {
            // The element is ignored; the size is reread from the query on each wake-up.
            for (ignored in query.requests) {
                if (!controller.isCurrentQuery(query)) break
                val requestedCount = query.requestedCount
                // A count of zero or less waits for the next signal without loading.
                if (requestedCount <= 0) continue
                val previous = query.pageState
                // A stored page from an older model generation cannot be extended, so the loop
                // goes straight to the reset handler.
                if (previous != null && previous.nativePrefix.modelGeneration != engine.version) throw ModelChangedException()
                query.loading = true
                val lastRevision = Ref.ObjectRef<Long?>()
                // Starts at the stored page's generation, or null on the first load, and the
                // fetcher advances it after each accepted prediction.
                lastRevision.element = query.pageState?.nativePrefix?.modelGeneration
                val currentState = query.pageState
                val queryPage = PredictionQueryCoroutine(identity, query, firstCandidates, lastRevision, controller, engine)
                // A null state ends the loop; the finally block then completes every waiter with
                // null.
                val state = loadPredictionPage(
                    currentState,
                    requestedCount,
                    { controller.isCurrentQuery(query) },
                    ::merge,
                    queryPage::invoke,
                ) ?: break
                val prediction = state.nativePrefix
                // Checked again because the query may have been replaced during the suspended
                // load.
                if (!controller.isCurrentQuery(query)) break
                val version = engine.version
                val revision = prediction.modelGeneration
                if (revision != version) throw ModelChangedException()
                query.pageState = state
                query.loading = false
                val page = state.page
                val candidates = page.candidates
                controller.publishCandidates(
                    candidates,
                    page.source,
                    page.emojiCandidates.map { it.word },
                    firstCandidates,
                    queryEngine = engine,
                    queryVersion = revision,
                    predictionQuery = ChinesePredictionQuery(
                        identity = identity,
                        desiredCount = requestedCount,
                        layout = query.layout,
                        fuzzyMask = query.fuzzyMask,
                        traditional = query.traditional,
                        context = firstCandidates,
                        expectedModelGeneration = revision,
                    ),
                    prediction = prediction,
                    hasMore = page.hasMore,
                    predictionPage = BarPage(identity, page.hasMore, false, candidates.size),
                    queryIdentity = page.queryIdentity,
                )
                // 需要的候选多于本页且还有下一页的等待者继续等待
                val completed = waiters.filter { (count, _) -> !(count > candidates.size && page.hasMore) }
                // With 10 candidates and more pages, a waiter for 15 keeps waiting and one for 8
                // completes; without more pages both complete.
                waiters.removeAll(completed.toSet())
                for ((_, deferred) in completed) deferred.complete(page)
            }
        } catch (error: ModelChangedException) {
            // 引擎版本已变化，丢弃本次结果。
            query.failure = error
            // Waiters are not failed here; the finally block completes them with null.
            if (controller.isCurrentQuery(query)) controller.resetSession()
        } catch (error: Exception) {
            // Cancellation propagates, though the finally block still completes waiters with null.
            if (error is CancellationException) throw error
            query.failure = error
            val failed = waiters.toList()
            waiters.clear()
            for ((_, deferred) in failed) deferred.completeExceptionally(error)
            // Only a still-current query is logged, by exception class name alone.
            if (controller.isCurrentQuery(query)) {
                Logger.getLogger(InputController::class.java.name)
                    .warning("中文联想查询失败: " + error.javaClass.simpleName)
            }
        } finally {
            query.loading = false
            val remaining = waiters.toList()
            waiters.clear()
            for ((_, deferred) in remaining) deferred.complete(null)
        }
    }

    /**
     * The candidates of a prediction: the shown ones first, then the predictions, with the extra
     * candidates put in after the first two. An empty list reports NONE so an empty page is never
     * attributed to the query's source.
     */
    private fun merge(result: ChinesePrediction): ExpandedCandidateResult {
        // The second list comes before the native candidates, so its order is kept at the top.
        val homophones = secondCandidates + result.candidates
        val split = InputController.mergeExtraCandidates(homophones, thirdCandidates)
        val combined = split.first
        val added = split.second
        val source = if (combined.isEmpty()) CandidateSourceType.NONE else callback
        // Ties the result to this engine, prediction generation and controller revision.
        val identity = CandidateQueryIdentity(
            engine, result.modelGeneration, controller.revision, "", query.layout, query.fuzzyMask,
            query.traditional, identity,
        )
        // The model generation is stored both as revision and inside identity. The added extra
        // candidates are the page's extra rows, and the default text is offered only with them.
        return ExpandedCandidateResult(
            combined, source, controller.revision, Language.ZH, combined.filter { it.word in added },
            if (added.isEmpty()) null else controller.defaultText, false, result.modelGeneration, false, identity,
        )
    }
}
