/*
 * Builds a version-1 JSON document for one language from three sources: the engine's user model
 * text, the settings store's preferences and the current phrase snapshot. It also parses the
 * server's backup list into CloudBackup records. BackupUploadCoroutine gzips the built JSON and
 * uses sha256Hex to hash the compressed result. buildBackupJson suspends because the user model
 * comes from a suspend factory.
 */
package app.account

import app.engine.session.EngineSync
import app.ime.SettingsStore
import cn.alsano.ime.core.UserPhraseStore
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

/**
 * 云端备份:构建 JSON 包 + 拉取备份列表。
 */
class CloudBackupService(
    val prefs: SettingsStore,
    val phraseRepository: UserPhraseStore,
    val apiClient: BackupService,
    val userModelSource: suspend (String) -> EngineSync,
) {

    suspend fun buildBackupJson(lang: String): JSONObject {
        // A null model json is stored as an empty string, so "userModel" is always present.
        val userModelJson = userModelSource(lang).fetch().json ?: ""

        // createdAt is formatted in UTC, and the XXX pattern prints the zero offset as Z rather
        // than +00:00.
        val root = JSONObject()
            .put("v", 1)
            .put("lang", lang)
            .put("createdAt", java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", java.util.Locale.US).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date()))
            .put("userModel", userModelJson)

        // settings: 只导出非 known key 且值非空的项
        val settingsJson = JSONObject(
            prefs.prefs.all
                .filterKeys { it !in SettingsStore.excludedKeys }
                .filterValues { it != null }
                .mapValues { (_, v) -> v!! }
        )
        root.put("settings", settingsJson)

        // phrases
        val phrases = phraseRepository.snapshot.value
        // Phrases are read once from the snapshot's current value, so later edits are not
        // included.
        val phrasesArr = JSONArray()
        for (p in phrases) {
            // The shortcut is written twice, under "shortcut" and under "code".
            phrasesArr.put(
                JSONObject()
                    .put("id", p.id)
                    .put("text", p.text)
                    .put("shortcut", p.shortcut)
                    .put("sort_order", p.sortOrder)
                    .put("pinned", p.pinned)
                    .put("code", p.shortcut)
            )
        }
        root.put("phrases", phrasesArr)
        return root
    }

    /** 拉取云端备份列表。 */
    suspend fun fetchBackupList(): List<CloudBackup> {
        val obj = apiClient.httpClient.get("/api/v1/backup")
        val arr = obj.optJSONArray("items")
        val list = mutableListOf<CloudBackup>()
        // A response with no "items" array gives an empty list.
        for (i in 0 until (arr?.length() ?: 0)) {
            // Entries that are not JSON objects are skipped; missing fields read as empty strings
            // or 0.
            val it = arr?.optJSONObject(i) ?: continue
            list += CloudBackup(
                lang = it.optString("lang"),
                sizeBytes = it.optLong("sizeBytes"),
                sha256 = it.optString("sha256"),
                deviceId = it.optString("deviceId"),
                createdAt = it.optString("createdAt"),
            )
        }
        return list
    }

    /**
     * The hex is lowercase with two characters per byte, 64 in all; a negative byte such as -1
     * prints as ff.
     */
    companion object {
        /** 计算 SHA-256 摘要的十六进制字符串。 */
        fun sha256Hex(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}
