package ime.session2

import app.engine.session.ChineseComposition

/**
 * Carries no revision, candidate list or engine, unlike the candidate snapshot.
 */
data class ZhPreviewSnapshot(

    val keys: String,

    val layout: Int,

    val fuzzyMask: Int,

    val traditional: Boolean,

    val compositionGeneration: Long,

    val inputIdentity: Any?,

    val composition: ChineseComposition,

)
