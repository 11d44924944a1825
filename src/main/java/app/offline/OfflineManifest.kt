/*
 * Models the on-disk record of installed offline components, mapping each component name to
 * per-language ManifestEntry values, along with the language list, dialect and version. readFile
 * and parse load it leniently and fill defaults for missing or malformed fields. merge returns a
 * new manifest with OCR models added, and save writes it back in the same JSON layout that parse
 * reads.
 */
package app.offline

import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OfflineManifest(
    val version: String,
    val platform: String,
    val installed: Map<String, Map<String, ManifestEntry>>,
    val langs: List<String>,
    val dialect: String,
    val updatedAt: String,
) {
    /**
     * Builds a new manifest without touching this one. Existing component maps are copied, then
     * each model entry is stored under the ocr component by its sdkLang, replacing any entry
     * already there.
     */
    fun merge(
        models: Map<OcrModelKey, ManifestEntry>,
        langs: ArrayList<String>,
        dialect: String,
        version: String,
        updatedAt: String,
    ): OfflineManifest {
        val nextInstalled = mutableMapOf<String, MutableMap<String, ManifestEntry>>()
        for ((component, entries) in installed) {
            nextInstalled[component] = entries.toMutableMap()
        }
        for ((key, entry) in models) {
            nextInstalled.getOrPut("ocr") { mutableMapOf() }[key.sdkLang] = entry
        }
        // A blank version keeps the current one; platform is carried over while dialect and
        // updatedAt are replaced outright.
        val nextVersion = if (version.isBlank()) this.version else version
        // Old languages come first and duplicates keep their first position, so [en, fr] merged
        // with [fr, de] gives [en, fr, de].
        return OfflineManifest(
            version = nextVersion,
            platform = platform,
            installed = nextInstalled,
            langs = (this.langs + langs).distinct(),
            dialect = dialect,
            updatedAt = updatedAt,
        )
    }

    /**
     * Writes the full JSON to a sibling file ending in .tmp and then renames it over the target,
     * so the target is replaced in one step where the filesystem allows.
     */
    @Throws(JSONException::class)
    fun save(file: File) {
        file.parentFile?.mkdirs()
        val tmp = File(file.parentFile, file.name + ".tmp")
        val installedJson = JSONObject()
        for ((component, entries) in installed) {
            val componentJson = JSONObject()
            for ((sdkLang, entry) in entries) {
                componentJson.put(
                    sdkLang,
                    JSONObject()
                        .put("sha256", entry.sha256)
                        .put("bytes", entry.bytes),
                )
            }
            installedJson.put(component, componentJson)
        }
        val json = JSONObject()
            .put("version", version)
            .put("platform", platform)
            .put("installed", installedJson)
            .put("langs", JSONArray(langs))
            .put("dialect", dialect)
            .put("updatedAt", updatedAt)
        tmp.writeText(json.toString())
        // If the first rename fails, for example where renaming onto an existing file is refused,
        // the old file is deleted and the rename is tried again.
        if (!tmp.renameTo(file)) {
            file.delete()
            tmp.renameTo(file)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OfflineManifest) return false
        if (version != other.version) return false
        if (platform != other.platform) return false
        if (installed != other.installed) return false
        if (langs != other.langs) return false
        if (dialect != other.dialect) return false
        if (updatedAt != other.updatedAt) return false
        return true
    }

    override fun hashCode(): Int {
        var result = version.hashCode()
        result = 31 * result + platform.hashCode()
        result = 31 * result + installed.hashCode()
        result = 31 * result + langs.hashCode()
        result = 31 * result + dialect.hashCode()
        result = 31 * result + updatedAt.hashCode()
        return result
    }

    override fun toString(): String {
        return "OfflineManifest(" +
            "version=${version}, " +
            "platform=${platform}, " +
            "installed=${installed}, " +
            "langs=${langs}, " +
            "dialect=${dialect}, " +
            "updatedAt=${updatedAt}" +
            ")"
    }

    companion object {
        /**
         * Missing sections become empty. A component or language entry that is not a JSON object
         * is skipped rather than failing the parse, and an entry lacking sha256 or bytes gets an
         * empty digest or a zero size.
         */
        fun parse(obj: JSONObject): OfflineManifest {
            val installed = mutableMapOf<String, Map<String, ManifestEntry>>()
            val installedJson = obj.optJSONObject("installed") ?: JSONObject()
            for (component in installedJson.keys()) {
                val componentJson = installedJson.optJSONObject(component) ?: continue
                val entries = mutableMapOf<String, ManifestEntry>()
                for (sdkLang in componentJson.keys()) {
                    val entryJson = componentJson.optJSONObject(sdkLang) ?: continue
                    val sha256 = entryJson.optString("sha256", "")
                    val bytes = entryJson.optLong("bytes", 0L)
                    entries[sdkLang] = ManifestEntry(bytes = bytes, sha256 = sha256)
                }
                installed[component] = entries
            }
            val langsArray = obj.optJSONArray("langs") ?: JSONArray()
            val langs = mutableListOf<String>()
            for (i in 0 until langsArray.length()) {
                val value = langsArray.optString(i)
                // Blank language codes are dropped, but duplicates are kept as read.
                if (value.isNotBlank()) langs.add(value)
            }
            val version = obj.optString("version", "")
            val platform = obj.optString("platform", "android")
            val supported = LanguageCodes.supportedLanguages
            val rawDialect = obj.optString("dialect", "").trim().lowercase()
            // The dialect is trimmed and lowercased, and any value not in
            // LanguageCodes.otherCodes, including a missing one, falls back to wz.
            val dialect = if (rawDialect in LanguageCodes.otherCodes) rawDialect else "wz"
            val updatedAt = obj.optString("updatedAt", "")
            return OfflineManifest(
                version = version,
                platform = platform,
                installed = installed,
                langs = langs,
                dialect = dialect,
                updatedAt = updatedAt,
            )
        }

        /**
         * Returns null when the path is not a regular file or when reading or JSON parsing throws,
         * so a corrupt manifest is handled like an absent one.
         */
        fun readFile(file: File): OfflineManifest? {
            if (!file.isFile) return null
            return try {
                parse(JSONObject(file.readText()))
            } catch (_: Throwable) {
                null
            }
        }
    }
}
