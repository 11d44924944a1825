// Stands in for the API server's cloud sync (client app.data.PublicKeyParams): phrases, lexicons, clipboard and the sync WebSocket.
package stubs.server

import java.util.TreeMap
import org.json.JSONArray
import org.json.JSONObject

class SyncRoutes(private val accounts: Accounts, private val notifier: Notifier) {
    private class Phrases(var rev: Long = 0, val items: LinkedHashMap<String, JSONObject> = LinkedHashMap())

    private class Lexicon(val body: ByteArray, val rev: Long, val sha256: String, val version: Int)

    private val phrases = HashMap<String, Phrases>()
    private val lexicons = HashMap<String, TreeMap<String, Lexicon>>()
    private val clips = HashMap<String, MutableList<JSONObject>>()

    val routes = listOf(
        Route("GET", "/api/v1/sync/ws", auth = false) { call ->
            val session = accounts.session(call.query("token")) ?: return@Route errorReply(401, "sign-in required")
            notifier.upgrade(session, call.header("X-Device-Id") ?: session.deviceId)
        },

        // Phrases: each push is one new revision; a pull returns the items changed after `since`.
        Route("POST", "/api/v1/sync/phrases") { call ->
            val items = call.json()?.optJSONArray("items") ?: return@Route errorReply(400, "items are required")
            val state = phrases.getOrPut(call.account) { Phrases() }
            if (items.length() > 0) {
                state.rev++
                for (i in 0 until items.length()) {
                    val p = items.optJSONObject(i) ?: continue
                    val id = p.optString("id").takeIf { it.isNotBlank() } ?: continue
                    state.items.remove(id)
                    state.items[id] = JSONObject().put("id", id).put("text", p.optString("text")).put("shortcut", p.optString("shortcut"))
                        .put("sort_order", p.optInt("sort_order")).put("pinned", p.optBoolean("pinned"))
                        .put("rev", state.rev).put("deleted", p.optBoolean("deleted"))
                }
                notifier.notify(call.account, "phrases", state.rev, "", call.deviceId)
            }
            jsonReply(JSONObject().put("rev", state.rev))
        },
        Route("GET", "/api/v1/sync/phrases") { call ->
            val since = call.query("since")?.toLongOrNull() ?: 0
            val state = phrases[call.account] ?: Phrases()
            val items = JSONArray(state.items.values.filter { it.getLong("rev") > since })
            jsonReply(JSONObject().put("rev", state.rev).put("items", items))
        },

        // Lexicons: one gzip body per language; an upload must name the stored revision as its base.
        Route("GET", "/api/v1/sync/lexicons") { call ->
            val items = JSONArray()
            for ((lang, l) in lexicons[call.account].orEmpty()) {
                items.put(JSONObject().put("lang", lang).put("rev", l.rev).put("sha256", l.sha256).put("size", l.body.size))
            }
            jsonReply(JSONObject().put("items", items))
        },
        Route("GET", "/api/v1/sync/lexicons/<lang>") { call ->
            val l = lexicons[call.account]?.get(call.param("lang")) ?: return@Route errorReply(404, "no lexicon for this language")
            bytesReply(l.body).setHeader("X-Rev", l.rev).setHeader("X-Sha256", l.sha256).setHeader("X-Version", l.version)
        },
        Route("PUT", "/api/v1/sync/lexicons/<lang>") { call ->
            val lang = call.param("lang")
            val stored = lexicons.getOrPut(call.account) { TreeMap() }
            val current = stored[lang]?.rev ?: 0
            val base = call.header("X-Base-Rev")?.toLongOrNull()
            val sha256 = sha256Hex(call.bytes)
            when {
                call.bytes.isEmpty() || base == null -> errorReply(400, "a body and X-Base-Rev are required")
                !sha256.equals(call.header("X-Sha256"), ignoreCase = true) -> errorReply(400, "X-Sha256 does not match the body")
                base != current -> jsonReply(JSONObject().put("detail", "revision conflict").put("rev", current), 409)
                else -> {
                    val version = call.header("X-Version")?.toIntOrNull() ?: 1
                    stored[lang] = Lexicon(call.bytes, current + 1, sha256, version)
                    notifier.notify(call.account, "lexicon", current + 1, lang, call.deviceId)
                    jsonReply(JSONObject().put("rev", current + 1))
                }
            }
        },

        // Clipboard: items numbered from 1 per account; a read returns those after `after`.
        Route("GET", "/api/v1/sync/clips") { call ->
            val after = call.query("after")?.toLongOrNull() ?: 0
            val limit = call.query("limit")?.toIntOrNull() ?: 20
            val items = clips[call.account].orEmpty().filter { it.getLong("id") > after }.take(limit.coerceAtLeast(0))
            jsonReply(JSONObject().put("items", JSONArray(items)))
        },
        Route("POST", "/api/v1/sync/clips") { call ->
            val body = call.json() ?: JSONObject()
            val content = body.optString("content").takeIf { it.isNotEmpty() } ?: return@Route errorReply(400, "content is required")
            val list = clips.getOrPut(call.account) { ArrayList() }
            val device = body.optString("device_id").takeIf { it.isNotBlank() } ?: call.deviceId.orEmpty()
            val clip = JSONObject().put("id", list.size + 1L).put("device_id", device).put("content", content).put("created_at", now())
            list += clip
            notifier.notify(call.account, "clip", list.size.toLong(), "", device.ifEmpty { null })
            jsonReply(clip)
        },
    )
}
