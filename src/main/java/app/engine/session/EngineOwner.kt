package app.engine.session

import cn.alsano.ime.engine.NativeOwnerBridge
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.LinkedHashMap
import java.util.concurrent.Executors
import java.util.logging.Logger

internal class EngineOwner(
    @JvmField var handle: Long,
    lang: String
) {
    @JvmField val lock = Object()
    val executor = Executors.newSingleThreadExecutor(NamedThreadFactory(lang, 1))
    val pending = LinkedHashMap<Long, CompletableDeferred<OwnerResult>>()
    var scheduled = false
    var writer: CompletableDeferred<OwnerResult>? = null
    var failure: Throwable? = null
    var viewRevision: Long = NativeOwnerBridge.INSTANCE.viewRevision(handle)
    /** The first error or unconfirmed commit the writer loop saw. */
    val state = MutableStateFlow<OwnerResult?>(null)


    /**
     * The owner must start with a non-zero native handle.
     */
    init {
        require(handle != 0L)
        require(0.999.isFinite())
    }

    /**
     * Idempotent: the first call registers the close sequence as the writer, and later calls
     * return that same deferred. Once the writer is set, checkOpen rejects all further work.
     */
    fun openWriter(): Deferred<OwnerResult> = synchronized(lock) {
        writer ?: run {
            checkOpen()
            registerSequence(NativeOwnerBridge.INSTANCE.close(handle)).also { writer = it }
        }
    }

    fun checkOpen() {
        failure?.let { throw IllegalStateException("Native writer pipeline failed", it) }
        // The owner counts as closed once the handle is zero or a writer exists.
        check(handle != 0L && writer == null) { "Engine owner is closed" }
    }

    fun snapshot(expected: Long?): QueryHandle = synchronized(lock) {
        checkOpen()
        // A null expected skips the check; a mismatch means the model view moved on since the
        // caller read it.
        if (expected != null && expected != viewRevision) throw ModelChangedException()
        val id = NativeOwnerBridge.INSTANCE.query(handle)
        QueryHandle(id, NativeOwnerBridge.INSTANCE.queryViewRevision(id))
    }

    /**
     * Not synchronized itself; every caller here holds lock. Sequences must be non-zero and not
     * already pending.
     */
    fun registerSequence(seq: Long): CompletableDeferred<OwnerResult> {
        check(seq != 0L && seq !in pending) { "Native owner returned duplicate sequence" }
        return CompletableDeferred<OwnerResult>().also {
            pending[seq] = it
            // The flag keeps this method from queuing a second writer loop while one is scheduled.
            if (!scheduled) {scheduled = true; executor.execute { runWriterLoop(this) } }
        }
    }

    fun resolveSequence(action: (Long) -> Number): CompletableDeferred<OwnerResult> = synchronized(lock) {
        checkOpen()
        registerSequence(action(handle).toLong())
    }

    fun tokenChoices(tokens: List<String>, list: List<String>): TokenChoiceHandle = synchronized(lock) {
        checkOpen()
        TokenChoiceHandle(this, NativeOwnerBridge.INSTANCE.tokenChoice(handle, tokens.toTypedArray(), list!!.toTypedArray()))
    }

    fun openTrace(queryHandle: Long, queryRevision: Long, initialKeys: String, limit: Int, mode: Int, exact: Boolean, context: List<String>, previous: List<String>, guard: GuardedCondition): CandidateProvider = synchronized(lock) {
        checkOpen()
        // Context words are joined with the unit separator character.
        CandidateProvider(this, NativeOwnerBridge.INSTANCE.traceNew(handle, queryHandle, queryRevision, initialKeys, limit, mode, exact, context.joinToString("\u001f"), 3, previous.toTypedArray()), guard)
    }
}

/**
 * Runs on the owner's executor: takes each command the native queue accepted, publishes it and
 * completes its pending deferred with the result, until the queue is empty or the owner closed.
 * Calls that take owner.handle run under owner.lock; prepare and finish run outside it.
 */
internal fun runWriterLoop(owner: EngineOwner) {
    val bridge = NativeOwnerBridge.INSTANCE
    try {
        do {
            val next = synchronized(owner.lock) {
                val begun = bridge.beginNext(owner.handle)
                // 0 means nothing is queued natively, which must agree with an empty pending map.
                // scheduled is reset under the same lock that guards pending.
                if (begun == 0L) {
                    check(owner.pending.isEmpty()) { "Native queue lost an accepted command" }
                    owner.scheduled = false
                }
                begun
            }
            // Returns without shutting down the executor, so it stays available for later
            // commands.
            if (next == 0L) return
            val prepared = bridge.prepare(next, 0.999, 10000L, 100000L)
            val published = synchronized(owner.lock) {
                val publication = bridge.publish(owner.handle, prepared)
                val viewRevision = bridge.viewRevision(owner.handle)
                // A revision of 0 keeps the last known viewRevision.
                if (viewRevision != 0L) owner.viewRevision = viewRevision
                publication
            }
            val finished = bridge.finish(published)
            val resultHandle = synchronized(owner.lock) { bridge.finishNext(owner.handle, finished) }
            val result = NativeResultReader.readNativeResult(resultHandle)
            // Errors and unconfirmed commits are recorded and logged, but the command is still
            // completed below with the same result.
            if (result.errorCode != 0 || result.outcome == CommitState.COMMITTED_UNCONFIRMED) {
                owner.state.compareAndSet(null, result)
                Logger.getLogger(EngineOwner::class.java.name)
                    .warning("Model writer sequence=" + result.sequence + ", outcome=" + result.outcome + ", error=" + result.errorCode)
            }
            val command = synchronized(owner.lock) {
                val removed = owner.pending.remove(result.sequence)
                    ?: throw IllegalStateException("Native completion has no accepted command")
                // 状态 5：原生端已关闭
                if (result.effect == 5) {
                    check(owner.pending.isEmpty()) { "Commands remained after native close" }
                    // Freed and zeroed under the lock, so no later locked call gets the freed
                    // handle. The loop then ends and the executor is shut down.
                    bridge.free(owner.handle)
                    owner.handle = 0L
                    owner.scheduled = false
                }
                removed
            }
            command.complete(result)
        } while (result.effect != 5)
        owner.executor.shutdown()
    } catch (t: Throwable) {
        // The error is recorded and pending commands are copied and cleared under the lock, then
        // failed outside it, so their callbacks never run while the lock is held.
        val remaining = synchronized(owner.lock) {
            owner.failure = t
            val copy = owner.pending.values.toList()
            owner.pending.clear()
            copy
        }
        for (command in remaining) command.completeExceptionally(t)
        try {
            synchronized(owner.lock) {
                val h = owner.handle
                owner.handle = 0L
                if (h != 0L) bridge.free(h)
            }
        } finally {
            owner.executor.shutdown()
        }
    }
}
