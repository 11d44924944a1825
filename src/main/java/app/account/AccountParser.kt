/*
 * Builds an Account from a JSON object; absent fields become empty strings or zero rather than
 * errors.
 */
package app.account

import org.json.JSONObject

object AccountParser {
    fun parse(o: JSONObject): Account {
        val plan = o.optJSONObject("plan")
        // A blank or missing plan code falls back to "free"; a blank or literal "null" planExpiry
        // becomes null.
        return Account(
            id = o.optLong("id"),
            phoneMasked = o.optString("phoneMasked"),
            nickname = o.optString("nickname"),
            avatarUrl = o.optString("avatarUrl"),
            planCode = plan?.optString("code").orEmpty().ifBlank { "free" },
            planName = plan?.optString("name").orEmpty(),
            planExpiry = o.optString("planExpiry").takeIf { it.isNotBlank() && it != "null" },
            inviteCode = o.optString("inviteCode"),
        )
    }
}
