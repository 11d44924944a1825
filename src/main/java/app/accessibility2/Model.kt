package app.accessibility2

import ime.session2.ExpandedCandidateResult
import ime.session2.CandidateSourceType

/** Модель панели кандидатов. */
internal data class Model(
    val candidates: List<String>,
    val source: CandidateSourceType,
    val flow: ExpandedCandidateResult,
    val syllables: List<String>,
    val lockedCount: Int,
    val charFilterAvailable: Boolean,
    val charFilter: Boolean,
    val composing: String,
    val hasComposing: Boolean,
    val queryRevision: Long,
    val modelGeneration: Long?,
    val hasMore: Boolean,
    val loadingMore: Boolean,
)
