/*
 * Loads one more page of native candidates for a Chinese composition. The page is rejected when
 * the composition it reports differs from the one the paging started with.
 */
package ime.session2

import app.engine.session.Candidate
import app.engine.session.ChineseAnalysis
import app.engine.session.ChineseComposition
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

/** One native page transition over an unchanged Chinese composition. */
internal class PageLoadStep(
    private val loader: suspend (Int) -> ChineseAnalysis,
    private val validator: () -> Boolean,
    private val composition: ChineseComposition
) {
    suspend fun run(page: Int): NativeCandidatePage<Candidate> {
        val result = loader(page)
        // Cancellation during the load is raised here before any check. The composition check
        // applies only when validator returns true; otherwise any composition is accepted.
        coroutineContext.ensureActive()
        if (validator() && result.composition != composition) throw IllegalStateException(
            "Chinese page changed current input composition"
        )
        return NativeCandidatePage(
            result.candidates,
            result.hasMore,
            result.modelGeneration,
            result.nativePage
        )
    }
}
