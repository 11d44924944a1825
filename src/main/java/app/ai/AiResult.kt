package app.ai

/** Outcome of a call to the AI server: [Ok] with its value or [Err] with a message. */
sealed class AiResult
