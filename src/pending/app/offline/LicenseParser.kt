/*
 * Builds a License from a JSON response. Missing fields get defaults, and device details come from
 * the nested device object.
 */
package app.offline

import org.json.JSONObject

internal object LicenseParser {
    fun parse(response: JSONObject): License {
        val device = response.optJSONObject("device")
        // Defaults to "active" when absent, and the expired flag below also reads it.
        val status = response.optString("status", "active")
        return License(
            licenseKey = response.optString("licenseKey"),
            status = status,
            expiresAt = response.optString("expiresAt").takeUnless { it.isBlank() || it == "null" },
            graceUntil = response.optString("graceUntil").takeUnless { it.isBlank() || it == "null" },
            heartbeatHours = response.optInt("heartbeatHours", 24),
            offlineToleranceHours = response.optInt("offlineToleranceHours", 72),
            durationDays = response.optInt("durationDays", 30),
            renewCount = response.optInt("renewCount", 0),
            lastHeartbeatAt = response.optString("lastHeartbeatAt").takeUnless { it.isBlank() || it == "null" },
            deviceId = device?.optString("deviceId")?.takeUnless { it.isBlank() },
            deviceName = device?.optString("name")?.takeUnless { it.isBlank() },
            platform = device?.optString("platform")?.takeUnless { it.isBlank() },
            activatedAt = device?.optString("activatedAt")?.takeUnless { it.isBlank() || it == "null" },
            expired = response.optBoolean("expired", false) || status == "expired",
            source = response.optString("source").takeUnless { it.isBlank() } ?: "trial",
            raw = response,
        )
    }
}
