/*
 * Posts a license-issue request whose JSON always carries platform android, plus a deviceId only
 * when one is non-blank.
 */
package app.offline

import org.json.JSONObject

/** 许可请求描述。 */
internal class LicenseIssueRequest(private val deviceId: String?) {
    suspend fun send(client: LicenseApi): JSONObject {
        val payload = JSONObject()
        payload.put("platform", "android")
        deviceId?.takeIf { it.isNotBlank() }?.let { payload.put("deviceId", it) }
        return client.postJson("/api/v1/offline/license/issue", payload)
    }
}
