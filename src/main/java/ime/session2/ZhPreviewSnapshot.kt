package ime.session2

import app.engine.session.ChineseComposition

/**
 * The composition shown for [keys] under the query's settings. It carries no revision, candidate
 * list or engine, unlike the candidate snapshot.
 */
internal data class ZhPreviewSnapshot(

    val keys: String,

    val layout: Int,

    val fuzzyMask: Int,

    val traditional: Boolean,

    val compositionGeneration: Long,

    val inputIdentity: Any?,

    val composition: ChineseComposition,

)
