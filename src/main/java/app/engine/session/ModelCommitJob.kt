/*
 * Applies the snapshot for key to a language's model in one of two ways. Without force, it bumps
 * the counter, unloads the entry (or notifies listeners when there is none) and reloads from
 * files. On that path it emits the language on the channel exactly once, on success or on failure.
 * With force, it loads from files only when no entry exists; otherwise it imports the snapshot
 * into the live engine.
 */
package app.engine.session

import cn.alsano.ime.engine.NativeOwnerBridge
import java.util.concurrent.atomic.AtomicLong

internal suspend fun runModelCommitJob(
    force: Boolean,
    counter: AtomicLong,
    entry: ModelHandle?,
    owner: LexiconRegistry,
    paths: ModelFileSpec,
    key: String,
): ModelMutation {
    val lang = paths.lang
    val channel = owner.channel
    if (!force) {
        counter.incrementAndGet()
        try {
            if (entry != null) owner.unloadEntry(entry) else owner.notifyListeners(lang)
        } catch (error: Throwable) {
            channel.emit(lang)
            throw error
        }
        return try {
            SnapshotParser.loadSnapshot(paths, key, false)
        } catch (error: Throwable) {
            channel.emit(lang)
            throw error
        }.also { channel.emit(lang) }
    }
    entry ?: return SnapshotParser.loadSnapshot(paths, key, true)
    owner.checkEntryAlive(entry)
    // The snapshot text is merged into the loaded engine's model through the owner.
    val result = entry.deferred.await().submitJob { handle -> NativeOwnerBridge.INSTANCE.importSnapshot(handle, key, true) }.await()
    result.throwIfError()
    val outcome = result.outcome
    // Only the two committed states pass; COMMITTED_UNCONFIRMED becomes BackupStatus.UNCONFIRMED,
    // and any other state throws.
    check(outcome == CommitState.COMMITTED || outcome == CommitState.COMMITTED_UNCONFIRMED) {
        "模型操作未提交"
    }
    check(!result.memoryOnly) { "模型操作未持久化" }
    return ModelMutation(
        if (outcome == CommitState.COMMITTED_UNCONFIRMED) BackupStatus.UNCONFIRMED else BackupStatus.CONFIRMED,
        result.detail,
    )
}
