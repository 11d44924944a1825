package app.offline

import java.net.URLEncoder

class OfflineStatusRequest(private val owner: OfflineSdkManager) {
    suspend fun requestStatus(api: LicenseApi): Any? {
        val dialect = owner.settings.snapshot().dialect
        val deviceId = owner.currentDeviceId?.takeUnless { it.isBlank() }
        val query = buildString {
            append("dialect=")
            append(URLEncoder.encode(dialect, "UTF-8"))
            if (deviceId != null) {
                append("&deviceId=")
                append(URLEncoder.encode(deviceId, "UTF-8"))
            }
        }
        return api.getJson("/api/v1/offline/status?$query", requiresSession = true)
    }
}
