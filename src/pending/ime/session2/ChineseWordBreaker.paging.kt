package ime.session2

import app.engine.session.ChinesePrediction
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

// Chinese prediction and candidate paging from ChineseWordBreaker.kt; it comes back with the
// Chinese candidate pipeline (PredictionPage, CandidateList, ChinesePage, CandidateStatus).

/**
 * Fetches prediction pages until [pageSize] merged candidates are available, checking that
 * every page extends the candidates and probabilities already proved by earlier pages.
 */
suspend fun loadPredictionPage(
    previous: PredictionPage?,
    pageSize: Int,
    isActive: () -> Boolean,
    toCandidates: (ChinesePrediction) -> CandidateList,
    fetch: suspend (Int) -> ChinesePrediction,
): PredictionPage? {
    require(pageSize > 0)
    coroutineContext.ensureActive()
    if (!isActive()) return null
    if (previous != null && previous.canServe(pageSize)) {
        require(pageSize > 0)
        val max = maxOf(pageSize, previous.visible.candidates.size)
        check(previous.canServe(max)) { "Chinese prediction has not proved this merged page" }
        val merged = previous.merged
        val candidates = merged.candidates
        val visible = merged.copy(candidates = candidates.take(max), hasMore = candidates.size > max)
        return PredictionPage(previous.prediction, merged, visible)
    }
    val target = maxOf(pageSize, previous?.visible?.candidates?.size ?: 0)
    var proved = previous?.prediction
    var merged = previous?.merged
    var requested = maxOf(Math.addExact(target, 1), proved?.candidates?.size ?: 0)
    while (true) {
        coroutineContext.ensureActive()
        if (!isActive()) return null
        val prediction = fetch(requested)
        coroutineContext.ensureActive()
        if (!isActive()) return null
        val candidates = prediction.candidates
        val hasMore = prediction.hasMore
        check(candidates.size <= requested && (!hasMore || candidates.size == requested)) {
            "Invalid native Chinese prediction page length"
        }
        val model = prediction.modelGeneration
        if (proved != null) {
            check(model == proved.modelGeneration) {
                "Chinese prediction belongs to a different query model"
            }
            check(candidates.take(proved.candidates.size) == proved.candidates) {
                "Chinese prediction changed an already proved candidate prefix"
            }
            val provedProbabilities = proved.probabilities
            val probabilities = prediction.probabilities
            if ((provedProbabilities.isNotEmpty() || probabilities.isNotEmpty()) &&
                probabilities.take(provedProbabilities.size) != provedProbabilities
            ) {
                error("Chinese prediction changed already proved probability metadata")
            }
        }
        merged = if (merged != null) merged.merge(candidates) else toCandidates(prediction)
        check(merged.modelGeneration == model) {
            "Merged Chinese prediction belongs to a different query model"
        }
        val mergedCandidates = merged.candidates
        if (mergedCandidates.size <= target && hasMore) {
            val missing = Math.subtractExact(Math.addExact(target, 1), mergedCandidates.size)
            requested = Math.addExact(candidates.size, missing)
            proved = prediction
            continue
        }
        val visible = merged.copy(
            candidates = mergedCandidates.take(target),
            hasMore = mergedCandidates.size > target,
        )
        return PredictionPage(prediction, merged, visible)
    }
}

/**
 * Fetches Chinese pages into [state]; with [reset] the first page replaces the state,
 * otherwise pages are merged until more than [pageSize] candidates are known.
 */
suspend fun loadChinesePage(
    state: CandidateList,
    proved: List<String>,
    pageSize: Int,
    reset: Boolean,
    isActive: () -> Boolean,
    fetch: suspend (Int) -> ChinesePage,
): CandidateList? {
    require(pageSize > 0)
    val target = if (reset) pageSize else maxOf(pageSize, state.candidates.size)
    var requested = if (reset) target else maxOf(Math.addExact(target, 1), proved.size)
    var prefix = if (reset) emptyList() else proved
    while (true) {
        coroutineContext.ensureActive()
        if (!isActive()) return null
        val page = fetch(requested)
        coroutineContext.ensureActive()
        if (!isActive()) return null
        val candidates = page.candidates
        val hasMore = page.hasMore
        check(candidates.size <= requested && (!hasMore || candidates.size == requested)) {
            "Invalid native Chinese page length"
        }
        check(candidates.take(prefix.size) == prefix) {
            "Chinese page changed an already proved candidate prefix"
        }
        val stateModel = state.modelGeneration
        val model = page.modelGeneration
        check(stateModel == null || model == stateModel) {
            "Chinese page belongs to a different query model"
        }
        if (reset) {
            val status = if (candidates.isEmpty()) CandidateStatus.NONE else CandidateStatus.COMPLETE
            return state.copy(
                candidates = candidates,
                status = status,
                probabilities = emptyList(),
                hasMore = page.hasMore,
                modelGeneration = model,
                isFresh = true,
                metadata = page.metadata,
                alternatives = emptyList(),
            )
        }
        val merged = state.merge(candidates)
        val mergedCandidates = merged.candidates
        if (mergedCandidates.size > target) {
            return merged.copy(
                candidates = mergedCandidates.take(target),
                hasMore = true,
                modelGeneration = model,
                isFresh = false,
                metadata = page.metadata,
            )
        }
        if (!hasMore) {
            return merged.copy(
                hasMore = false,
                modelGeneration = model,
                isFresh = false,
                metadata = page.metadata,
            )
        }
        requested = Math.addExact(requested, pageSize)
        prefix = candidates
    }
}
