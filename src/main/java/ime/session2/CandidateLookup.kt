/*
 * Looks up candidates for the controller's current language through the SessionEngine and
 * publishes them only if the controller's epoch has not moved on. run first queries for exact
 * matches. When none come back and the input has at least two code points, it queries again and
 * labels those results CORRECT. Results are then given Unicode display text for MVF, recapitalized
 * to follow the input, merged with user phrases and extra candidate kinds, and published with the
 * prediction context.
 */
package ime.session2

import app.engine.session.Candidate
import app.engine.session.QueryLambda
import app.engine.session.SessionEngine
import app.ime.Language
import cn.alsano.ime.engine.NativeBridge

/** Queries exact candidates, falls back to corrected ones, and publishes them while the epoch is still current. */
internal class CandidateLookup(
    private val controller: InputController,
    private val input: String,
    private val repository: SessionEngine,
    private val expectedEpoch: Long
) {
		suspend fun run() {
            val ids = controller.predictionContext()
            // Case-insensitive languages query with the lowercased input, and capitalization is
            // reapplied from the original input further down.
            val digits = if (controller.language.caseInsensitive) input.lowercase() else input
            @Suppress("UNCHECKED_CAST")
            val exact =
                repository.query(emptyList<Candidate>(), QueryLambda(digits, ids, 20, 0)) as List<Candidate>
            val result = when {
                exact.isNotEmpty() -> Pair(exact, CandidateSourceType.COMPLETE)
                // Example: a one-code-point input with no exact match publishes an empty list as
                // NONE without a second query, while "ab" with no exact match runs the fallback
                // query.
                input.codePointCount(0, input.length) < 2 ->
                    Pair(emptyList<Candidate>(), CandidateSourceType.NONE)
                else -> Pair(
                    @Suppress("UNCHECKED_CAST")
                    repository.query(
                        emptyList<Candidate>(),
                        QueryLambda(
                            digits,
                            ids,
                            20,
                            1
                        )
                    ) as List<Candidate>,
                    CandidateSourceType.CORRECT
                )
            }
            // MVF words (private-use glyphs) are shown in Unicode letters, which the script font
            // draws; they are committed as the encoding setting says.
            val correction = if (controller.language != Language.MVF) result.first else result.first.map {
                it.copy(display = it.display ?: NativeBridge.INSTANCE.nativeMvfToUnicode(it.word))
            }
            val source = result.second
            // A newer request has started; these results are dropped.
            if (expectedEpoch != controller.epoch) return
            val native =
                controller.mergeUserPhrases(input, DigitMap.applyInputCapitalization(controller.language, input, correction))
            val (all, emoticons) = InputController.mergeExtraCandidates(
                native,
                controller.candidateKinds(native)
            )
            // An empty merged list is NONE even when the source was CORRECT. An empty query result
            // with non-empty merged output, from user phrases or extra kinds, is COMPLETE.
            val nativeSource = when {
                all.isEmpty() -> CandidateSourceType.NONE
                correction.isEmpty() -> CandidateSourceType.COMPLETE
                else -> source
            }
            controller.publishCandidates(
                all,
                nativeSource,
                emoticons,
                ids,
            )
        }
}
