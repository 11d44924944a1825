/*
 * Keeps one state flow per language, pairing on-disk availability with the current operation.
 * Flows are created lazily from loadState on first lookup, and updates synchronize on the flow
 * object itself. Progress, failure and release updates apply only when the request's generation
 * matches the current loading operation, so stale requests are dropped. Availability comes from
 * reading manifest.json and the archive from disk, and mutex is the lock the installer holds for
 * its whole run.
 */
package cn.alsano.ime.core.pack

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import app.pack.FailedOperation
import app.pack.FileExistsCheck
import app.pack.InstalledAvailability
import app.pack.InvalidAvailability
import app.pack.PackAvailability
import app.pack.PackException
import app.pack.PackIdle
import app.pack.PackLoading
import app.pack.PackMissing
import app.pack.PackRequest
import app.pack.PackState
import app.pack.PackStage
import app.pack.InstallPackJob
import app.compose.ui.MergeResult
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong

/**
 * 词库生命周期状态机,按语种保存可用性与当前操作。
 */
class PackStateStore(
    val pathResolver: MergeResult,
    val installer: suspend (String, InstallPackJob) -> Unit,
) {

    /**
     * Held by PackInstaller.install across verification and the installer callback, so anything
     * else taking it waits for the whole install.
     */
    val mutex = Mutex()

    private val states = HashMap<String, MutableStateFlow<PackState>>()
    val generation = AtomicLong(0)

    /**
     * The map lock only guards creation; the first call for a language reads the disk through
     * loadState, and later calls return the same flow.
     */
    fun stateFor(lang: String): MutableStateFlow<PackState> = synchronized(states) {
        states.getOrPut(lang) {
            val initial = PackState(loadState(lang), PackIdle)
            MutableStateFlow(initial)
        }
    }

    fun getManifest(lang: String): PackManifest? =
        (stateFor(lang).value.availability as? InstalledAvailability)?.manifest

    fun isLoaded(lang: String): Boolean =
        stateFor(lang).value.availability is InstalledAvailability

    fun checkHandle(handle: PackRequest) {
        val holder = stateFor(handle.language)
        val valid = synchronized(holder) {
            val op = holder.value.operation
            // A request is current only while the operation is loading with the same generation;
            // idle, failed or a newer generation all fail the check.
            op is PackLoading && op.generation == handle.generation
        }
        if (!valid) throw CancellationException("词库操作已取消或被新任务替代")
    }

    fun updateProgress(handle: PackRequest, stage: PackStage, progress: Float) {
        val holder = stateFor(handle.language)
        synchronized(holder) {
            // Stale or finished requests are dropped silently here, unlike checkHandle, which
            // throws.
            val op = holder.value.operation as? PackLoading ?: return
            if (op.generation != handle.generation) return
            holder.value = holder.value.withOperation(
                PackLoading(
                    op.generation,
                    op.action,
                    stage,
                    progress
                )
            )
        }
    }

    fun fail(handle: PackRequest, message: String) {
        val holder = stateFor(handle.language)
        synchronized(holder) {
            val op = holder.value.operation as? PackLoading ?: return
            if (op.generation != handle.generation) return
            // Availability is re-read from disk, except that an invalid state is kept when the
            // disk now reads as installed, so a failure never upgrades an invalid pack to
            // installed.
            val current =
                loadState(handle.language)
                    .let { if (holder.value.availability is InvalidAvailability && it is InstalledAvailability) holder.value.availability else it }
            holder.value = PackState(current, FailedOperation(handle.action, message))
        }
    }

    fun release(handle: PackRequest) {
        val holder = stateFor(handle.language)
        synchronized(holder) {
            val op = holder.value.operation as? PackLoading ?: return
            if (op.generation != handle.generation) return
            holder.value = PackState(
                holder.value.availability,
                PackIdle
            )
        }
    }

    /**
     * Removes the installed pack of [lang]: its directory goes to the trash, which is emptied on
     * start, and the pack counts as missing. Refused while an install of it is running; callers
     * hold [mutex], as installs do.
     */
    fun remove(lang: String) {
        val holder = stateFor(lang)
        synchronized(holder) {
            if (holder.value.operation is PackLoading) throw PackException("词库正在安装,请稍后再试")
            val dir = pathResolver.dirOf(lang)
            if (dir.exists()) {
                // The nanoTime suffix keeps repeated removals of the same language from colliding
                // in the trash, and renaming first takes the pack out of its directory before the
                // slower recursive delete.
                val trashed = File(pathResolver.trashDir.apply { mkdirs() }, "$lang-${System.nanoTime()}")
                if (!dir.renameTo(trashed)) throw PackException("无法移除 $lang 词库")
                trashed.deleteRecursively()
            }
            holder.value = PackState(PackMissing, PackIdle)
        }
    }

    fun loadState(lang: String): PackAvailability {
        val dir = pathResolver.dirOf(lang)
        val manifestFile = File(pathResolver.dirOf(lang), "manifest.json")
        val trie = pathResolver.archiveOf(lang)
        // Both the manifest and the archive must exist, otherwise the pack counts as missing
        // rather than invalid.
        if (!manifestFile.exists() || !trie.exists()) return PackMissing
        return try {
            val manifest = PackManifest.json.decodeFromString<PackManifest>(manifestFile.readText(Charsets.UTF_8))
            if (manifest.lang != lang) {
                InvalidAvailability(dir, "语种不符:manifest=${manifest.lang},期望 $lang")
            } else {
                manifest.validate(FileExistsCheck(dir, 0))
                    ?.let { InvalidAvailability(dir, it) }
                    ?: InstalledAvailability(manifest, dir)
            }
        } catch (t: Throwable) {
            // Any read or parse error becomes an invalid state carrying the message instead of
            // propagating.
            InvalidAvailability(dir, "manifest 损坏:" + t.message)
        }
    }
}
