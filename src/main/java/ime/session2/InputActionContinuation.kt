/*
 * Extends the controller with a coroutine that reissues a Chinese query through the controller's
 * candidate loader with adjusted options.
 */
package ime.session2

import app.engine.session.ChineseAnalysis
import app.engine.session.SessionEngine

// Re-runs the query with the given limit, tagged with the result's model generation.
internal suspend fun InputController.runTopKQuery(
    engine: SessionEngine,
    query: ChineseQuery,
    requireExact: Boolean,
    source: ExpandedCandidateResult,
    cacheState: Int,
): ChineseAnalysis {

    // Keys, layout, fuzzy mask, context and script come from the query. Zero turns syllable
    // results off, and requireExact restricts the output to characters.
    val snapshot = ChineseQuery(
        keys = query.keys,
        layout = query.layout,
        fuzzyMask = query.fuzzyMask,
        context = query.context,
        topK = cacheState,
        traditional = query.traditional,
        syllableTopK = 0,
        charactersOnly = requireExact,
        expectedModelGeneration = source.modelGeneration,
    )

    // Whatever the loader returns is passed back directly.
    return candidateLoader(
        engine,
        snapshot,
    )

}
