/*
 * Verifies an unpacked dictionary pack for one language and hands it to the store's installer
 * callback once every check passes. install holds the store's mutex throughout. It parses and
 * validates manifest.json, then checks each listed file's presence, size and SHA-256 in turn.
 * Before each file it re-checks cancellation and the request's generation, and it reports progress
 * to the store as it goes.
 */
package cn.alsano.ime.core.pack

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock
import app.pack.FileExistsCheck
import app.pack.InstallPackJob
import app.pack.PackException
import app.pack.PackRequest
import app.pack.PackStage
import app.support.sha256Hex
import java.io.File

/**
 * 校验已解包的词库文件,全部通过后交给 [PackStateStore.installer]。可取消。
 * @param handle 当前操作句柄,version 须匹配
 */
class PackInstaller(
    private val handle: PackRequest,
    private val lang: String,
    private val store: PackStateStore,
) {

    suspend fun install(owner: CoroutineScope): PackManifest {
        if (handle.language != lang) throw IllegalArgumentException("operation 语种不匹配")
        store.mutex.withLock {
            // Checked again after acquiring the lock, since the wait may outlast a cancellation or
            // a newer request replacing this one.
            owner.coroutineContext.ensureActive()
            store.checkHandle(handle)

            val dir = File(store.pathResolver.root, lang)
            val manifestFile = File(dir, "manifest.json")
            if (!manifestFile.exists()) throw PackException("缺 manifest.json")
            val manifest = try {
                PackManifest.json.decodeFromString<PackManifest>(manifestFile.readText(Charsets.UTF_8))
            } catch (t: Throwable) {
                throw PackException("manifest 解析失败:${t.message}", 0)
            }
            if (manifest.lang != lang) throw PackException("语种不符:manifest=${manifest.lang},期望 $lang", 0)
            manifest.validate(FileExistsCheck(dir, 1))?.let { throw PackException(it) }

            val total = manifest.files.size
            // Progress is -1 before any file is checked, then (i+1)/total after each one, so with
            // 4 files it reads 0.25, 0.5, 0.75, 1; an empty file list skips the loop and never
            // divides.
            store.updateProgress(handle, PackStage.VERIFY, -1f)
            for ((i, entry) in manifest.files.withIndex()) {
                owner.coroutineContext.ensureActive()
                store.checkHandle(handle)
                val f = File(dir, entry.name)
                if (!f.exists()) throw PackException("缺文件 ${entry.name}", 0)
                if (f.length() != entry.size) {
                    throw PackException("${entry.name} 大小不符(${f.length()} != ${entry.size})", 0)
                }
                if (!f.sha256Hex().equals(entry.sha256, ignoreCase = true)) {
                    // Only a hash mismatch deletes the file; missing or wrong-size files are left
                    // in place.
                    f.delete()
                    throw PackException("${entry.name} SHA-256 不符", 0)
                }
                store.updateProgress(handle, PackStage.VERIFY, (i + 1f) / total)
            }

            store.installer(lang, InstallPackJob(owner, store, handle, lang, dir, manifest))
            return manifest
        }
    }
}
