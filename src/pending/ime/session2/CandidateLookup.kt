package ime.session2

import app.engine.session.QueryLambda
import app.engine.session.SessionEngine

/** Queries exact candidates, falls back to corrected ones, and publishes them while the epoch is still current. */
internal class CandidateLookup(
    private val controller: InputController,
    private val input: String,
    private val repository: SessionEngine,
    private val expectedEpoch: Long
) {
		/**
		 * Runs an exact query (last argument 0), then a corrected query (last argument 1) only
		 * when the exact one is empty and the input is at least two code points long.
		 */
		suspend fun run() {
            val ids = controller.fetchCandidates()
            val digits = if (controller.language.lowerCaseInput) input.lowercase() else input
            val exact =
                repository.query(emptyList(), QueryLambda(digits, ids, 20, 0))
            val result = when {
                exact.isNotEmpty() -> Pair(exact, CandidateSource.COMPLETE)
                // Counts code points, so a single surrogate-pair character still counts as one and
                // gets no corrected fallback.
                input.codePointCount(0, input.length) < 2 ->
                    Pair(emptyList(), CandidateSource.NONE)
                else -> Pair(
                    repository.query(
                        emptyList(),
                        QueryLambda(
                            digits,
                            ids,
                            20,
                            1
                        )
                    ),
                    CandidateSource.CORRECT
                )
            }
            val correction = result.first
            val source = result.second
            // A newer request has started; these results are dropped.
            if (expectedEpoch != controller.epoch) return
            val native =
                controller.mergeUserPhrases(input, DigitMap.mapCandidates(controller.language, input, correction))
            val (all, emoticons) = InputController.splitCandidates(
                native,
                controller.candidateKinds(native)
            )
            // Empty corrected results that gained user phrases report COMPLETE rather than NONE.
            val nativeSource = when {
                all.isEmpty() -> CandidateSource.NONE
                correction.isEmpty() -> CandidateSource.COMPLETE
                else -> source
            }
            controller.updateCandidates(
                all,
                nativeSource = nativeSource,
                emoticons = emoticons,
                snapshotQuery = ids
            )
        }
}
