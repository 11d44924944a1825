/*
 * Installs or updates one language's bundled pack from the assets entry packs/<lang>.imp,
 * returning true only when a fresh install ran. It returns false when no such asset exists. It
 * also returns false when the installed manifest already matches the bundled archive hash and the
 * archive file is present. Otherwise it claims a new generation and sets a loading state in the
 * language's slot. It then copies the asset to a temporary file while hashing it, unseals it into
 * a rebuilt directory, and writes the manifest with the hash. Finally it runs PackInstaller on the
 * IO dispatcher. Failures release or fail the request and are rethrown, and the temporary file is
 * always deleted.
 */
package app.pack

import app.archive.unsealPackManifest
import cn.alsano.ime.core.pack.PackInstaller
import cn.alsano.ime.core.pack.PackManifest
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class PackInstallTask(
    private val store: AssetPackStore,
    private val lang: String,
) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        val entries = store.context.assets.list("packs").orEmpty()
        if ("$lang.imp" !in entries) return false

        val currentManifest = store.packManager.getManifest(lang)
        // Null until this store has copied the archive once, so the quick check below cannot pass
        // on a first run and the asset is copied to learn its hash.
        val currentVersion = store.versions[lang]
        // Already installed from the same bundled archive: nothing to do.
        if (
            currentVersion != null &&
            currentManifest?.matchesBundledArchive(lang, currentVersion) == true &&
            store.storage.archiveOf(lang).isFile
        ) {
            return false
        }

        val action = if (currentManifest == null) PackAction.INSTALL else PackAction.UPDATE
        // Each attempt that gets past the quick check takes a new generation, which becomes part
        // of the request.
        val generation = store.packManager.generation.incrementAndGet()
        val request = PackRequest(
            language = lang,
            generation = generation,
            action = action,
        )
        val slot = store.packManager.stateFor(lang)
        // Locks the slot so the read-modify-write of its value is not interleaved with other code
        // that synchronizes on the same slot.
        synchronized(slot) {
            val initial = slot.value.withOperation(
                PackLoading(
                    generation = generation,
                    action = action,
                    stage = PackStage.BUNDLED,
                    progress = -1f,
                ),
            )
            slot.value = initial
        }

        val temp = File(store.storage.root, "$lang.imp.tmp")
        return try {
            store.packManager.checkHandle(request)
            val archiveSha256 = AssetPackStore.copyAssetWithHash(store, "packs/$lang.imp", temp, request, lang)
            store.versions[lang] = archiveSha256
            // Repeats the match test with the freshly computed hash. This covers a manifest that
            // already matches when the hash was not cached, and then ends without extracting.
            if (
                currentManifest?.matchesBundledArchive(lang, archiveSha256) == true &&
                store.storage.archiveOf(lang).isFile
            ) {
                store.packManager.release(request)
                false
            } else {
                // Checks the caller's scope, not only the current coroutine, before the
                // destructive extraction starts.
                scope.coroutineContext.ensureActive()
                store.packManager.checkHandle(request)
                store.packManager.updateProgress(request, PackStage.EXTRACT, 0.35f)
                val targetDirectory = File(store.storage.root, lang)
                // Clears any earlier extraction so files from an older pack cannot survive next to
                // the new ones.
                targetDirectory.deleteRecursively()
                targetDirectory.mkdirs()
                val manifest = unsealPackManifest(
                    store.context,
                    temp,
                    targetDirectory,
                    lang,
                ).withBundledArchiveSha256(archiveSha256)
                // The stored manifest carries the archive hash that later runs compare against.
                File(targetDirectory, "manifest.json").writeText(
                    PackManifest.json.encodeToString(PackManifest.serializer(), manifest)
                )
                store.packManager.updateProgress(request, PackStage.VERIFY, 0.9f)
                withContext(Dispatchers.IO) {
                    PackInstaller(request, lang, store.packManager).install(this)
                }
                true
            }
        } catch (error: Exception) {
            // Cancellation only releases the request, while other errors mark it failed with the
            // message or a fixed fallback text; both paths rethrow.
            if (error is CancellationException) store.packManager.release(request)
            else store.packManager.fail(request, error.message ?: "内置词库解封失败")
            throw error
        } finally {
            temp.delete()
        }
    }
}
