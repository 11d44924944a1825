package app.accessibility2

import app.ime.CandidateContext

/**
 * Pairs a CandidateContext with the label shown for it.
 */
data class EncodingChoice(
    val mode: CandidateContext,
    val label: String,
)
