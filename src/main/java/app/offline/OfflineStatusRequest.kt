/*
 * Builds the query for the offline status endpoint from the dialect code and, only when present
 * and not blank, the device id. Both values are URL-encoded, and the response is fetched as JSON
 * through LicenseApi.
 */
package app.offline

import java.net.URLEncoder
import org.json.JSONObject

internal class OfflineStatusRequest(private val owner: OfflineSdkManager) {
    suspend fun requestStatus(api: LicenseApi): JSONObject {
        val dialect = owner.settings.getTibetanDialect().code
        val deviceId = owner.currentDeviceId?.takeUnless { it.isBlank() }
        val query = buildString {
            append("dialect=")
            append(URLEncoder.encode(dialect, "UTF-8"))
            if (deviceId != null) {
                append("&deviceId=")
                append(URLEncoder.encode(deviceId, "UTF-8"))
            }
        }
        return api.getJson("/api/v1/offline/status?$query", true)
    }
}
