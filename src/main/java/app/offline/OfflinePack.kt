/*
 * Describes a purchasable offline pack and builds a list of them from a JSON array. Equality
 * covers all five fields, and parse skips any element it cannot turn into a pack instead of
 * failing the whole list.
 */
package app.offline

import org.json.JSONArray

class OfflinePack(
    val code: String,
    val name: String,
    val days: Int,
    val priceCents: Int,
    val iapProductId: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OfflinePack) return false
        if (code != other.code) return false
        if (name != other.name) return false
        if (days != other.days) return false
        if (priceCents != other.priceCents) return false
        if (iapProductId != other.iapProductId) return false
        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + days.hashCode()
        result = 31 * result + priceCents.hashCode()
        result = 31 * result + iapProductId.hashCode()
        return result
    }

    override fun toString(): String {
        return "OfflinePack(" +
            "code=${code}, " +
            "name=${name}, " +
            "days=${days}, " +
            "priceCents=${priceCents}, " +
            "iapProductId=${iapProductId}" +
            ")"
    }

    companion object {
        /**
         * A null array gives an empty list; non-object elements are skipped, and days, price and
         * product id default to 0, 0 and an empty string.
         */
        fun parse(array: JSONArray?): List<OfflinePack> {
            if (array == null) return emptyList()
            val items = ArrayList<OfflinePack>()
            for (i in 0 until array.length()) {
                val obj = array.optJSONObject(i) ?: continue
                // The continue inside the argument list abandons this element before construction,
                // so a pack with a blank code is never added; a blank name falls back to the code.
                items.add(
                    OfflinePack(
                        code = obj.optString("code").takeIf { it.isNotBlank() } ?: continue,
                        name = obj.optString("name").let { if (it.isBlank()) obj.optString("code") else it },
                        days = obj.optInt("days", 0),
                        priceCents = obj.optInt("priceCents", 0),
                        iapProductId = obj.optString("iapProductId", ""),
                    ),
                )
            }
            return items
        }
    }
}
