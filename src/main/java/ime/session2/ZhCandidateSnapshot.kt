package ime.session2

import app.engine.session.Candidate
import app.engine.session.ChineseComposition
import app.engine.session.SessionEngine

/**
 * The last Chinese result for the composition: the shown candidates for [keys] with the query's
 * settings. [revision] is the session epoch and [compositionGeneration] the composition revision
 * the query ran at. Data-class equality compares every field, so any differing key, setting or
 * generation makes snapshots unequal.
 */
internal data class ZhCandidateSnapshot(

    val revision: Long,

    val keys: String,

    val layout: Int,

    val candidates: List<Candidate>,

    /** Texts of the inline rows that are not English (emoji rows of the inline mix). */
    val emojis: List<String>,

    val composition: ChineseComposition,

    val fuzzyMask: Int,

    val traditional: Boolean,

    val compositionGeneration: Long,

    /** The pinyin of the first candidate that covers all keys ("ni'hao"), when it is plain letters. */
    val fullPinyin: String?,

    val queryEngine: SessionEngine?,

    val modelGeneration: Long?,

)
