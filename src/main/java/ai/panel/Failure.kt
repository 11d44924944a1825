package ai.panel

import app.ai.AccessGate

/** 一次失败的详情。 */
data class Failure(
    val message: String,
    val code: Int = 0,
    val recovery: AccessGate? = null,
    val needsVoiceTime: Boolean = false,
)
