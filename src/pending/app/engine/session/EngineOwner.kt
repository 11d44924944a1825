package app.engine.session

import cn.alsano.ime.engine.NativeOwnerBridge
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.LinkedHashMap
import java.util.concurrent.Executors

internal class EngineOwner(
    internal var handle: Long,
    lang: String
) {
    internal val lock = Object()
    internal val executor = Executors.newSingleThreadExecutor(NamedThreadFactory(lang, 1))
    internal val pending = LinkedHashMap<Long, CompletableDeferred<Unit>>()
    internal var scheduled = false
    internal var writer: CompletableDeferred<Unit>? = null
    internal var failure: Throwable? = null
    internal var viewRevision: Long = NativeOwnerBridge.viewRevision(handle)
    internal val state = MutableStateFlow<Any?>(null)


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
    internal fun openWriter(): Deferred<Unit> = synchronized(lock) {
        writer ?: run {
            checkOpen()
            registerSequence(NativeOwnerBridge.close(handle)).also { writer = it }
        }
    }

    internal fun checkOpen() {
        failure?.let { throw IllegalStateException("Native writer pipeline failed", it) }
        // The owner counts as closed once the handle is zero or a writer exists.
        check(handle != 0L && writer == null) { "Engine owner is closed" }
    }

    internal fun snapshot(expected: Long?): QueryHandle = synchronized(lock) {
        checkOpen()
        // A null expected skips the check; a mismatch means the model view moved on since the
        // caller read it.
        if (expected != null && expected != viewRevision) throw ModelChangedException()
        val id = NativeOwnerBridge.query(handle)
        QueryHandle(id, NativeOwnerBridge.queryViewRevision(id))
    }

    /**
     * Not synchronized itself; every caller here holds lock. Sequences must be non-zero and not
     * already pending.
     */
    internal fun registerSequence(seq: Long): CompletableDeferred<Unit> {
        check(seq != 0L && seq !in pending) { "Native owner returned duplicate sequence" }
        return CompletableDeferred<Unit>().also {
            pending[seq] = it
            // The flag keeps this method from queuing a second writer loop while one is scheduled.
            if (!scheduled) {scheduled = true; executor.execute { runWriterLoop(this) } }
        }
    }

    internal fun resolveSequence(action: (Long) -> Number): CompletableDeferred<Unit> = synchronized(lock) {
        checkOpen()
        registerSequence(action(handle).toLong())
    }

    internal fun tokenChoices(tokens: List<String>, list: List<String>): TokenChoiceHandle = synchronized(lock) {
        checkOpen()
        TokenChoiceHandle(this, NativeOwnerBridge.tokenChoice(handle, tokens.toTypedArray(), list!!.toTypedArray()))
    }

    internal fun openTrace(queryHandle: Long, queryRevision: Long, initialKeys: String, limit: Int, mode: Int, exact: Boolean, context: List<String>, previous: List<String>, guard: GuardedCondition): CandidateProvider = synchronized(lock) {
        checkOpen()
        // Context words are joined with the unit separator character.
        CandidateProvider(this, NativeOwnerBridge.traceNew(handle, queryHandle, queryRevision, initialKeys, limit, mode, exact, context.joinToString("\u001f"), 3, previous.toTypedArray()), guard)
    }
}
