/*
 * Turns one catalog JSON object into a CatalogEntry, giving missing fields defaults instead of
 * throwing.
 */
package app.offline

import app.translate.ui.jsonToStringList
import org.json.JSONObject

/** 将 JSON 对象解析为 [CatalogEntry]。 */
object FeatureCatalogParser {
    fun parse(obj: JSONObject): CatalogEntry {
        val features = LinkedHashMap<String, CatalogFeature>()
        // With no "features" object, the entry gets an empty feature map.
        val featuresObj = obj.optJSONObject("features")
        if (featuresObj != null) {
            val keys = featuresObj.keys()
            while (keys.hasNext()) {
                val name = keys.next()
                // A feature whose value is not a JSON object is skipped.
                val f = featuresObj.optJSONObject(name) ?: continue
                features[name] = CatalogFeature(
                    f.optLong("estimatedBytes", 0L),
                    jsonToStringList(f.optJSONArray("models")),
                    f.optBoolean("available", false),
                )
            }
        }
        // A missing code or label becomes an empty string, and a missing byte count becomes 0.
        return CatalogEntry(
            obj.optString("code"),
            obj.optString("label"),
            LinkedHashMap(features),
            obj.optLong("estimatedBytes", 0L),
        )
    }
}
