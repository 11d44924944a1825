package app.keyboard.ui

/**
 * Codes are compared as exact strings, so keep their text form unchanged.
 */
data class TokenRet(
    val code: String,
    val token: String,
    val msg: String
)
