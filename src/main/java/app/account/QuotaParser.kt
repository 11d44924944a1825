/*
 * Turns the account API's JSON replies into quota and voice-duration objects: parse reads the
 * monthly quota and hands its cyrillicVoice object to parseBalance, and parseCatalog reads the
 * voice-pack catalog. Missing fields fall back to org.json's opt defaults of 0, false or "", so a
 * sparse reply gives zeroed values rather than an error.
 */
package app.account

import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedHashMap

object QuotaParser {
    /** A missing plan code is "free"; an item without a number for `remaining` has none. */
    fun parse(obj: JSONObject): Quota {
        val items = LinkedHashMap<String, QuotaItem>()
        val itemsObj = obj.optJSONObject("items")
        if (itemsObj != null) {
            for (key in itemsObj.keys()) {
                // Entries that are not JSON objects are skipped, and the LinkedHashMap keeps them
                // in the order keys() yields them.
                val item = itemsObj.optJSONObject(key) ?: continue
                // remaining stays null when it is absent or not a JSON number, so "5" as a string
                // gives null, while used and monthly default to 0.
                items[key] = QuotaItem(
                    used = item.optInt("used"),
                    monthly = item.optInt("monthly"),
                    unlimited = item.optBoolean("unlimited"),
                    remaining = (item.opt("remaining") as? Number)?.toInt(),
                )
            }
        }
        return Quota(
            planCode = obj.optString("planCode").ifBlank { "free" },
            planName = obj.optString("planName"),
            expired = obj.optBoolean("expired"),
            items = items,
            cyrillicVoice = obj.optJSONObject("cyrillicVoice")?.let(::parseBalance),
        )
    }

    /**
     * maxResultChars is null unless the field holds a number; the other fields default to 0 or ""
     * when missing.
     */
    fun parseBalance(obj: JSONObject): VoiceDurationBalance = VoiceDurationBalance(
        usedSeconds = obj.optLong("usedSeconds"),
        availableSeconds = obj.optLong("availableSeconds"),
        skuId = obj.optString("skuId"),
        maxResultChars = (obj.opt("maxResultChars") as? Number)?.toInt(),
        freeUtterancesAllowance = obj.optInt("freeUtterancesAllowance"),
        freeUtterancesRemaining = obj.optInt("freeUtterancesRemaining"),
    )

    /** Packs with a blank sku are dropped. */
    fun parseCatalog(obj: JSONObject): VoiceDurationCatalog {
        val packs = ArrayList<VoiceDurationPack>()
        val array = obj.optJSONArray("packs")
        // A missing packs array gives zero iterations, so the !! below only runs when array is
        // non-null.
        for (i in 0 until (array?.length() ?: 0)) {
            val pack = array!!.optJSONObject(i) ?: continue
            val skuId = pack.optString("skuId")
            if (skuId.isBlank()) continue
            packs.add(VoiceDurationPack(skuId, pack.optInt("seconds"), pack.optInt("cents")))
        }
        val methods = ArrayList<String>()
        val methodArray = obj.optJSONArray("methods")
        // Blank or missing method names are dropped.
        for (i in 0 until (methodArray?.length() ?: 0)) methodArray!!.optString(i).takeIf { it.isNotBlank() }?.let(methods::add)
        return VoiceDurationCatalog(packs, methods)
    }
}
