/*
 * Copies one bundled asset into a file while computing its SHA-256 and reporting copy progress,
 * and carries the context, storage and pack state store that install steps share. The copy reads
 * in 1 MiB chunks. Before each read it checks for coroutine cancellation and checks the request
 * handle. Progress for the copy stage is reported in the range 0 to 0.3.
 */
package app.pack

import android.content.Context
import app.compose.ui.MergeResult
import cn.alsano.ime.core.pack.PackStateStore
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

class AssetPackStore(
    val context: Context,
    val storage: MergeResult,
    val packManager: PackStateStore,
) {
    /**
     * Maps a language to the SHA-256 of its last copied bundled archive; PackInstallTask writes it
     * and reads it back to skip reinstalling.
     */
    val versions = ConcurrentHashMap<String, String>()

    companion object {
        // Returns the digest as lowercase hex, two digits per byte, so 32 bytes give 64
        // characters.
        suspend fun copyAssetWithHash(
            store: AssetPackStore,
            assetPath: String,
            target: File,
            request: PackRequest,
            lang: String,
        ): String {
            val manager = store.packManager
            val appContext = store.context
            target.parentFile?.mkdirs()
            val digest = MessageDigest.getInstance("SHA-256")
            // Compressed assets cannot be opened as a descriptor; progress is then unknown.
            val totalBytes = runCatching {
                // Falls back to -1 when no descriptor can be opened, which switches progress to
                // the indeterminate value -1.
                appContext.assets.openFd(assetPath).use { it.length }
            }.getOrDefault(-1L)
            var copied = 0L
            appContext.assets.open(assetPath).use { input ->
                target.outputStream().buffered(1024 * 1024).use { output ->
                    val buffer = ByteArray(1024 * 1024)
                    while (true) {
                        coroutineContext.ensureActive()
                        manager.checkHandle(request)
                        val read = input.read(buffer)
                        if (read < 0) break
                        digest.update(buffer, 0, read)
                        output.write(buffer, 0, read)
                        copied += read
                        // With a known size, copying 5 MiB of 10 MiB reports 0.5 × 0.3 = 0.15.
                        manager.updateProgress(
                            handle = request,
                            stage = PackStage.COPY,
                            progress = if (totalBytes > 0) (copied.toFloat() / totalBytes) * 0.3f else -1f,
                        )
                    }
                }
            }
            // Runs only after the whole stream is written and closed, so an empty asset still
            // leaves an empty target file.
            if (target.length() == 0L) throw PackException("$lang 内置包为空")
            return digest.digest().joinToString("") { "%02x".format(it) }
        }
    }
}
