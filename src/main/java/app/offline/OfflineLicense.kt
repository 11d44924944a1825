/*
 * Turns a license JSON object into an immutable OfflineLicense, trimming optional strings and
 * mapping blank ones to null. It decides once, from the now passed to parse, whether the license
 * counts as expired. A private copy of the input is kept so toJson can return every original field
 * with the computed expired, source and status laid over it.
 */
package app.offline

import java.time.Instant
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

data class OfflineLicense(
    val licenseKey: String,
    val status: String,
    val expiresAt: String?,
    val graceUntil: String?,
    val heartbeatHours: Int,
    val offlineToleranceHours: Int,
    val durationDays: Int,
    val renewCount: Int,
    val lastHeartbeatAt: String?,
    val deviceId: String?,
    val deviceName: String?,
    val devicePlatform: String?,
    val activatedAt: String?,
    val expired: Boolean,
    val source: String,
    private val raw: JSONObject,
) {
    /**
     * Copies raw before writing, so repeated calls never change the stored copy; status is the
     * trimmed original text, or issued when it was blank or missing.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject(raw.toString())
        .put("expired", expired)
        .put("source", source)
        .put("status", status)

    companion object {
        // ISO-like date-time: date, 'T' or space, time with optional seconds/fraction, optional zone offset
        private val ISO_DATE_TIME: Pattern = Pattern.compile(
            "^(\\d{4})-(\\d{2})-(\\d{2})[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,9}))?)?\\s*(Z|z|[+-]\\d{2}:?\\d{2})?$",
        )

        fun parse(
            obj: JSONObject?,
            source: String,
            now: Instant = Instant.now(),
        ): OfflineLicense? {
            // A missing object or a blank licenseKey yields null instead of a license.
            if (obj == null) return null
            val key = obj.optString("licenseKey").trim()
            if (key.isEmpty()) return null
            val status = obj.optString("status", "issued").trim().ifEmpty { "issued" }
            val expiresAt = obj.optString("expiresAt").trim().takeIf { it.isNotEmpty() }
            val graceUntil = obj.optString("graceUntil").trim().takeIf { it.isNotEmpty() }
            val normalizedStatus = status.lowercase()
            val expires = parseIso(expiresAt)
            val grace = parseIso(graceUntil)
            // A status of suspended, revoked or expired, in any letter case, forces expired.
            // Otherwise the later of expiresAt and graceUntil is the ceiling. With expiresAt
            // already past but graceUntil still ahead, the license is not expired; at or after the
            // ceiling it is. If neither date parses, ceiling stays Instant.MIN and the license
            // counts as not expired.
            val expired = when (normalizedStatus) {
                "suspended", "revoked", "expired" -> true
                else -> {
                    val ceiling = maxOf(expires ?: Instant.MIN, grace ?: Instant.MIN)
                    ceiling != Instant.MIN && !now.isBefore(ceiling)
                }
            }
            val heartbeat = obj.optInt("heartbeatHours", 0)
            val tolerance = obj.optInt("offlineToleranceHours", 0)
            return OfflineLicense(
                licenseKey = key,
                status = status,
                expiresAt = expiresAt,
                graceUntil = graceUntil,
                heartbeatHours = heartbeat,
                offlineToleranceHours = tolerance,
                durationDays = obj.optInt("durationDays", 0),
                renewCount = obj.optInt("renewCount", 0),
                lastHeartbeatAt = obj.optString("lastHeartbeatAt").trim().takeIf { it.isNotEmpty() },
                deviceId = obj.optString("deviceId").trim().takeIf { it.isNotEmpty() },
                deviceName = obj.optString("deviceName").trim().takeIf { it.isNotEmpty() },
                devicePlatform = obj.optString("devicePlatform").trim().takeIf { it.isNotEmpty() },
                activatedAt = obj.optString("activatedAt").trim().takeIf { it.isNotEmpty() },
                expired = expired,
                source = source,
                raw = JSONObject(obj.toString()),
            )
        }

        // Any text Instant.parse rejects returns null, so a malformed date counts the same as an
        // absent one in the expiry check.
        private fun parseIso(value: String?): Instant? {
            val text = value?.trim().orEmpty()
            if (text.isEmpty()) return null
            return try {
                Instant.parse(text)
            } catch (_: Throwable) {
                null
            }
        }
    }
}
