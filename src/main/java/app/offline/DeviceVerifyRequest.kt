package app.offline

import org.json.JSONObject

/** 设备绑定请求描述。 */
internal class DeviceVerifyRequest(private val body: JSONObject?) {
    /**
     * body must be non-null. A null body throws before posting.
     */
    suspend fun send(client: LicenseApi): JSONObject {
        return client.postJson("/api/v1/offline/device/verify", body!!)
    }
}
