package app.offline

import org.json.JSONObject

/** 将 JSON 对象解析为 [CatalogEntry]。 */
object FeatureCatalogParser {
    fun parse(obj: JSONObject): CatalogEntry {
        val features = mutableMapOf<String, CatalogFeature>()
        val featuresObj = obj.optJSONObject("features")
        if (featuresObj != null) {
            val keys = featuresObj.keys()
            while (keys.hasNext()) {
                val name = keys.next()
                // Entries that are not JSON objects are skipped.
                val f = featuresObj.optJSONObject(name) ?: continue
                // Missing fields default to available false, an empty model list and
                // estimatedBytes 0.
                features[name] = CatalogFeature(
                    available = f.optBoolean("available", false),
                    models = jsonToStringList(f.optJSONArray("models")),
                    estimatedBytes = f.optLong("estimatedBytes", 0L),
                )
            }
        }
        // Missing code or label come back from optString as "".
        return CatalogEntry(
            code = obj.optString("code"),
            label = obj.optString("label"),
            features = features,
            estimatedBytes = obj.optLong("estimatedBytes", 0L),
        )
    }
}
