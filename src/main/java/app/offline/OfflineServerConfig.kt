/*
 * Holds the server's offline feature settings parsed from JSON and writes them back through toJson
 * under the same key names. A config produced by parse therefore survives a toJson and parse round
 * trip unchanged. Absent fields fall back to defaults: disabled, empty lists, zero counts and
 * auto-renew on. supportsAndroid combines the enabled flag with the platform list.
 */
package app.offline

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OfflineServerConfig(
    val enabled: Boolean,
    val features: List<String>,
    val platforms: List<String>,
    val defaultDurationDays: Int,
    val autoRenew: Boolean,
    val trialDays: Int,
    val deviceTrialAccounts: Int,
    val memberPlans: List<String>,
) {
    /**
     * True only when enabled and platforms holds android in any letter case, so a disabled config
     * or an empty platform list gives false.
     */
    fun supportsAndroid(): Boolean = enabled && platforms.any { it.equals("android", true) }

    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject()
        .put("enabled", enabled)
        .put("features", JSONArray(features))
        .put("platforms", JSONArray(platforms))
        .put("defaultDurationDays", defaultDurationDays)
        .put("autoRenew", autoRenew)
        .put("trialDays", trialDays)
        .put("deviceTrialAccounts", deviceTrialAccounts)
        .put("memberPlans", JSONArray(memberPlans))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OfflineServerConfig) return false
        if (enabled != other.enabled) return false
        if (features != other.features) return false
        if (platforms != other.platforms) return false
        if (defaultDurationDays != other.defaultDurationDays) return false
        if (autoRenew != other.autoRenew) return false
        if (trialDays != other.trialDays) return false
        if (deviceTrialAccounts != other.deviceTrialAccounts) return false
        if (memberPlans != other.memberPlans) return false
        return true
    }

    override fun hashCode(): Int {
        var result = enabled.hashCode()
        result = 31 * result + features.hashCode()
        result = 31 * result + platforms.hashCode()
        result = 31 * result + defaultDurationDays.hashCode()
        result = 31 * result + autoRenew.hashCode()
        result = 31 * result + trialDays.hashCode()
        result = 31 * result + deviceTrialAccounts.hashCode()
        result = 31 * result + memberPlans.hashCode()
        return result
    }

    override fun toString(): String {
        return "OfflineServerConfig(" +
            "enabled=${enabled}, " +
            "features=${features}, " +
            "platforms=${platforms}, " +
            "defaultDurationDays=${defaultDurationDays}, " +
            "autoRenew=${autoRenew}, " +
            "trialDays=${trialDays}, " +
            "deviceTrialAccounts=${deviceTrialAccounts}, " +
            "memberPlans=${memberPlans}" +
            ")"
    }

    companion object {
        /**
         * Returns null only for a null object; every other input yields a config, and a key
         * holding something other than an array is treated as absent.
         */
        fun parse(obj: JSONObject?): OfflineServerConfig? {
            obj ?: return null
            val features = obj.optJSONArray("features")
            val platforms = obj.optJSONArray("platforms")
            // memberPlans takes priority, and productCodes is read only when memberPlans is
            // missing or not an array; toJson always writes the memberPlans key.
            val planArray = obj.optJSONArray("memberPlans") ?: obj.optJSONArray("productCodes")
            // enabled defaults to false when its key is absent, while autoRenew defaults to true.
            return OfflineServerConfig(
                enabled = obj.optBoolean("enabled", false),
                features = arrayToList(features),
                platforms = arrayToList(platforms),
                defaultDurationDays = obj.optInt("defaultDurationDays", 0),
                autoRenew = obj.optBoolean("autoRenew", true),
                trialDays = obj.optInt("trialDays", 0),
                deviceTrialAccounts = obj.optInt("deviceTrialAccounts", 0),
                memberPlans = arrayToList(planArray),
            )
        }

        /**
         * Converts each element with optString and drops blank results, so a null array gives an
         * empty list and the output may be shorter than the input.
         */
        private fun arrayToList(array: JSONArray?): List<String> {
            if (array == null) return emptyList()
            val out = ArrayList<String>(array.length())
            for (i in 0 until array.length()) {
                val value = array.optString(i)
                if (value.isNotBlank()) out.add(value)
            }
            return out
        }
    }
}
