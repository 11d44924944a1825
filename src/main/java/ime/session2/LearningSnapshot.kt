/*
 * Holds learning permission with its owner, revision and identity values; owner, generation and
 * identity may be null.
 */
package ime.session2

import app.engine.session.SessionEngine

data class LearningSnapshot(
    val allowed: Boolean, val policy: Long,
    val owner: SessionEngine?, val generation: Long?, val editor: Long,
    val authorityRevision: Long, val firstInputIdentity: Any?
)
