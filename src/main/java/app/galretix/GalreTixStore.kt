/*
 * Keeps cloud word packs and hotwords on disk per language, each language in its own overlay
 * directory with a JSON manifest of what is installed. Every path goes through overlayDir, which
 * moves an older layout on first access, and caller-supplied names pass resolveInside. Data files
 * are written to a .tmp sibling and renamed into place before the manifest is rewritten the same
 * way. Manifest-touching methods are synchronized on the store instance.
 */
package app.galretix

import java.io.File
import java.security.MessageDigest
import org.json.JSONObject

/**
 * 云词库本地存储：按语种的独立覆盖层目录持久化词包与热词。
 *
 * 存储布局：
 *   <packsRoot>/.overlays/<lang>/
 *     manifest.json       本地版本清单：已安装词包 + hotwords 状态
 *     hotwords.tsv        当前热词全量
 *     <pack-id>.tsv       各词包文件
 *     *.tmp               原子写中转，不影响清单
 */
class GalreTixStore(private val packsRoot: File) {

    /**
     * One manifest entry; its id is the key under packs and is not stored inside the entry's JSON.
     */
    data class Installed(
        val id: String,
        val name: String,
        val category: String,
        val description: String,
        val version: Int,
        val sha256: String,
        val entryCount: Int,
        val enabled: Boolean,
        val etag: String,
        val downloadedAt: Long,
    )

    data class HotState(val etag: String, val refreshedAt: Long, val entryCount: Int)

    // region 清单

    /** 语种覆盖层目录；旧布局 <lang>/overlays 存在时迁移至 .overlays/<lang>。*/
    fun overlayDir(lang: String): File =
        synchronized(lock) {
            val hiddenDir = resolveInside(File(packsRoot, ".overlays"), lang)
            val legacyDir = File(resolveInside(packsRoot, lang), "overlays")
            /**
             * Migration runs lazily on whichever call first touches this language; the companion
             * lock keeps separate store instances from migrating at once.
             */
            if (legacyDir.exists()) {
                // If both layouts exist, nothing is moved and IllegalStateException is thrown.
                check(!hiddenDir.exists()) { "云词库目录冲突，保留原文件：$legacyDir" }
                if (!hiddenDir.parentFile.isDirectory) {
                    hiddenDir.parentFile.mkdirs() || error("无法创建云词库目录")
                }
                // A failed rename is an error only while the legacy directory still exists; if it
                // vanished meanwhile, the hidden directory is used.
                if (!legacyDir.renameTo(hiddenDir) && legacyDir.exists()) {
                    error("无法迁移云词库：$legacyDir")
                }
            }
            hiddenDir
        }

    /**
     * An id whose canonical path leaves the overlay directory throws IllegalArgumentException
     * here.
     */
    fun packFile(lang: String, id: String): File = resolveInside(overlayDir(lang), "$id.tsv")

    fun hotwordsFile(lang: String): File = File(overlayDir(lang), "hotwords.tsv")

    private fun loadManifest(lang: String): JSONObject {
        val f = File(overlayDir(lang), "manifest.json")
        if (!f.isFile) return JSONObject()
        // A missing or unparsable manifest reads as empty, so the next save replaces a corrupt
        // file.
        return runCatching { JSONObject(f.readText()) }.getOrDefault(JSONObject())
    }

    private fun saveManifest(lang: String, manifest: JSONObject) {
        val dir = overlayDir(lang)
        dir.mkdirs()
        val tmp = File(dir, "manifest.json.tmp")
        tmp.writeText(manifest.toString())
        val target = File(overlayDir(lang), "manifest.json")
        // If renaming over the existing manifest fails, the target is deleted and the rename
        // retried.
        if (!tmp.renameTo(target)) { target.delete(); tmp.renameTo(target) }
    }

    /** 已安装词包（文件缺失的清单项会被清除）。*/
    @Synchronized
    fun listPacks(lang: String): List<Installed> {
        val manifest = loadManifest(lang)
        val arr = manifest.optJSONObject("packs") ?: return emptyList()
        var dirty = false
        // Keys are copied to a list first because stale entries are removed from arr inside the
        // loop; non-object values are skipped but kept.
        val result = arr.keys().asSequence().toList().mapNotNull { id ->
            val o = arr.optJSONObject(id) ?: return@mapNotNull null
            val file = packFile(lang, id)
            if (!file.isFile) { dirty = true; arr.remove(id); return@mapNotNull null }
            // Absent fields fall back to empty strings and zero, and enabled to true.
            Installed(
                id = id,
                name = o.optString("name"),
                category = o.optString("category"),
                description = o.optString("description"),
                version = o.optInt("version"),
                sha256 = o.optString("sha256"),
                entryCount = o.optInt("entryCount"),
                enabled = o.optBoolean("enabled", true),
                etag = o.optString("etag"),
                downloadedAt = o.optLong("downloadedAt"),
            )
        }.sortedBy { it.id }
        // Only rewritten when something was pruned.
        if (dirty) saveManifest(lang, manifest)
        return result
    }

    @Synchronized
    fun loadHotState(lang: String): HotState? {
        val o = loadManifest(lang).optJSONObject("hotwords") ?: return null
        // A manifest entry without its file reads as no hotwords; unlike listPacks, the entry is
        // not pruned.
        if (!hotwordsFile(lang).isFile) return null
        return HotState(o.optString("etag"), o.optLong("refreshedAt"), o.optInt("entryCount"))
    }

