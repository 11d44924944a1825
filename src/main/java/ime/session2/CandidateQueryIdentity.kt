/*
 * Data-class equality compares all eight fields, so any differing engine, generation, prefix or
 * setting makes identities unequal.
 */
package ime.session2

import app.engine.session.SessionEngine

data class CandidateQueryIdentity(

    val owner: SessionEngine,

    val generation: Long,

    val compositionGeneration: Long,

    val prefix: String,

    val layout: Int,

    val fuzzyMask: Int,

    val traditional: Boolean,

    val prediction: Identity?,

)
