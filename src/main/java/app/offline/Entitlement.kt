/*
 * Holds a user's membership and trial status and converts it to and from org.json objects, using
 * the property names as keys. toJson writes every field, and fromJson reads them back leniently. A
 * round trip keeps the values, and a partial payload still parses, with false, zero or empty
 * defaults for any missing key.
 */
package app.offline

import org.json.JSONObject

/** Membership and trial entitlement. */
data class Entitlement(
    val member: Boolean,
    val memberPlan: String,
    val memberExpiry: String?,
    val trialDays: Int,
    val trialAvailable: Boolean,
    val trialUsed: Boolean,
    val deviceTrialUsed: Int,
    val deviceTrialCap: Int,
) {
    fun toJson(): JSONObject = JSONObject()
        .put("member", member)
        .put("memberPlan", memberPlan)
        .put("memberExpiry", memberExpiry)
        .put("trialDays", trialDays)
        .put("trialAvailable", trialAvailable)
        .put("trialUsed", trialUsed)
        .put("deviceTrialUsed", deviceTrialUsed)
        .put("deviceTrialCap", deviceTrialCap)

    companion object {
        /** Lenient parse: missing fields take defaults, a blank or "null" expiry becomes null. */
        fun fromJson(json: JSONObject): Entitlement {
            // A missing key or a JSON null comes back from optString as blank or as the text
            // "null", and both become a null expiry.
            val expiry = json.optString("memberExpiry")
                .takeIf { !it.isBlank() && it != "null" }
            return Entitlement(
                member = json.optBoolean("member", false),
                memberPlan = json.optString("memberPlan", ""),
                memberExpiry = expiry,
                trialDays = json.optInt("trialDays", 0),
                trialAvailable = json.optBoolean("trialAvailable", false),
                trialUsed = json.optBoolean("trialUsed", false),
                deviceTrialUsed = json.optInt("deviceTrialUsed", 0),
                deviceTrialCap = json.optInt("deviceTrialCap", 0),
            )
        }
    }
}
