/*
 * Keyboard mode recording which source fills the candidate bar and whether MVF suffixes are shown.
 */
package ime.session

import ime.session2.CandidateSourceType

/** 候选栏状态。 */
internal data class CandidatesState(
    val source: CandidateSourceType,
    val mvfSuffixes: Boolean,
) : KeyboardMode {
    override fun toString(): String = "Candidates(source=$source, mvfSuffixes=$mvfSuffixes)"
}
