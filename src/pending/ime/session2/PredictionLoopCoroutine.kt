package ime.session2

import app.engine.session.ModelChangedException
import app.engine.session.SessionEngine
import java.util.logging.Logger
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

internal class PredictionLoopCoroutine(
    private val query: QueryTask,
    private val controller: InputController,
    private val engine: SessionEngine,
    private val identity: Identity,
    private val firstCandidates: List<Candidate>,
    private val secondCandidates: List<Candidate>,
    private val thirdCandidates: List<Candidate>,
    private val callback: CandidateSource?,
    private val timeoutMillis: Long
) {
    suspend fun run() {
        val waiters = query.waiters
        try {
            // Each element from requests only wakes the loop; the count to load is read fresh from
            // query.requestedCount.
            for (ignored in query.requests) {
                if (!controller.isCurrentQuery(query, "loop_entry")) break
                val requestedCount = query.requestedCount
                // A non-positive count skips this wake-up without touching pending or waiters.
                if (requestedCount <= 0) continue
                val previous = query.pageState
                // A kept page from an older engine version cannot be extended; the exception leads
                // to a session reset below.
                if (previous != null && previous.nativePrefix.metadata != engine.version) throw ModelChangedException()
                query.pending = true
                // Seeded with the kept prefix's revision, then advanced by each query attempt
                // during this load.
                val lastRevision = Ref.ObjectRef<Long?>()
                lastRevision.element = query.pageState?.nativePrefix?.metadata
                val currentState = query.pageState
                val mergePage = PredictionMergeCoroutine(
                    controller, secondCandidates, thirdCandidates, callback, timeoutMillis, engine, query, identity,
                )
                val queryPage = PredictionQueryCoroutine(identity, query, firstCandidates, lastRevision, controller, engine)
                // A null page ends the loop, and the finally block then completes every remaining
                // waiter with null.
                val state = loadPredictionPage(
                    currentState,
                    requestedCount,
                    { controller.isCurrentQuery(query, null) },
                    mergePage::invoke,
                    queryPage::invoke,
                ) ?: break
                val prediction = state.nativePrefix
                // The load suspends, so the query may have been replaced or the engine version
                // changed meanwhile; both are checked again before publishing.
                if (!controller.isCurrentQuery(query, "before_publish")) break
                val version = engine.version
                val revision = prediction.metadata
                if (revision != version) throw ModelChangedException()
                query.pageState = state
                query.pending = false
                val page = state.page
                val candidates = page.candidates
                controller.showPredictionCandidates(
                    candidates,
                    page.source,
                    page.entries.map { it.key },
                    engine = engine,
                    nativeCandidates = prediction.candidates,
                    predictionRevision = revision,
                    predictionQuery = ChinesePredictionQuery(
                        identity = identity,
                        querySequence = requestedCount,
                        layout = query.layout,
                        fuzzyMask = query.fuzzyMask,
                        traditional = query.traditional,
                        candidates = firstCandidates,
                        afterRevision = revision,
                    ),
                    prediction = prediction,
                    predictionHasMore = page.hasMore,
                )
                // 需要的候选多于本页且还有下一页的等待者继续等待
                val completed = waiters.filter { (count, _) -> !(count > candidates.size && page.hasMore) }
                waiters.removeAll(completed.toSet())
                for ((_, deferred) in completed) deferred.complete(page)
            }
        } catch (error: ModelChangedException) {
            // 引擎版本已变化，丢弃本次结果。
            query.failure = error
            // Only the current query resets the session. Waiters on this path are completed with
            // null by the finally block, not exceptionally.
            if (controller.isCurrentQuery(query, null)) controller.resetSession()
        } catch (error: Exception) {
            // Cancellation is rethrown so it propagates; waiters still receive null in the finally
            // block.
            if (error is CancellationException) throw error
            query.failure = error
            val failed = waiters.toList()
            waiters.clear()
            for ((_, deferred) in failed) deferred.completeExceptionally(error)
            if (controller.isCurrentQuery(query, null)) {
                Logger.getLogger(InputController::class.java.name)
                    .warning("中文联想查询失败: " + error.javaClass.simpleName)
            }
        } finally {
            // Runs on break, failure and cancellation alike, so no awaiting caller is left
            // waiting.
            query.pending = false
            val remaining = waiters.toList()
            waiters.clear()
            for ((_, deferred) in remaining) deferred.complete(null)
        }
    }
}
