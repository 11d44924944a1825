/*
 * Pairs a predicted word with probability, utility and marginal-gain intervals.
 */
package app.engine.session

data class PredictionMetadata(
    val word: String,
    val probability: PredictionInterval,
    val utility: PredictionInterval,
    val marginalGain: PredictionInterval,
)
