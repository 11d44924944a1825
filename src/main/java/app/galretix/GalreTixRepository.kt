/*
 * Keeps each language's word packs and hotword overlay in step across a local store, a remote API
 * and running session engines. Downloads, hotword syncs, enabling, disabling and uninstalling all
 * run under one mutex, so their store writes and overlay changes never interleave. loadLanguage
 * and fetchWordPacks run outside that mutex. Each of those locked changes bumps installCount when
 * it succeeds, and packLists caches the last fetched catalogue per language. Engines are found
 * through sessionLookup, so with no open session a change only reaches the store, and loadLanguage
 * applies it later.
 */
package app.galretix

import app.engine.session.SessionEngine
import app.network.ApiClient
import app.network.ApiException
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

class GalreTixRepository(
    val store: GalreTixStore,
    private val api: ApiClient,
    private val sessionLookup: (String) -> SessionEngine?,
    private val hotwordsEnabled: () -> Boolean
) {
    private val nowMillis: () -> Long = { System.currentTimeMillis() }
    /**
     * Mutex is not reentrant, so a locked method must never call another locked method;
     * refreshLanguage therefore calls syncHotwords outside its own lock.
     */
    private val mutex = Mutex()

    private val _packLists = MutableStateFlow<Map<String, List<GalreTixMeta>>>(emptyMap())
    /** 每个 lang 最近一次拉取的可用词包列表 */
    val packLists: StateFlow<Map<String, List<GalreTixMeta>>> = _packLists

    private val _installCount = MutableStateFlow(0)
    /** 词包/热词变化计数 */
    val installCount: StateFlow<Int> = _installCount

    private fun incrementCounter() {
        // Every caller holds the mutex, so this read-modify-write cannot lose increments.
        _installCount.value = _installCount.value + 1
    }

    /** 把该语言所有已启用的词包（开启时还有热词）导入引擎，返回成功导入的数量。 */
    suspend fun loadLanguage(lang: String, engine: SessionEngine): Int {
        var success = 0

        // Only enabled packs are imported; a pack whose file is missing is skipped without error.
        val enabledPacks = store.listPacks(lang).filter { it.enabled }.map { it.id to store.packFile(lang, it.id) }
        for (pack in enabledPacks) {
            val file = pack.second
            if (file.isFile) {
                val count = engine.importUserDict(pack.first, file.readBytes())
                // A negative count means the import failed, so it is not counted; a zero-entry
                // import still counts as success.
                if (count >= 0L) {
                    success++
                }
            }
        }

        // Hotwords are loaded only while they are switched on.
        if (hotwordsEnabled()) {
            val hotFile = store.hotwordsFile(lang)
            if (hotFile.isFile) {
                val count = engine.importUserDict("hotwords", hotFile.readBytes())
                if (count >= 0L) {
                    success++
                }
            }
        }

        return success
    }

    /**
     * Makes a conditional fetch using the stored etag and returns the pack's entry count; failures
     * surface as ApiException.
     */
    suspend fun downloadPack(lang: String, meta: GalreTixMeta): Int =
        mutex.withLock {
            val existing = store.listPacks(lang).find { it.id == meta.id }
            val fetchResult = withContext(Dispatchers.IO) {
                api.fetchWithEtag("/api/v1/wordpacks/${meta.id}", existing?.etag)
            }

            val code = fetchResult.first
            val data = fetchResult.second
            val headers = fetchResult.third
            // The etag comes from the response header, else the previous etag, else an empty
            // string.
            val newEtag = headerValue("etag", headers) ?: existing?.etag ?: ""

            // A 304 only reuses the installed file when a record exists; otherwise the code falls
            // through to the empty-body check.
            if (code == 304 && existing != null) {
                if (existing.enabled) {
                    importPackFile(lang, meta.id, store.packFile(lang, meta.id))
                }
                // Nothing changed on disk, so the counter is not bumped.
                return@withLock existing.entryCount
            }

            if (data.size == 0) {
                throw ApiException(0, "词包内容为空")
            }

            val hash = headerValue("x-sha256", headers)
            // The hash is compared case-insensitively, and a missing header skips the check.
            if (hash != null && !hash.equals(GalreTixStore.sha256Hex(data), ignoreCase = true)) {
                throw ApiException(0, "词包校验失败,请重试")
            }

            // A non-numeric or absent x-version header keeps the catalogue version; only version
            // differs from meta.
            val version = headerValue("x-version", headers)?.toIntOrNull() ?: meta.version
            val updatedMeta = GalreTixMeta(meta.id, meta.lang, meta.name, meta.category, meta.description, version, meta.entryCount, meta.sha256, meta.size)
            val installed = store.installPack(lang, updatedMeta, data, newEtag)

            if (installed.enabled) {
                importPackFile(lang, meta.id, store.packFile(lang, meta.id))
            }

            incrementCounter()
            installed.entryCount
        }

    /**
     * With no live session this does nothing; the file is picked up by loadLanguage later.
     */
    private suspend fun importPackFile(lang: String, id: String, file: File) {
        val session = sessionLookup(lang) ?: return
        if (file.isFile) {
            session.importUserDict(id, file.readBytes())
        }
    }

    suspend fun refreshLanguage(lang: String) {
        if (hotwordsEnabled()) {
            // force bypasses the TTL so a manual refresh always hits the network.
            syncHotwords(lang, force = true)
            return
        }
        mutex.withLock {
            sessionLookup(lang)?.unloadOverlay("hotwords")
            incrementCounter()
        }
    }

    /**
     * Returns true only when new hotword data was saved and imported.
     */
    private suspend fun syncHotwords(lang: String, force: Boolean): Boolean =
        mutex.withLock {
            if (!hotwordsEnabled()) {
                val session = sessionLookup(lang) ?: return@withLock false
                session.unloadOverlay("hotwords")
                return@withLock false
            }

            val stored = store.loadHotState(lang)
            // Example: a state refreshed 5 hours ago gives 18,000,000 ms, below 21,600,000, so the
            // fetch is skipped.
            if (!force && stored != null && nowMillis() - stored.refreshedAt < HOTWORD_TTL_MS) {
                return@withLock false
            }

            val fetchResult = try {
                withContext(Dispatchers.IO) {
                    api.fetchWithEtag("/api/v1/hotwords/$lang", stored?.etag)
                }
            } catch (e: ApiException) {
                // Network errors are swallowed here, leaving the stored hotword state untouched.
                return@withLock false
            }

            val code = fetchResult.first
            val data = fetchResult.second
            val newEtag = headerValue("etag", fetchResult.third) ?: stored?.etag ?: ""

            if (code == 304) {
                // Passing null data keeps the existing file but records the new etag and
                // timestamp, restarting the TTL without re-importing.
                store.saveHotwords(lang, null, newEtag, nowMillis())
                return@withLock false
            }

            store.saveHotwords(lang, data, newEtag, nowMillis())
            importPackFile(lang, "hotwords", store.hotwordsFile(lang))
            incrementCounter()
            return@withLock true
        }

    /**
     * Runs without the mutex; items that are not objects or have a blank id are dropped, and
     * missing fields fall back to optString/optInt defaults.
     */
    suspend fun fetchWordPacks(lang: String): List<GalreTixMeta> {
        val req = api.buildRequest("/api/v1/wordpacks?lang=$lang", false)
        val response = api.executeJson(req.get().build())
        val itemsArray = response.optJSONArray("items")

        val packs = if (itemsArray == null) {
            emptyList()
        } else {
            val list = ArrayList<GalreTixMeta>()
            for (i in 0 until itemsArray.length()) {
                val item = itemsArray.optJSONObject(i) ?: continue
                val id = item.optString("id").trim()
                if (id.isEmpty()) continue

                list.add(
                    GalreTixMeta(
                        id = id,
                        lang = item.optString("lang"),
                        name = item.optString("name"),
                        category = item.optString("category"),
                        description = item.optString("description"),
                        version = item.optInt("version"),
                        entryCount = item.optInt("entry_count"),
                        sha256 = item.optString("sha256"),
                        size = item.optLong("size")
                    )
                )
            }
            list
        }

        // Replaces only this language's entry and keeps the other languages' lists.
        _packLists.value = _packLists.value + (lang to packs)
        return packs
    }

    suspend fun uninstallPack(lang: String, id: String): Boolean =
        mutex.withLock {
            // The overlay is unloaded before the files are removed; the counter is bumped even if
            // removal fails.
            sessionLookup(lang)?.unloadOverlay(id)
            val success = store.removePack(lang, id)
            incrementCounter()
            return@withLock success
        }

    suspend fun setPackEnabled(lang: String, id: String, enabled: Boolean): Boolean =
        mutex.withLock {
            // If the store rejects the change, the engine and counter are left alone.
            if (!store.setPackEnabled(lang, id, enabled)) {
                return@withLock false
            }
            if (enabled) {
                importPackFile(lang, id, store.packFile(lang, id))
            } else {
                sessionLookup(lang)?.unloadOverlay(id)
            }
            incrementCounter()
            return@withLock true
        }

    private fun headerValue(name: String, headers: Map<String, String>): String? {
        // Header names match case-insensitively, and a blank value counts as absent, so callers
        // fall back to their defaults.
        return headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.takeIf { !it.isBlank() }
    }

    companion object {
        /** 热词缓存有效期：6 小时 */
        private const val HOTWORD_TTL_MS = 21_600_000L
    }
}
