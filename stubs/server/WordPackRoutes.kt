// Stands in for the API server's word packs and hotwords (client app.galretix.GalreTixRepository), served from data/.
package stubs.server

import java.io.File
import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject

/**
 * Packs are `data/wordpacks/<lang>/<id>.tsv`, hotwords `data/hotwords/<lang>.tsv`: lines
 * `word<TAB>frequency`, blank lines and `#` comments aside; `# key: value` comments on top give
 * the pack's name, category, description and version.
 */
class WordPackRoutes(dataDir: File) {
    private class Pack(val id: String, val lang: String, val body: ByteArray) {
        val meta: Map<String, String> = body.toString(Charsets.UTF_8).lines()
            .mapNotNull { Regex("#\\s*(\\w+):\\s*(.*)").matchEntire(it) }
            .associate { it.groupValues[1] to it.groupValues[2].trim() }
        val version = meta["version"]?.toIntOrNull() ?: 1
        val sha256 = sha256Hex(body)
        val etag = "\"$sha256\""

        /** Entries as GalreTixStore.countEntries counts them. */
        val entryCount = body.toString(Charsets.UTF_8).lines().count { it.isNotBlank() && !it.startsWith("#") }

        fun toJson(): JSONObject = JSONObject().put("id", id).put("lang", lang).put("name", meta["name"].orEmpty())
            .put("category", meta["category"].orEmpty()).put("description", meta["description"].orEmpty())
            .put("version", version).put("entry_count", entryCount).put("sha256", sha256).put("size", body.size)
    }

    private val packs: Map<String, Pack> = File(dataDir, "wordpacks").listFiles().orEmpty().sorted()
        .flatMap { dir -> dir.listFiles { f -> f.name.endsWith(".tsv") }.orEmpty().sorted().map { Pack(it.nameWithoutExtension, dir.name, it.readBytes()) } }
        .associateBy { it.id }

    private val hotwords: Map<String, Pack> = File(dataDir, "hotwords").listFiles { f -> f.name.endsWith(".tsv") }.orEmpty()
        .associate { it.nameWithoutExtension to Pack("hotwords", it.nameWithoutExtension, it.readBytes()) }

    /** The pack's TSV with ETag, X-Sha256 and X-Version; 304 when If-None-Match names its ETag. */
    private fun download(call: Call, pack: Pack?) = when {
        pack == null -> errorReply(404, "not found")
        call.header("If-None-Match") == pack.etag -> MockResponse().setResponseCode(304).setHeader("ETag", pack.etag)
        else -> bytesReply(pack.body, "text/tab-separated-values; charset=utf-8")
            .setHeader("ETag", pack.etag).setHeader("X-Sha256", pack.sha256).setHeader("X-Version", pack.version)
    }

    val routes = listOf(
        Route("GET", "/api/v1/wordpacks", auth = false) { call ->
            jsonReply(JSONObject().put("items", JSONArray(packs.values.filter { it.lang == call.query("lang") }.map { it.toJson() })))
        },
        Route("GET", "/api/v1/wordpacks/<id>", auth = false) { call -> download(call, packs[call.param("id")]) },
        Route("GET", "/api/v1/hotwords/<lang>", auth = false) { call -> download(call, hotwords[call.param("lang")]) },
    )
}
