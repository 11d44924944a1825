/*
 * Keeps a user's phrases, per-language lexicons and clipboard items in step between this device
 * and a remote service, storing each sync cursor as a long in a local key-value store. Local
 * phrase edits wait in an in-memory queue until a push drains them, while pulls fetch only changes
 * after the stored phrase revision and skip ids that still have local edits pending. A lexicon
 * sync downloads the newer remote copy, merges it into an engine, then uploads the engine's state
 * against the remote revision it saw. Pulls and pushes of phrases share one lock so cursor updates
 * never interleave, and lexicon syncs run one at a time.
 */
package app.sync

import app.data.PublicKeyParams
import app.engine.session.BackupStatus
import app.engine.session.EngineSync
import app.engine.session.ModelMutation
import cn.alsano.ime.core.UserPhrase
import java.io.ByteArrayInputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Each operation first checks the gates returned by syncSettings, and lexicon sync checks them
 * again after every suspension point, because they can change while a call is waiting.
 */
class PhraseSyncer(
    val scope: CoroutineScope,
    val remoteApi: PublicKeyParams,
    private val localStore: PublicKeyParams,
    val syncSettings: () -> SyncGates,
    val deviceIdProvider: () -> String,
    private val seedPhrasesProvider: () -> List<UserPhrase>,
    private val settingsCallback: (List<SyncedPhrase>) -> Any?,
    private val fetchLexicon: suspend (String) -> EngineSync,
) {
    /**
     * Supplies the time stamped under lexicon_last_sync_at on each lexicon fetch.
     */
    private val clock: () -> Long = { System.currentTimeMillis() }
    /**
     * Held by both phrase push and pull, so the phrase_rev cursor is read and written by one of
     * them at a time.
     */
    private val syncMutex = Mutex()
    /**
     * Taken with tryLock, so a lexicon sync that finds another running returns at once instead of
     * waiting.
     */
    private val writeMutex = Mutex()
    /** Local phrase changes not yet uploaded, by phrase id. */
    val phraseCache = LinkedHashMap<String, SyncedPhrase>()

    /**
     * Engines whose merged lexicon came back unconfirmed, kept so that a later sync of that
     * language stops while the engine's revision is still current.
     */
    private val loadingLexicons = ConcurrentHashMap<String, EngineSync>()
    private val lexiconSource = MutableStateFlow<String?>(null)
    val currentLexicon: StateFlow<String?> = lexiconSource.asStateFlow()

    var onDevicesChanged: (() -> Any?)? = null
    /**
     * Receives only clipboard items from other devices whose content is not blank.
     */
    var changeListener: ((List<RemoteClip>) -> Any?)? = null
    var currentLang: String? = null
    var lastSyncTime = 0L
    var syncJob: Job? = null
    private var retryCount = 0
    val debounceMillis = 3000L

    suspend fun uploadPendingPhrases() {
        if (!syncSettings().canSyncPhrases) return
        val batch: List<SyncedPhrase>
        synchronized(phraseCache) {
            // An empty queue returns without taking syncMutex or calling the remote service.
            if (phraseCache.isEmpty()) return
            batch = phraseCache.values.toList()
            phraseCache.clear()
        }
        syncMutex.withLock {
            runCatching { remoteApi.pushPhrases(batch) }
                // The pull cursor moves to the push's revision only when the push made the one
                // revision after it; otherwise another device's changes in between are still to pull.
                .onSuccess { rev -> if (rev == localStore.getLong("phrase_rev") + 1) localStore.putLong(rev, "phrase_rev") }
                .onFailure {
                    // Put the batch back so the next upload retries it.
                    synchronized(phraseCache) { for (u in batch) phraseCache.putIfAbsent(u.id, u) }
                }
        }
    }

    suspend fun syncPhrases() {
        if (!syncSettings().canSyncPhrases) return
        syncMutex.withLock {
            val since = localStore.getLong("phrase_rev")
            // This return also leaves syncPhrases, so a failed pull skips the one-time seeding
            // below and leaves the cursor unchanged.
            val pull = runCatching { remoteApi.pullPhrases(since) }.getOrNull() ?: return
            val currentIds = synchronized(phraseCache) { phraseCache.keys.toSet() }
            // Remote items whose ids still have local edits pending are dropped, so the local edit
            // wins and is pushed later.
            val newRemote = pull.items.filter { it.id !in currentIds }
            settingsCallback(newRemote)
            localStore.putLong(pull.rev, "phrase_rev")
        }
        if (localStore.getLong("phrase_seeded") == 0L) {
            // The flag is set before the phrases are read, so seeding happens at most once, even
            // when there are no phrases to seed.
            localStore.putLong(1L, "phrase_seeded")
            val local: List<UserPhrase> = seedPhrasesProvider()
            if (local.isNotEmpty()) {
                synchronized(phraseCache) {
                    // putIfAbsent keeps any edit already queued for the same id over the seeded
                    // copy.
                    for (p in local) phraseCache.putIfAbsent(p.id, PhraseSyncer.toEntry(p, false))
                }
                scope.launch { uploadPendingPhrases() }
            }
        }
    }

    suspend fun refreshLexicons(langs: ArrayList<String>) {
        syncPhrases()
        uploadPendingPhrases()
        if (!syncSettings().canSyncLexicon) return
        val manifest = runCatching { remoteApi.fetchLexiconManifest() }.getOrNull() ?: return
        for (entry in manifest) {
            if (entry.lang !in langs) continue
            // Only languages the caller asked for are checked, and only a newer revision triggers
            // a sync: with 4 stored and 5 in the manifest, the language syncs.
            if (entry.rev > localStore.getLong("lexicon_rev_${entry.lang}")) {
                syncLexicon(entry.lang)
            }
        }
    }

    /**
     * Retries up to three times with exponential backoff; stops when lexicon sync is
     * disabled or the engine revision is no longer current.
     */
    suspend fun syncLexicon(lang: String) {
        if (!syncSettings().canSyncLexicon) return
        if (!writeMutex.tryLock()) return
        try {
            val loading = loadingLexicons[lang]
            // An import still awaiting confirmation for this language is left in place while its
            // engine revision is current.
            if (loading != null && loading.isRevisionCurrent()) return
            loadingLexicons.remove(lang)
            // Clear only this language's pending result; other languages stay.
            languageMap.value = languageMap.value - lang
            val engine = runCatching { fetchLexicon(lang) }.getOrElse { return }
            localStore.putLong(clock(), "lexicon_last_sync_at")
            retryCount = 0
            var remoteRev = -1L
            var attempt = 0
            while (attempt < 3) {
                if (!syncSettings().canSyncLexicon || !engine.isRevisionCurrent()) return

                val localRev = localStore.getLong("lexicon_rev_$lang")
                val blob = runCatching { remoteApi.downloadLexicon(lang) }.getOrElse { return }
                if (!syncSettings().canSyncLexicon || !engine.isRevisionCurrent()) return
                // When no blob exists, 0 is sent as the base revision of the upload below.
                remoteRev = blob?.rev ?: 0L
                if (blob != null && blob.rev > localRev) {
                    val serialized = runCatching {
                        GZIPInputStream(ByteArrayInputStream(blob.gzipBody)).use {
                            it.readBytes()
                        }.toString(Charsets.UTF_8)
                    }.getOrNull() ?: return
                    val rebuilt = runCatching { engine.sync(serialized, true) }.getOrElse { return }
                    // An unconfirmed merge is parked with its result and the stored revision is
                    // not advanced, so the same blob counts as newer next time.
                    if (rebuilt.durability == BackupStatus.UNCONFIRMED) {
                        loadingLexicons[lang] = engine
                        languageMap.value = languageMap.value + (lang to rebuilt)
                        return
                    }
                    if (!syncSettings().canSyncLexicon || !engine.isRevisionCurrent()) return
                    localStore.putLong(blob.rev, "lexicon_rev_$lang")
                }
                val snapshot = runCatching { engine.fetch().json }.getOrElse { return } ?: return
                val upload = runCatching { LexiconPackage.build(lang, snapshot) }.getOrElse { return }
                // Uploads above 8,388,608 bytes (8 × 1024 × 1024) are abandoned without retry.
                if (upload.body.size > 8 * 1024 * 1024) return
                if (!syncSettings().canSyncLexicon || !engine.isRevisionCurrent()) return
                // remoteRev tells the server which revision this upload was built on.
                val outcome = runCatching { remoteApi.uploadLexicon(upload, remoteRev) }.getOrElse { return }
                if (!syncSettings().canSyncLexicon || !engine.isRevisionCurrent()) return
                when (outcome) {
                    is UploadAccepted -> {
                        localStore.putLong(outcome.rev, "lexicon_rev_$lang")
                        return
                    }
                    is UploadRetry -> {
                        // Backoff after the first and second retry is 2000 ms and 4000 ms. After
                        // the third retry the loop ends with no delay and no stored revision.
                        attempt++
                        if (attempt < 3) delay((1 shl attempt) * 1000L)
                    }
                }
            }
        } finally { writeMutex.unlock() }
    }

    /** Fetches up to 20 clipboard items after the last seen id; skips this device's own and blank ones. */
    suspend fun pullRemoteClips() {
        val sync = syncSettings(); if (!sync.loggedIn || sync.offline || !sync.clip) return
        val after = localStore.getLong("clip_after_id")
        val changes = runCatching { remoteApi.fetchClipItems(after, 20) }.getOrNull() ?: return
        if (changes.isEmpty()) return
        // The cursor moves to the highest id before filtering, so skipped items are not fetched
        // again. For ids 41 to 45 it becomes 45.
        localStore.putLong(changes.maxOf { it.id }, "clip_after_id")
        val self = deviceIdProvider()
        val filtered = changes.filter { it.deviceId != self && !it.content.isBlank() }
        if (filtered.isNotEmpty()) changeListener?.invoke(filtered)
    }

    /** Starts a background phrase sync when signed in and online. */
    fun launchSync() {
        val sync = syncSettings()
        if (sync.loggedIn && !sync.offline) scope.launch {
            // Pulling first brings phrase_rev up to date, so the push that follows can advance it
            // when its revision lands exactly one past the cursor.
            syncPhrases()
            uploadPendingPhrases()
        }
    }

    /**
     * Written only in syncLexicon. A language gets an entry when its merge is unconfirmed and
     * loses it when that language is synced again. Each update replaces the whole map.
     */
    private val languageMap: MutableStateFlow<Map<String, ModelMutation>> = MutableStateFlow(emptyMap())

    /** Import results still awaiting confirmation, keyed by language. */
    val lexicons: StateFlow<Map<String, ModelMutation>> = languageMap.asStateFlow()

    /**
     * Used by seeding with deleted set to false. Entries it builds always carry 0 as their sixth
     * constructor argument.
     */
    companion object {
        /** Deleted entries carry blank text and shortcut and are never pinned. */
        fun toEntry(phrase: UserPhrase, deleted: Boolean): SyncedPhrase = SyncedPhrase(
            phrase.id,
            if (!deleted) phrase.text else "",
            if (deleted) "" else phrase.shortcut,
            phrase.sortOrder,
            phrase.pinned && !deleted,
            0L,
            deleted,
        )
    }
}
