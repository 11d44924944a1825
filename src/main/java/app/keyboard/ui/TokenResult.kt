package app.keyboard.ui

import org.json.JSONObject

/** The user closed the one-key login page (SDK code 700000). */
internal class OneKeyLoginCancelledException(message: String) : Exception(message)

/** Reads the SDK's token callback JSON; a missing field, or unreadable JSON, reads as "". */
internal fun parseResult(json: String?): TokenRet {
    val obj = runCatching { JSONObject(json ?: "") }.getOrNull() ?: return TokenRet("", "", "")
    return TokenRet(obj.optString("code"), obj.optString("token"), obj.optString("msg"))
}
