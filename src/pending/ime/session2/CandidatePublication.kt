package ime.session2

import app.engine.session.ChineseComposition
import app.engine.session.ChinesePrediction
import app.engine.session.SessionEngine

/**
 * Snapshot of one publication; engine, queries and native results may be null, and
 * diagnosticDrawReceipt defaults to null.
 */
internal data class CandidatePublication(
    val result: ExpandedCandidateResult,
    val prefix: String,
    val ready: Boolean,
    val engine: SessionEngine?,
    val context: List<String>?,
    val chineseQuery: ChineseQuery?,
    val nativeCandidates: List<Any>,
    val nativeComposition: ChineseComposition?,
    val compositionGeneration: Long,
    val predictionQuery: ChinesePredictionQuery?,
    val nativePrediction: ChinesePrediction?,
    val diagnosticDrawReceipt: CandidateDrawReceipt? = null
)
