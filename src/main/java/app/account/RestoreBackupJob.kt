/*
 * Restores a cloud backup for one language onto the device. It downloads a gzip payload, checks it
 * against an optional SHA-256 header, parses it as JSON and rejects versions above 1. After
 * confirming the learning-record revision is still current, it merges the user model, writes the
 * settings, and replaces phrases by id, in that order. It returns a summary of what was applied.
 */
package app.account

import androidx.core.content.edit
import app.ime.Language
import app.ime.SettingsStore
import app.ime.UserPhraseUtils
import app.network.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.util.Locale
import java.util.zip.GZIPInputStream

/**
 * 把云端备份"应用"到本机。
 *
 * - 词库:备份中的 userModel 交给本语种的同步对象合并,overwrite 反映用户本次选择;默认 false。
 * - 设置:逐键写入,跳过 [SettingsStore.knownKeys] 中的 key,且只在 [restoreSettings] 时应用。
 * - 用户短语:按 id 替换本机同 id 的短语(保留本机的时间戳),且只在 [restorePhrases] 时应用。
 */
internal class RestoreBackupJob(
    private val language: String,
    private val service: CloudBackupService,
    private val restoreSettings: Boolean,
    private val restorePhrases: Boolean,
    private val overwrite: Boolean = false,
) {
    suspend operator fun invoke(): RestoreResult {
        // Fails fast with IllegalArgumentException before any network call when the code is not
        // one of Language.all.
        require(language in Language.all.map { it.code }) { "未知语种:$language" }
        val sync = service.userModelSource(language)
        val (gz, headers) = withContext(Dispatchers.IO) {
            service.apiClient.httpClient.fetchBytes("/api/v1/backup/$language")
        }
        (headers["X-Sha256"] ?: headers["x-sha256"])?.let { expected ->
            if (!expected.equals(CloudBackupService.sha256Hex(gz), ignoreCase = true)) {
                throw ApiException(0, "云端备份校验失败,请重试")
            }
        }
        // Any failure here, such as a corrupt gzip stream or text that is not JSON, becomes the
        // same ApiException.
        val root = runCatching {
            JSONObject(
                GZIPInputStream(ByteArrayInputStream(gz)).use { input ->
                    String(input.readBytes(), Charsets.UTF_8)
                },
            )
        }.getOrElse { throw ApiException(0, "云端备份无法解析,请重新备份") }
        // 只认 v=1:v>1 的载荷来自更新版本,本版不认识,拒绝并提示升级。
        if (root.optInt("v") > 1) throw ApiException(0, "该备份来自更新版本的输入法,请先升级应用")
        // 合并前最后一道检查:学习记录在下载期间已更改则取消本次恢复。
        check(sync.isRevisionCurrent()) {
            "学习记录已更改，本次恢复已取消"
        }
        // A missing or blank userModel leaves merge null, so sync is never called and local
        // learning data stays untouched.
        val userModel = root.optString("userModel").takeIf(String::isNotBlank)
        val merge = userModel?.let { sync.sync(it, overwrite) }

        if (restoreSettings) {
            root.optJSONObject("settings")?.let { chosen ->
                val map = chosen.keys().asSequence().associateWith(chosen::opt)
                // All accepted keys go through one editor, so they are committed together.
                service.prefs.prefs.edit {
                    map.forEach { (key, raw) ->
                        if (key in SettingsStore.excludedKeys) return@forEach
                        // Decimal JSON numbers parse as Double, which matches no branch and is
                        // skipped.
                        when (raw) {
                            is Boolean -> putBoolean(key, raw)
                            is Int -> putInt(key, raw)
                            is Long -> putLong(key, raw)
                            is Float -> putFloat(key, raw)
                            is String -> putString(key, raw)
                            else -> Unit // 跳过未知/不支持类型,不崩
                        }
                    }
                }
            }
        }

        // 用户短语:云端短语按 id 写回库,与本机同 id 的短语替换;返回处理的条数。
        val phrasesRestored = if (!restorePhrases) 0 else (root.optJSONArray("phrases") ?: null)?.let { arr ->
            var n = 0
            for (i in 0 until arr.length()) {
                val p = arr.optJSONObject(i) ?: continue
                val code = p.optString("code").trim().lowercase(Locale.ROOT)
                // For example, code " AbC " becomes "abc"; with no id, the id becomes "c:abc".
                val id = p.optString("id").ifBlank { if (code.isNotEmpty()) "c:$code" else "" }
                if (id.isBlank() && code.isEmpty()) continue
                // If createPhrase returns null, the entry is skipped and not counted.
                val cloud = UserPhraseUtils.createPhrase(
                    id = id,
                    text = p.optString("text"),
                    shortcut = if (p.has("shortcut")) p.optString("shortcut") else code,
                    sortOrder = p.optInt("sort_order", i),
                )?.copy(pinned = p.optBoolean("pinned")) ?: continue
                val repository = service.phraseRepository
                val local = repository.findPhrase(cloud.id)
                // 除时间戳外与本机相同则无需写回
                if (local == null || local.copy(lastUsedAt = 0L) != cloud) {
                    val merged = cloud.copy(lastUsedAt = local?.lastUsedAt ?: 0L)
                    // The old entry with this id is removed and the merged one is appended, so a
                    // changed phrase moves to the end of the snapshot list.
                    repository.update(repository.snapshot.value.filter { it.id != cloud.id } + merged)
                    repository.onChange?.invoke(merged, false)
                }
                // Counts every phrase that was built, including unchanged ones that were not
                // written.
                n++
            }
            n
        } ?: 0
        // settingsRestored is true whenever a settings object existed, even if every key in it was
        // excluded.
        return RestoreResult(
            userModelMutation = merge,
            settingsRestored = restoreSettings && root.has("settings"),
            phrasesRestored = phrasesRestored,
            createdAt = root.optString("createdAt"),
        )
    }
}
