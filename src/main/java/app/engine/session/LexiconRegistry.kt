/*
 * Keeps at most one engine entry per language key and manages its load, reuse, retirement and
 * eviction under a mutex per language. getOrLoad creates or replaces the entry inside the lock,
 * awaits the async load outside it, then takes the lock again to confirm the entry is still
 * current before it runs the open callback and publishes the dictionary. unloadEntry always clears
 * the ready flag first, removes the entry from both maps, cancels and joins the load job, then
 * closes the engine, and every caller shown runs it under NonCancellable. A load that fails for a
 * reason other than cancellation is evicted, which emits the language on the shared flow, while
 * removeLanguage notifies listeners instead. getReadyDictionary takes no lock and relies on
 * instance identity to reject stale results.
 */
package app.engine.session

import app.pack.PackException
import app.runtime.EngineBindings
import app.runtime.EngineHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * 词库注册表：负责词库条目的生命周期管理（创建、加载、退役、驱逐）、
 * 引用计数（usage）协调、互斥锁管理以及事件通知。
 *
 * 并发设计：
 * - **keyMutexes**：per-language 锁，串行化该语言条目表的变更与引用计数操作
 */
internal class LexiconRegistry(
    private val scope: CoroutineScope,
    private val bindings: EngineBindings,
) {

    lateinit var host: EngineHost

    // ── 核心数据结构 ──

    /** 每语言互斥锁——串行化该语言词库条目的变更与引用计数（usage）操作 */
    private val keyMutexes = ConcurrentHashMap<String, Mutex>()

    /** 全局词库条目表：语言 → 词库条目 */
    internal val entries = ConcurrentHashMap<String, ModelHandle>()

    /** 事件监听列表（CopyOnWriteArrayList 保证并发安全） */
    val listeners = CopyOnWriteArrayList<EngineTableListener>()

    /** 每语言的会话用量计数 */
    internal val usageCounters = ConcurrentHashMap<String, AtomicLong>()

    /** 已就绪并发布的词典：语言 → 词典 */
    internal val readyDictionaries = ConcurrentHashMap<String, SessionEngine>()

    /** 条目被移出条目表时发出对应的语言键。 */
    internal val channel = MutableSharedFlow<String>(extraBufferCapacity = 16)
    val eventChannel = channel

    // ── 词库加载 ──

    /**
     * 加载（或复用）指定语言的 LX 词库。
     */
    suspend fun getOrLoad(
        languageKey: String,
        lexicon: () -> EngineSpec?,
        open: ((SessionEngine) -> Unit)?
    ): SessionEngine {
        val languageMutex = mutexFor(languageKey)
        val entry = languageMutex.withLock {
            // The snapshot is read while the language lock is held, so comparing it with the
            // current entry and replacing that entry happen as one step for other holders of the
            // lock; a null snapshot fails with PackException code 1.
            val snapshot = lexicon()
                ?: throw PackException("词库尚未就绪: $languageKey", 1)
            require(snapshot.lang == languageKey)
            // Only the "zh" key needs a non-empty packIdentity, and require throws
            // IllegalArgumentException when it is missing.
            if (languageKey == "zh") {
                val identity = snapshot.packIdentity
                require(!identity.isNullOrEmpty()) { "中文引擎必须绑定已安装词库的代次身份" }
            }
            val existing = entries[languageKey]
            if (existing != null) {
                // A current entry that was retired or whose load job was cancelled makes this call
                // throw rather than get replaced.
                checkEntryAlive(existing)
            }
            // Reuse depends on equals between the specs: a different snapshot unloads the old
            // entry, so the lookup below finds nothing and a fresh load starts.
            if (existing != null && existing.spec != snapshot) {
                withContext(NonCancellable) { unloadEntry(existing) }
            }
            var activeEntry = entries[languageKey]
            if (activeEntry == null) {
                val newEntry = createEntry(snapshot)
                activeEntry = newEntry
                entries[languageKey] = newEntry
            }
            activeEntry
        }
        // Awaiting happens outside the lock, so a refresh or removal can unload the entry
        // meanwhile; the alive checks at the two later lock sections reject an entry retired
        // during the wait.
        val runtime = runWithEntry(entry) { entry.deferred.await() }
        if (runtime != null && open != null) {
            mutexFor(languageKey).withLock {
                checkEntryAlive(entry)
                open(runtime)
            }
        }
        // checkNotNull throws IllegalStateException if the load finished without setting state.
        val dictionary = runWithEntry(entry) { checkNotNull(entry.state) }
        mutexFor(languageKey).withLock {
            checkEntryAlive(entry)
            readyDictionaries[languageKey] = dictionary
        }
        return dictionary
    }

    /**
     * 校验模型文件身份后，为该语言创建带用量计数的会话凭据。
     */
    suspend fun openSession(spec: ModelFileSpec): EngineSync {
        val languageKey = spec.lang
        val mutex = mutexFor(languageKey)
        mutex.withLock {
            val existing = entries[languageKey]
            checkModelIdentity(existing, spec)
            val acquired = languageKey
            // One counter per language is created once and then shared; its current value is
            // handed over as a baseline, and this method never changes it.
            val acquiredUsage = usageCounters.getOrPut(acquired) { AtomicLong() }
            val count = acquiredUsage.get()
            return EngineSync(acquiredUsage, count, this, spec)
        }
    }

    /**
     * 在语言锁内生成指定模型文件的检查结果。
     */
    suspend fun inspectModel(spec: ModelFileSpec): ModelInspection {
        val languageMutex = mutexFor(spec.lang)
        return languageMutex.withLock {
            // Holding the lock keeps the entry for this language from being swapped while the
            // inspection reads it.
            withContext(NonCancellable) { ModelInspection(spec, entries[spec.lang]) }
        }
    }

    /**
     * 卸载指定语言的当前词库条目。
     */
    suspend fun refreshLanguage(languageKey: String) {
        val languageMutex = mutexFor(languageKey)
        languageMutex.withLock {
            val entry = entries[languageKey] ?: return
            withContext(NonCancellable) {
                unloadEntry(entry)
            }
        }
    }

    /**
     * 保留指定语言的词库条目，卸载其余。
     */
    suspend fun retainOnly(keep: Set<String>) {
        // Keys are copied first and each one takes its own language lock, so keys added later are
        // kept and a key already removed just returns.
        val victims = entries.keys.filter { it !in keep }
        for (key in victims) {
            refreshLanguage(key)
        }
    }

    /**
     * 在语言锁内卸载指定语言的词库条目并执行给定操作，结束后通知监听者。
     */
    suspend fun <T> removeLanguage(languageKey: String, unregister: suspend () -> T): T {
        val languageMutex = mutexFor(languageKey)
        return languageMutex.withLock {
            val entry = entries[languageKey]
            try {
                if (entry != null) {
                    withContext(NonCancellable) { unloadEntry(entry) }
                }
                unregister()
            } finally {
                // Listeners are notified even when unregister throws, but only if an entry
                // existed, and the language lock is still held during notification.
                if (entry != null) {
                    withContext(NonCancellable) { notifyListeners(languageKey) }
                }
            }
        }
    }

    /**
     * 执行与词库条目相关的操作；失败时若条目任务已取消，先卸载该条目再抛出异常。
     */
    suspend fun <T> runWithEntry(entry: ModelHandle, block: suspend () -> T): T {
        try {
            return block()
        } catch (thrown: Throwable) {
            // Cleanup happens only when the load job was cancelled; any other failure is rethrown
            // with the entry left in place.
            if (entry.deferred.isCancelled) {
                withContext(NonCancellable) {
                    mutexFor(entry.spec.lang).withLock {
                        // An entry already retired by another unload is not unloaded again.
                        if (entry.ready.ready) unloadEntry(entry)
                    }
                }
            }
            throw thrown
        }
    }

    /**
     * 检查词库条目是否存活。
     */
    fun checkEntryAlive(entry: ModelHandle) {
        val snapshot = entry.spec
        if (!entry.ready.ready) {
            throw PackException("本次词库资源已退役: ${snapshot.lang}", 1)
        }
        // Reference identity means an entry that was evicted or replaced in the table counts as
        // retired even while its ready flag is still true.
        if (entries[snapshot.lang] !== entry || entry.deferred.isCancelled) {
            throw PackException("本次词库资源已退役: ${snapshot.lang}", 1)
        }
    }

    // ── 内部工具 ──

    internal fun mutexFor(languageKey: String): Mutex = keyMutexes.getOrPut(languageKey) { Mutex() }

    // ── 内部：条目生命周期管理 ──

    /**
     * 创建新词库条目，启动异步加载任务。
     */
    private fun createEntry(spec: EngineSpec): ModelHandle {
        val created = ModelHandle(spec)
        // A LAZY start ensures the deferred field and the completion handler are in place before
        // bindings.load runs with the handle.
        created.deferred = scope.async(start = CoroutineStart.LAZY) {
            bindings.load(spec, created)
        }
        created.deferred.invokeOnCompletion { error ->
            if (error != null && error !is CancellationException) {
                scope.launch { evictEntry(created) }
            }
        }
        created.deferred.start()
        return created
    }

    /**
     * 仅当条目仍有效且已发布的词典属于该条目时，返回指定语言的就绪词典。
     */
    fun getReadyDictionary(lang: String): SessionEngine? {
        val entry = entries[lang] ?: return null
        val ready = entry.ready.ready
        if (!ready) return null
        if (entry.deferred.isCancelled) return null
        val current = readyDictionaries[lang] ?: return null
        // Instance identity ties the published dictionary to this entry, so a dictionary left over
        // from a replaced entry yields null.
        return current.takeIf { it === entry.state }
    }

    /**
     * 在语言锁内将仍为当前的条目移出条目表，并发出该语言的事件。
     */
    internal suspend fun evictEntry(entry: ModelHandle) {
        val languageKey = entry.spec.lang
        mutexFor(languageKey).withLock {
            // The two-argument remove acts only while this key still maps to the given entry, so a
            // late eviction cannot drop a newer one; the entry is not closed here.
            if (entries.remove(languageKey, entry)) {
                readyDictionaries.remove(languageKey)
                channel.emit(languageKey)
            }
        }
    }

    /**
     * 卸载词库条目：标记退役，移出条目表与就绪词典，再取消加载任务并关闭引擎。
     */
    internal suspend fun unloadEntry(target: ModelHandle) {
        val snapshot = target.spec
        // The flag is cleared before anything else so that alive checks and getReadyDictionary
        // reject the entry even before its job is cancelled.
        target.ready.ready = false
        if (entries.remove(snapshot.lang, target)) {
            readyDictionaries.remove(snapshot.lang)
        }
        target.deferred.cancelAndJoin()
        // The load job is over now; a loaded engine and its Chinese session are closed here.
        EngineCloser(target, this).close()
    }

    /**
     * 依次通知监听者该语言的词库表已变化。
     */
    internal suspend fun notifyListeners(languageKey: String) {
        // Iterating over a copy keeps listener changes during callbacks out of this pass; an
        // exception from one listener stops the ones after it.
        for (listener in listeners.toList()) {
            listener.onChanged(languageKey)
        }
    }

    companion object {
        /**
         * 校验条目与调用者快照指向同一组模型文件。
         */
        internal fun checkModelIdentity(entry: ModelHandle?, spec: ModelFileSpec) {
            val active = entry ?: return
            val resources = active.spec
            // With no active entry the check passes; otherwise the entry's userModelFile is
            // compared with the caller's modelFile by canonical path, and a mismatch throws
            // IllegalArgumentException.
            require(resources.userModelFile.canonicalFile == spec.modelFile.canonicalFile) {
                "Learning model identity does not match the active engine for ${spec.lang}"
            }
            require(resources.installationFile.canonicalFile == spec.installationFile.canonicalFile) {
                "Learning model identity does not match the active engine for ${spec.lang}"
            }
        }
    }
}
