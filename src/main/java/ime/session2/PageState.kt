package ime.session2

import app.engine.session.ChinesePrediction

/**
 * The short page on display, the merged candidates it was cut from, and the native prediction
 * that proved them, kept for the next request of the query.
 */
internal data class PageState(
    val nativePrefix: ChinesePrediction,
    val mergedPrefix: ExpandedCandidateResult,
    val page: ExpandedCandidateResult
) {
    /** True when a page of [displayCount] can be cut without asking the engine again. */
    fun canLoadMore(displayCount: Int): Boolean {
        // displayCount must be positive, else IllegalArgumentException.
        require(displayCount > 0)
        val publishedCount = maxOf(displayCount, page.candidates.size)
        // Example: displayCount 5 with 8 page candidates gives publishedCount 8; true when the
        // merged prefix holds more than 8 or the native prediction has no more.
        return mergedPrefix.candidates.size > publishedCount || !nativePrefix.hasMore
    }

    override fun toString(): String =
        "ChinesePredictionPageState(nativePrefix=$nativePrefix, mergedPrefix=$mergedPrefix, page=$page)"
}
