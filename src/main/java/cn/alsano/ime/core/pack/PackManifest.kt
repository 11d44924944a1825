/*
 * Maps a language pack's manifest.json and checks it. The bundled-archive digest is compared by
 * matchesBundledArchive and recorded on a copy by withBundledArchiveSha256. validate checks the
 * declared file list together with an existence test that the caller passes in. json leaves
 * default values out, so a null bundledArchiveSha256 is omitted from encoded output.
 */
package cn.alsano.ime.core.pack

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * 语言包清单(manifest.json 的映射)。
 */
@Serializable
data class PackManifest(
    val lang: String,
    val version: String,
    @SerialName("engine_min") val engineMin: String,
    val files: List<PackFile>,
    @SerialName("built_at") val builtAt: String,
    @SerialName("bundled_archive_sha256") val bundledArchiveSha256: String? = null,
) {
    /** 语言一致,且 sha256 为合法的小写十六进制摘要并与内嵌归档记录的一致。 */
    fun matchesBundledArchive(language: String, sha256: String): Boolean =
        lang == language &&
            sha256.matches(Regex("[0-9a-f]{64}")) &&
            bundledArchiveSha256 == sha256

    /**
     * The stored value is not format-checked here, but one that is not 64 lowercase hex characters
     * can never match.
     */
    fun withBundledArchiveSha256(sha256: String): PackManifest = copy(bundledArchiveSha256 = sha256)

    /** 装载预检:要求声明主词库;zh 语言包额外要求 zh_input_preview.bin 恰好声明一次且存在。
     *  返回错误信息,无误时为 null。 */
    fun validate(hasFile: (String) -> Boolean): String? {
        val mainName = "$lang.imlx"
        if (files.none { it.name == mainName }) return "manifest 缺主词库 $mainName"
        if (lang == "zh") {
            // Counting separates a missing entry (0) from a duplicated one (2 or more), each with
            // its own message; for zh the main entry required above is zh.imlx.
            val previewCount = files.count { it.name == "zh_input_preview.bin" }
            when {
                previewCount == 0 -> return "中文词库 manifest 缺必要文件 zh_input_preview.bin"
                previewCount != 1 -> return "中文词库 manifest 重复声明 zh_input_preview.bin"
            }
            // hasFile is only consulted for the preview file, not for the main dictionary.
            if (!hasFile("zh_input_preview.bin")) return "中文词库缺必要文件 zh_input_preview.bin"
        }
        return null
    }

    companion object {
        /** Manifest 的 JSON 编码配置。 */
        val json = Json { encodeDefaults = false }
    }
}
