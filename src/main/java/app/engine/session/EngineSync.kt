/*
 * Commits a model or reads a model snapshot for one language while holding that language's mutex.
 * Each path first checks that the shared revision still equals the one captured when this object
 * was made, and that the stored entry matches the requested model.
 */
package app.engine.session

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicLong

class EngineSync internal constructor(
    val revision: AtomicLong,
    val expectedRevision: Long,
    internal val store: LexiconRegistry,
    internal val request: ModelFileSpec
) {
    internal suspend fun sync(label: String, force: Boolean): ModelMutation {
        val mutex = store.mutexFor(request.lang)
        mutex.lock()
        try {
            if (!isRevisionCurrent()) throw IllegalStateException("学习记录已更改，本次同步已取消")
            val entry = store.entries[request.lang]
            LexiconRegistry.checkModelIdentity(entry, request)
            // The commit runs as non-cancellable so a cancelled caller cannot stop it partway;
            // finally still releases the mutex.
            return withContext(NonCancellable) {
                runModelCommitJob(force, revision, entry, store, request, label)
            }
        } finally {
            mutex.unlock()
        }
    }

    internal fun isRevisionCurrent(): Boolean {
        return revision.get() == expectedRevision
    }

    internal suspend fun fetch(): ModelSnapshot {
        val mutex = store.mutexFor(request.lang)
        mutex.lock()
        try {
            if (!isRevisionCurrent()) throw IllegalStateException("学习记录已更改，本次同步已取消")
            val entry = store.entries[request.lang]
            LexiconRegistry.checkModelIdentity(entry, request)
            // With no loaded entry, the snapshot is read from the request's files rather than from
            // a running engine.
            if (entry == null) {
                return SnapshotParser.readSnapshot(request)
            }
            store.checkEntryAlive(entry)
            val engine = entry.deferred.await()
            return ModelSnapshot(engine.snapshot().snapshot)
        } finally {
            mutex.unlock()
        }
    }
}
