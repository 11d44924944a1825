/*
 * Parsed prediction with candidates, one interval each, a more-available flag and model
 * generation.
 */
package app.engine.session

data class ChinesePrediction(
    val candidates: List<ChineseCandidate>,
    val metadata: ArrayList<PredictionInterval>,
    val hasMore: Boolean,
    val modelGeneration: Long,
)
