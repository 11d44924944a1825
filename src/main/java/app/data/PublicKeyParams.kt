/*
 * Turns sync data into ApiClient requests and back. Phrases go out as a JSON `items` array and
 * return the server's revision. Pulled phrases, lexicon manifest entries, devices and clipboard
 * items are read from each response's `items` array into the sync types. Lexicons travel as raw
 * bytes, with their revision and hash carried in headers. Sync cursors are plain longs, written
 * and read by key through getLong and putLong.
 */
package app.data

import android.content.Context
import app.network.ApiClient
import app.network.ApiException
import app.sync.LexiconBlob
import app.sync.LexiconManifestEntry
import app.sync.LexiconPackage
import app.sync.LexiconUploadResult
import app.sync.PhrasePull
import app.sync.RemoteClip
import app.sync.SyncDevice
import app.sync.SyncedPhrase
import app.sync.UploadAccepted
import app.sync.UploadRetry
import org.json.JSONArray
import org.json.JSONObject

/**
 * The cloud sync backend: phrases, per-language lexicons and clipboard items on the API server,
 * and the local sync cursors (SharedPreferences `sync_state`).
 */
class PublicKeyParams(context: Context, val client: ApiClient) {
    private val prefs = context.applicationContext.getSharedPreferences("sync_state", Context.MODE_PRIVATE)

    /**
     * A key never stored reads as 0, so a fresh install asks for everything after revision or id
     * 0.
     */
    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    /**
     * The value comes before the key here. apply() updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    fun putLong(value: Long, key: String) {
        prefs.edit().putLong(key, value).apply()
    }

    /** Uploads changed phrases; returns the server's new phrase revision. */
    suspend fun pushPhrases(items: List<SyncedPhrase>): Long {
        val array = JSONArray()
        for (p in items) {
            array.put(
                JSONObject().put("id", p.id).put("text", p.text).put("shortcut", p.shortcut)
                    .put("sort_order", p.sortOrder).put("pinned", p.pinned).put("deleted", p.deleted),
            )
        }
        // Only `rev` is read from the reply, and getLong throws JSONException when it is absent.
        return client.post("/api/v1/sync/phrases", JSONObject().put("items", array)).getLong("rev")
    }

    /** Phrases changed after revision [since]. */
    suspend fun pullPhrases(since: Long): PhrasePull {
        val obj = client.get("/api/v1/sync/phrases?since=$since")
        // A reply without `items` yields an empty list, but a missing `rev` still throws.
        val items = obj.optJSONArray("items") ?: JSONArray()
        return PhrasePull(
            obj.getLong("rev"),
            (0 until items.length()).map { i ->
                val it = items.getJSONObject(i)
                // Only `id` is required, since getString throws without it. Every other field
                // falls back to optX defaults: "", 0 or false.
                SyncedPhrase(
                    it.getString("id"), it.optString("text"), it.optString("shortcut"), it.optInt("sort_order"),
                    it.optBoolean("pinned"), it.optLong("rev"), it.optBoolean("deleted"),
                )
            },
        )
    }

    suspend fun fetchLexiconManifest(): List<LexiconManifestEntry> {
        val items = client.get("/api/v1/sync/lexicons").optJSONArray("items") ?: JSONArray()
        return (0 until items.length()).map { i ->
            val it = items.getJSONObject(i)
            LexiconManifestEntry(it.optString("lang"), it.optLong("rev"), it.optString("sha256"), it.optLong("size"))
        }
    }

    /** The stored lexicon of [lang] (gzip JSON), or null when the server has none. */
    suspend fun downloadLexicon(lang: String): LexiconBlob? {
        val (body, headers) = try {
            client.fetchBytes("/api/v1/sync/lexicons/$lang")
        } catch (e: ApiException) {
            // Only 404 becomes null, meaning no stored lexicon. Every other API error propagates.
            if (e.code == 404) return null
            throw e
        }
        // A missing or non-numeric x-rev header gives revision 0, and a missing x-sha256 gives "".
        return LexiconBlob(headers["x-rev"]?.toLongOrNull() ?: 0L, headers["x-sha256"].orEmpty(), body)
    }

    /** Uploads a lexicon built on [baseRev]; a conflict (409) asks for a retry. */
    suspend fun uploadLexicon(upload: LexiconPackage, baseRev: Long): LexiconUploadResult {
        val headers = mapOf(
            "X-Base-Rev" to baseRev.toString(),
            "X-Sha256" to upload.sha256,
            "X-Version" to upload.version.toString(),
        )
        // Here the status code is returned rather than thrown, so each outcome is decided below:
        // any 2xx reads the new `rev` from the JSON.
        val (code, json) = client.putBytes("/api/v1/sync/lexicons/${upload.lang}", headers, upload.body)
        return when (code) {
            in 200..299 -> UploadAccepted(json.getLong("rev"))
            // A conflict returns UploadRetry instead of throwing, so callers can tell it apart
            // from other failures. Those throw ApiException with the server's `detail` or the
            // fallback message.
            409 -> UploadRetry
            else -> throw ApiException(code, json.optString("detail", "上传失败"))
        }
    }

    /** The devices signed in to the account, revoked ones included. */
    suspend fun listDevices(): List<SyncDevice> {
        val items = client.get("/api/v1/devices").optJSONArray("items") ?: JSONArray()
        return (0 until items.length()).map { i ->
            val it = items.getJSONObject(i)
            SyncDevice(
                it.optString("device_id"), it.optString("platform"), it.optString("name"), it.optString("model"),
                it.optString("last_seen_at"), it.optBoolean("current"), it.optBoolean("revoked"),
            )
        }
    }

    /** Up to [limit] clipboard items with an id above [afterId]. */
    suspend fun fetchClipItems(afterId: Long, limit: Int): List<RemoteClip> {
        // Both values are numbers, so they go into the query string without escaping.
        val items = client.get("/api/v1/sync/clips?after=$afterId&limit=$limit").optJSONArray("items") ?: JSONArray()
        return (0 until items.length()).map { i ->
            val it = items.getJSONObject(i)
            RemoteClip(it.optLong("id"), it.optString("device_id"), it.optString("content"), it.optString("created_at"))
        }
    }
}
