package ime.session2

import app.engine.session.SessionEngine

// Re-runs the query with the given limit, tagged with the result's model generation.
suspend fun InputController.runTopKQuery(
    engine: SessionEngine,
    query: ChineseQuery,
    requireExact: Boolean,
    source: ExpandedCandidateResult,
    cacheState: Int,
): List<Any> {

    // Copies the query but sets limit to cacheState, forces mainTab to 0, and takes requireExact
    // and modelGeneration from the arguments.
    val snapshot = ChineseQuery(
        keys = query.keys,
        layout = query.layout,
        fuzzyMask = query.fuzzyMask,
        context = query.context,
        limit = cacheState,
        traditional = query.traditional,
        mainTab = 0,
        requireExact = requireExact,
        modelGeneration = source.modelGeneration,
    )

    return candidateLoader(
        engine,
        snapshot,
    )

}
