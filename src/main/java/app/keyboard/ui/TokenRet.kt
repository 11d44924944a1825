package app.keyboard.ui

import org.json.JSONObject

/**
 * Codes are compared as exact strings, so keep their text form unchanged.
 */
data class TokenRet(
    val code: String,
    val token: String,
    val msg: String
)

/** Reads the SDK's callback JSON (`code`, `token`, `msg`); a missing or unreadable text gives empty fields. */
internal fun parseResult(json: String?): TokenRet {
    val obj = json?.let { runCatching { JSONObject(it) }.getOrNull() } ?: JSONObject()
    return TokenRet(obj.optString("code"), obj.optString("token"), obj.optString("msg"))
}

/** The user closed the one-key sign-in page (code 700000). */
class OneKeyLoginCancelledException(message: String) : IllegalStateException(message)