    // endregion

    // region 写入（安装 / 卸载）

    /**
     * 原子落盘词包，返回已安装清单项。
     */
    @Synchronized
    fun installPack(
        lang: String,
        meta: GalreTixMeta,
        bytes: ByteArray,
        etag: String,
    ): Installed {
        val dir = overlayDir(lang)
        dir.mkdirs()
        val target = packFile(lang, meta.id)
        val tmp = resolveInside(dir, "${meta.id}.tsv.tmp")
        // The file lands before the manifest changes; if the process stops in between, the file
        // has no entry and listPacks never sees it.
        tmp.writeBytes(bytes)
        if (!tmp.renameTo(target)) { target.delete(); tmp.renameTo(target) }

        val manifest = loadManifest(lang)
        val arr = manifest.optJSONObject("packs") ?: JSONObject().also { manifest.put("packs", it) }
        val existing = arr.optJSONObject(meta.id)
        // A reinstall keeps the previous enabled flag, while new packs start enabled.
        val installed = Installed(
            id = meta.id,
            name = meta.name,
            category = meta.category,
            description = meta.description,
            version = meta.version,
            sha256 = sha256Hex(bytes),
            entryCount = countEntries(bytes),
            enabled = existing?.optBoolean("enabled", true) ?: true,
            etag = etag,
            downloadedAt = System.currentTimeMillis(),
        )
        arr.put(meta.id, installed.toJson())
        saveManifest(lang, manifest)
        return installed
    }

    /** 覆写热词缓存（bytes=null 时保留现有文件，仅刷新 etag 与刷新时间）。*/
    @Synchronized
    fun saveHotwords(lang: String, bytes: ByteArray?, etag: String, refreshedAt: Long) {
        val dir = overlayDir(lang)
        dir.mkdirs()
        val manifest = loadManifest(lang)
        val prev = manifest.optJSONObject("hotwords")
        // Example: null bytes with a previous entryCount of 120 store 120 again with the new etag;
        // with no previous entry they store 0.
        val entryCount = if (bytes != null) {
            val target = hotwordsFile(lang)
            val tmp = File(dir, "hotwords.tsv.tmp")
            tmp.writeBytes(bytes)
            if (!tmp.renameTo(target)) { target.delete(); tmp.renameTo(target) }
            countEntries(bytes)
        } else {
            prev?.optInt("entryCount") ?: 0
        }
        manifest.put("hotwords", JSONObject()
            .put("etag", etag)
            .put("refreshedAt", refreshedAt)
            .put("entryCount", entryCount))
        saveManifest(lang, manifest)
    }

    @Synchronized
    fun setPackEnabled(lang: String, id: String, enabled: Boolean): Boolean {
        val manifest = loadManifest(lang)
        // Returns false without writing when the pack has no entry.
        val obj = manifest.optJSONObject("packs")?.optJSONObject(id) ?: return false
        obj.put("enabled", enabled)
        saveManifest(lang, manifest)
        return true
    }

    /** 删除词包文件及清单项，返回清单中是否存在该项。*/
    @Synchronized
    fun removePack(lang: String, id: String): Boolean {
        val manifest = loadManifest(lang)
        val arr = manifest.optJSONObject("packs")
        val removed = arr?.has(id) == true
        arr?.remove(id)
        // The file is deleted and the manifest saved even when no entry existed.
        packFile(lang, id).delete()
        saveManifest(lang, manifest)
        return removed
    }

    // endregion

    companion object {
        /**
         * Shared by every store instance; only overlayDir takes it.
         */
        private val lock = Any()

        /** 解析 base 下的子路径，并确认其位于 base 目录之内。*/
        private fun resolveInside(base: File, name: String): File {
            val f = File(base, name)
            val basePath = base.canonicalPath
            // The separator suffix rejects the base itself and prefix-sharing siblings: base
            // /p/.overlays with name ../.overlays2/x becomes /p/.overlays2/x and fails.
            require(f.canonicalPath.startsWith(basePath + File.separator)) { "路径越界：$name" }
            return f
        }

        /** 有效词条数：非空白且不以 # 开头的行。*/
        fun countEntries(bytes: ByteArray): Int {
            var n = 0
            for (line in bytes.toString(Charsets.UTF_8).lineSequence()) {
                // Only a # in the first column marks a comment, so "  #x" counts; lines a, blank,
                // "# c", d give 2.
                if (line.isBlank() || line.startsWith("#")) continue
                n++
            }
            return n
        }

        /** 词包 sha256（Hex）。*/
        fun sha256Hex(bytes: ByteArray): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
            // For a negative Byte, %x adds 256, so each byte yields two lowercase digits, 64
            // characters in all.
            return digest.joinToString("") { "%02x".format(it) }
        }

        /**
         * listPacks reads these same keys back.
         */
        private fun Installed.toJson(): JSONObject = JSONObject()
            .put("name", name)
            .put("category", category)
            .put("description", description)
            .put("version", version)
            .put("sha256", sha256)
            .put("entryCount", entryCount)
            .put("enabled", enabled)
            .put("etag", etag)
            .put("downloadedAt", downloadedAt)
    }
}
