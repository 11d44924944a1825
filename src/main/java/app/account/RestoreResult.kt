package app.account

import app.engine.session.ModelMutation

/** 恢复快照摘要 */
data class RestoreResult(
    val userModelMutation: ModelMutation?,
    val settingsRestored: Boolean,
    val phrasesRestored: Int,
    val createdAt: String,
)
