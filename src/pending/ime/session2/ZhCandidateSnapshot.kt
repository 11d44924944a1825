package ime.session2

import app.engine.session.ChineseComposition
import app.engine.session.SessionEngine

/**
 * Data-class equality compares every field, so any differing key, setting or generation makes
 * snapshots unequal.
 */
data class ZhCandidateSnapshot(

    val revision: Long,

    val keys: String,

    val layout: Int,

    val candidates: List<Any>,

    val emojis: List<Any>,

    val composition: ChineseComposition,

    val fuzzyMask: Int,

    val traditional: Boolean,

    val compositionGeneration: Long,

    val fullPinyin: String?,

    val queryEngine: SessionEngine?,

    val modelGeneration: Long?,

)
