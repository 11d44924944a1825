/*
 * Carries one Chinese analysis result: candidates, syllables, composition, more flag, generation
 * and native page.
 */
package app.engine.session

internal data class ChineseAnalysis(
    val candidates: List<Candidate>,
    val syllables: List<ZhSyllable>,
    val composition: ChineseComposition,
    val hasMore: Boolean,
    val modelGeneration: Long,
    val diagnosticReceiptId: Long?,
    val nativePage: PageHandle?,
)
