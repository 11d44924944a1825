package app.engine.session

import cn.alsano.ime.engine.NativeBridge
import cn.alsano.ime.engine.NativeOwnerBridge
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * SessionEngine sits above one [EngineOwner]. Candidate queries run on the query [executor], each
 * with its own cancellable native token. Mutating jobs (learning, user-dict import, word lookups,
 * the fuzzy switch) are submitted to the owner, and the most recent one is remembered so that
 * queries and operations can wait for it first.
 */
class SessionEngine internal constructor(
    val dictName: String,
    @JvmField internal val nativeState: EngineOwner,
    private val dispatcher: CoroutineDispatcher,
    internal val executor: ExecutorService,
    @JvmField internal val enabledCheck: () -> Boolean,
    keyCasefold: Boolean,
    fuzzy: Boolean,
    val sessionId: String?,
) {
    /** Closed latch; no new query is enqueued once this is set. */
    @JvmField @Volatile internal var closed: Boolean = false

    /** While set, new queries are refused as if the engine were closing. */
    internal var suspended: Boolean = false

    /** The most recently submitted owner job. */
    internal var lexiconJob: CompletableDeferred<OwnerResult>? = null

    /**
     * Guards the native enqueue critical section of [runQuery] and the set of [activeHandles].
     */
    @JvmField internal val cancelLock = Any()
    /**
     * Tokens of queries handed to the executor. A token is added before execute and removed again
     * if the executor rejects the task. Guarded by cancelLock.
     */
    @JvmField internal val activeHandles = LinkedHashSet<NativeReleaseGuard>()

    /**
     * Guards [lexiconJob]: submitting a job and recording it as the latest one happen atomically.
     */
    @JvmField internal val stateLock = Any()
    /** Counts the jobs submitted to the owner; a query whose count changed meanwhile is stale. */
    @JvmField val jobCounter = AtomicLong()

    /** The model generation the queries see: the number of owner jobs submitted so far. */
    val version: Long get() = jobCounter.get()

    /** While set, a query finding this job no longer active fails with ModelChangedException. */
    @JvmField @Volatile internal var currentJob: Job? = null
    /**
     * Last effective fuzzy flag submitted to the owner. It is written only under stateLock, after
     * its job has been submitted.
     */
    @JvmField @Volatile internal var fuzzyEnabled = fuzzy

    /**
     * 直接向 owner 提交快照作业并返回其结果。
     */
    suspend fun snapshot(): OwnerResult {
        // This bypasses submitJob, so lexiconJob is left unchanged and drainJobs never waits for a
        // snapshot.
        val future = nativeState.resolveSequence(NativeOwnerBridge.INSTANCE::snapshot)
        val result = future.await()
        result.throwIfError()
        return result
    }

    companion object {
        /**
         * Opens the native engine for [lang] and wraps it with its owner; see
         * [PredictionLauncher.runPrediction].
         */
        internal suspend fun open(
            lang: String,
            imlx: File,
            userModel: File?,
            blockTsv: File?,
            keyCasefold: Boolean,
            phraseInComplete: Boolean,
            cacheGamma: Double,
            recallFlags: Int,
            incognito: Boolean,
            assetKey: ByteArray,
            packIdentity: String?,
            installationFile: File?,
            learningEnabled: () -> Boolean,
            session: ChineseInputSession?,
            onSessionCreated: (ChineseInputSession) -> Unit,
        ): SessionEngine = PredictionLauncher().runPrediction(
            lang, imlx, userModel, blockTsv, keyCasefold, phraseInComplete, cacheGamma, recallFlags, incognito,
            assetKey, packIdentity, installationFile, learningEnabled, session, onSessionCreated,
        )

        /**
         * Runs a Chinese candidate query on [engine].
         *
         * [queryStartNs] is the start time of the logical request the query belongs to.
         */
        internal suspend fun requestCandidates(
            engine: SessionEngine,
            inputText: String,
            startPosition: Int,
            mode: Int,
            boundaries: List<Int>?,
            limit: Int,
            semanticPrefix: Boolean,
            syllableDemand: Int = 0,
            preservePinyinTone: Boolean = false,
            queryStartNs: Long? = null,
            skipPartial: Boolean = false,
        ): Any? {
            // Both checks throw IllegalArgumentException before any token is created or the engine
            // is touched.
            require(limit > 0) { "Chinese candidate demand must be positive" }
            require(syllableDemand >= 0) { "Syllable demand cannot be negative" }
            return engine.runQuery(
                queryStartNs,
                ChineseQueryFunction(
                    // Boundaries are the end offsets of the syllables fixed so far.
                    segments = boundaries.orEmpty().mapIndexed { index, end ->
                        inputText.substring(if (index == 0) 0 else boundaries!![index - 1], end).replace("'", "")
                    },
                    query = inputText,
                    limit = 0,
                    offset = startPosition,
                    fuzzy = mode and ChineseQueryFunction.KEY_MODE_FUZZY != 0,
                    partial = mode and ChineseQueryFunction.KEY_MODE_PARTIAL != 0 && !skipPartial,
                    correction = mode and ChineseQueryFunction.KEY_MODE_CORRECTION != 0,
                    pageLength = limit,
                    minConsumed = syllableDemand,
                    // Bit 8 is the nine-key layout; the bits above it are the fuzzy rules.
                    nineKey = mode and ChineseQueryFunction.KEY_MODE_NINE_KEY != 0,
                    fuzzyRules = mode ushr 8,
                ),
            )
        }

        /**
         * Next-word prediction for the text before the cursor ([host]): at most [count] words. The
         * prediction carries the engine generation it was made on, like a Chinese analysis.
         */
        internal suspend fun requestPrediction(
            engine: SessionEngine,
            host: ChinesePredictionHost,
            count: Int,
        ): ChinesePrediction {
            require(count > 0) { "Chinese prediction demand must be positive" }
            return engine.runQuery(null) { snapshot, token, generation ->
                val tokenHandle = synchronized(token) { token.handle }
                val envelope = snapshot.guard.use { query ->
                    ZhPredictAction(host.text.toCharArray(), host, count, 0, tokenHandle).invoke(query)
                }
                @Suppress("UNCHECKED_CAST")
                PredictionBounds.parsePrediction(envelope as Array<String>).copy(modelGeneration = generation)
            }
        }
    }

    /**
     * Submits [job] to the owner and records it as the latest job, so that [drainJobs] waits for it.
     */
    internal fun submitJob(job: (Long) -> Long): CompletableDeferred<OwnerResult> {
        // Submitting and recording happen in one lock hold. That keeps lexiconJob the job
        // submitted last through here, so drainJobs cannot miss a newer one.
        synchronized(stateLock) {
            val future = nativeState.resolveSequence(job)
            jobCounter.incrementAndGet()
            lexiconJob = future
            return future
        }
    }

    /**
     * Runs one word-set update on the owner. Refused while learning is switched off.
     */
    suspend fun updateLexicon(words: List<String?>): OwnerResult {
        val future =
            synchronized(stateLock) {
                // The check and the submit share one stateLock hold, since JVM monitors are
                // re-entrant. setFuzzy cannot turn fuzzy on in between. Failure throws
                // IllegalStateException.
                check(enabledCheck() && !fuzzyEnabled) { "当前已关闭学习" }
                submitJob { handle -> NativeOwnerBridge.INSTANCE.updateLexicon(handle, words) }
            }
        val result = future.await()
        result.throwIfError()
        return result
    }

    /**
     * Imports [bytes] into the user lexicon under [namespace] and returns the count reported by the
     * native layer. Throws when the native layer reports an error.
     */
    suspend fun importUserDict(
        namespace: String,
        bytes: ByteArray,
    ): Long {
        val future = submitJob { handle ->
            NativeOwnerBridge.INSTANCE.importUserDict(handle, namespace, bytes, false)
        }
        val result = future.await()
        result.throwIfError()
        return result.acceptedRows
    }

    /** Adds single [words] to the user model, which keeps them as imported words. */
    suspend fun importWords(words: List<String>): OwnerResult {
        val future = submitJob { handle -> NativeOwnerBridge.INSTANCE.importSingleWords(handle, words.toTypedArray()) }
        val result = future.await()
        result.throwIfError()
        return result
    }

    /** Takes [words] out of the user model, imported or learned. */
    suspend fun unlearnWords(words: List<String>): OwnerResult {
        val future = submitJob { handle -> NativeOwnerBridge.INSTANCE.unlearn(handle, words.toTypedArray()) }
        val result = future.await()
        result.throwIfError()
        return result
    }

    /**
     * Asks the native runtime whether [word] is in the lexicon.
     */
    suspend fun containsWord(word: String): Boolean {
        val future =
            submitJob { handle ->
                NativeOwnerBridge.INSTANCE.containsWord(handle, word)
            }
        val result = future.await()
        result.throwIfError()
        // Any non-zero count means the word was found.
        return result.acceptedRows != 0L
    }

    /**
     * Unloads the overlay or imported user dictionary named [label] and returns how many words it
     * held (0 when none was loaded under that name).
     */
    suspend fun unloadOverlay(label: String): Long {
        val future = submitJob { handle -> NativeOwnerBridge.INSTANCE.unloadOverlay(handle, label) }
        val result = future.await()
        result.throwIfError()
        return result.acceptedRows
    }

    /**
     * The effective flag is [enabled], or on whenever learning is switched off. A job is submitted
     * only when the effective flag changes; otherwise the latest submitted job is awaited.
     */
    suspend fun setFuzzy(enabled: Boolean) {
        val future =
            synchronized(stateLock) {
                check(!closed) { "Engine closed" }
                // Example: enabled = false with learning off gives true. enabled = true always
                // gives true.
                val effectiveFuzzy = enabled || !enabledCheck()
                if (effectiveFuzzy == fuzzyEnabled) {
                    // The flag is unchanged, so nothing is submitted. The latest job, whichever
                    // kind it was, is awaited and its error rethrown. With no job recorded, the
                    // call returns at once.
                    lexiconJob
                } else {
                    submitJob { handle -> NativeOwnerBridge.INSTANCE.setFuzzy(handle, effectiveFuzzy) }.also {
                        // Set inside the lock, so a concurrent call compares against the value
                        // just submitted.
                        fuzzyEnabled = effectiveFuzzy
                    }
                }
            } ?: return
        future.await().throwIfError()
    }

    /**
     * Waits until the latest submitted job has completed and no newer job was submitted meanwhile.
     */
    private suspend fun drainJobs() {
        while (true) {
            // The job is awaited outside the lock so submitters are not blocked. A job that
            // completed exceptionally rethrows here.
            val previous = synchronized(stateLock) { lexiconJob } ?: return
            previous.await()
            // A job submitted during the wait has replaced lexiconJob, so loop and wait for that
            // one too.
            if (synchronized(stateLock) { lexiconJob === previous }) return
        }
    }

    /**
     * Runs [block] as a query task on the query executor with a fresh native query token. The token
     * is cancelled when the calling coroutine is cancelled.
     */
    private suspend fun <T> runQuery(
        queryStartNs: Long?,
        block: (QueryHandle, NativeReleaseGuard, Long) -> T,
    ): T {
        // Fast path only. closed is checked again under cancelLock because it can be set while
        // drainJobs waits.
        if (closed) {
            QueryTracker.logOutcome(null, "engine_closed", null)
            throw CancellationException("Engine closed")
        }

        // Wait for pending owner jobs before the query is enqueued.
        drainJobs()

        val queueNs: Long? = null
        return suspendCancellableCoroutine { cont ->
            val token = NativeReleaseGuard(NativeBridge.INSTANCE.nativeQueryTokenNew(), TokenCancelFunction(), NativeBridge.INSTANCE::nativeQueryTokenFree)
            // Registered before enqueueing, so cancellation at any later point reaches the native
            // token.
            cont.invokeOnCancellation { token.releaseOnce() }
            // The closed/suspended check and the add to activeHandles happen in one cancelLock
            // hold.
            synchronized(cancelLock) {
                when {
                    // A coroutine cancelled before this point is never enqueued.
                    !cont.isActive -> {
                        // The continuation is already cancelled, so only the token is released and
                        // nothing is resumed.
                        token.close()
                        QueryTracker.logOutcome(queueNs, "cancelled_before_enqueue", null, active = false)
                    }
                    closed || suspended -> {
                        token.close()
                        QueryTracker.logOutcome(queueNs, "engine_closing", null, active = cont.isActive)
                        cont.resumeWithException(CancellationException("Engine closing"))
                    }
                    else -> {
                        // Added before execute, so the token is in activeHandles before the task
                        // can run.
                        activeHandles += token
                        try {
                            QueryTracker.logEnqueued(queueNs)
                            @Suppress("UNCHECKED_CAST")
                            executor.execute(QueryTask(queueNs, this@SessionEngine, token, cont as CancellableContinuation<Any?>, queryStartNs, block))
                        } catch (e: RejectedExecutionException) {
                            // The task never ran. Undo the registration, free the token and fail
                            // the caller with the rejection.
                            activeHandles.remove(token)
                            token.close()
                            QueryTracker.logOutcome(queueNs, "rejected", e::class.java.simpleName, cont.isActive)
                            cont.resumeWithException(e)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs [block] on [dispatcher] after pending owner jobs, with a query handle on the current
     * model. Returns [fallback] when the engine is closed, or when rejection or cancellation
     * happens after it was closed.
     */
    suspend fun <T> query(
        fallback: T,
        block: (Long) -> T,
    ): T {
        if (closed) return fallback
        return try {
            drainJobs()
            // closed is read again on the dispatcher, since closing can happen during the drain or
            // the dispatch.
            withContext(dispatcher) {
                if (closed) fallback else nativeState.snapshot(null).use { snapshot -> snapshot.guard.use(block) }
            }
        } catch (e: RejectedExecutionException) {
            if (closed) fallback else throw e
        } catch (e: CancellationException) {
            // This also catches coroutine cancellation, which is this same exception type on the
            // JVM.
            if (closed) fallback else throw e
        }
    }

    fun curVersion(): Long = synchronized(nativeState.lock) { nativeState.viewRevision }
}
