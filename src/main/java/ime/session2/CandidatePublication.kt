package ime.session2

import app.engine.session.Candidate
import app.engine.session.ChineseComposition
import app.engine.session.ChinesePrediction
import app.engine.session.SessionEngine

/**
 * Snapshot of one publication: the shown [result] and what produced it. Engine, queries and native
 * results may be null; a publication of predictions has no [chineseQuery] and no [prefix].
 */
internal data class CandidatePublication(
    val result: ExpandedCandidateResult,
    val prefix: String,
    val ready: Boolean,
    val engine: SessionEngine?,
    val context: List<String>?,
    val chineseQuery: ChineseQuery?,
    val nativeCandidates: List<Candidate>,
    val nativeComposition: ChineseComposition?,
    val compositionGeneration: Long,
    val predictionQuery: ChinesePredictionQuery?,
    val nativePrediction: ChinesePrediction?,
)
