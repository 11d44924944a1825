/*
 * Success outcome of an AI request, carrying an untyped result value.
 */
package app.ai

data class Ok(val value: Any?) : AiResult()
