package app.offline

import org.json.JSONObject

/** HTTP 响应。 */
internal data class Reply(
    val code: Int,
    val json: JSONObject,
    val headers: Map<String, String>
)
