package ime.session2

import app.engine.session.PageHandle

/**
 * Native candidate page result paired with a model generation.
 */
data class NativeCandidatePage<T>(
    val candidates: List<T>,
    val hasMore: Boolean,
    val modelGeneration: Long,
    val nativePage: PageHandle?,
)
