/*
 * Failure outcome of an AI request, with optional code and recovery gate.
 */
package app.ai

data class Err(
    val message: String,
    val code: Int = 0,
    val recovery: AccessGate? = null
) : AiResult()
