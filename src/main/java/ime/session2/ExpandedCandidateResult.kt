/*
 * Bundles one expanded candidate result with its source, revision, language and optional emoji,
 * English and paging extras. appendTail returns a deduplicated copy; containsEmoji and
 * containsEnglish compare by reference.
 */
package ime.session2

import app.engine.session.Candidate
import app.engine.session.PageHandle
import app.ime.Language

data class ExpandedCandidateResult(
    val candidates: List<Candidate>,
    val source: CandidateSourceType,
    val revision: Long,
    val language: Language,
    val emojiCandidates: List<Candidate> = emptyList(),
    val emojiTrigger: String? = null,
    val hasMore: Boolean = false,
    val modelGeneration: Long? = null,
    val charactersOnly: Boolean = false,
    val queryIdentity: CandidateQueryIdentity? = null,
    val nativePage: PageHandle? = null,
    val englishCandidates: List<Candidate> = emptyList(),
) {
    /**
     * Appends [tail], skipping candidates whose word already appears among the
     * non-calculation candidates or earlier in [tail].
     */
    fun appendTail(tail: List<Candidate>): ExpandedCandidateResult {
        // Calculation words are not seeded, so a tail word equal to one is still appended;
        // seen.add returns false on repeats, e.g. tail [a, b, a] after candidates [b] appends only
        // a.
        val seen = candidates.filterNot(Candidate::isCalculation).mapTo(HashSet(), Candidate::word)
        return copy(candidates = candidates + tail.filter { candidate -> seen.add(candidate.word) })
    }

    fun containsEmoji(candidate: Candidate): Boolean =
        emojiCandidates.any { it === candidate }

    fun containsEnglish(candidate: Candidate): Boolean =
        englishCandidates.any { it === candidate }
}
