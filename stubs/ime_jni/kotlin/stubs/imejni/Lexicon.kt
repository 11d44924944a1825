// Stand-in for the native ime_jni library: the pack dictionary (<lang>.imlx) and the user model
// (<lang>.json) that learning writes.
package stubs.imejni

import java.io.File
import java.io.FileOutputStream
import java.io.SyncFailedException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** A dictionary word with its frequency and, for zh, its pinyin syllables. */
internal class Entry(val word: String, val freq: Long, val pinyin: List<String>)

/**
 * A parsed <lang>.imlx: UTF-8 text, first line "imlx 1 <lang>", then sections "@words"
 * (word TAB frequency [TAB pinyin syllables separated by spaces]), "@pairs" (word TAB next word
 * TAB count) and "@suffixes" (suffix TAB weight). Lines starting with '#' are comments.
 */
internal class Lexicon(
    val lang: String,
    val entries: List<Entry>,
    val pairs: Map<String, Map<String, Long>>,
    val suffixes: List<Pair<String, Long>>,
) {
    /** Frequency per word (a zh word with several readings sums them). */
    val freq: Map<String, Long> = HashMap<String, Long>().also { m -> entries.forEach { m.merge(it.word, it.freq, Long::plus) } }

    companion object {
        fun read(file: File): Lexicon {
            val lines = file.readLines(Charsets.UTF_8)
            val header = lines.firstOrNull()?.split(' ').orEmpty()
            require(header.size == 3 && header[0] == "imlx" && header[1] == "1") { "not an imlx 1 dictionary: $file" }
            val entries = ArrayList<Entry>()
            val pairs = HashMap<String, HashMap<String, Long>>()
            val suffixes = ArrayList<Pair<String, Long>>()
            var section = ""
            for (line in lines.drop(1)) {
                if (line.isBlank() || line.startsWith("#")) continue
                if (line.startsWith("@")) { section = line; continue }
                val f = line.split('\t')
                when (section) {
                    "@words" -> entries += Entry(f[0], f[1].toLong(), f.getOrNull(2)?.split(' ').orEmpty())
                    "@pairs" -> pairs.getOrPut(f[0]) { HashMap() }[f[1]] = f[2].toLong()
                    "@suffixes" -> suffixes += f[0] to f[1].toLong()
                    else -> error("line outside a section in $file: $line")
                }
            }
            return Lexicon(header[2], entries, pairs, suffixes)
        }
    }
}

/**
 * What learning adds on top of the pack: counts of committed words and word pairs, single words
 * imported by the host, and unlearned words (hidden until committed again). Saved as JSON:
 * {"format":"imejni-user","version":1,"lang":..,"words":{w:n},"pairs":{w:{next:n}},
 * "imported":[..],"removed":[..]}. Version 0 files (no version, "words" a list) are read too.
 */
internal class UserModel {
    val words = HashMap<String, Long>()
    val pairs = HashMap<String, HashMap<String, Long>>()
    val imported = LinkedHashSet<String>()
    val removed = LinkedHashSet<String>()

    fun learn(previous: String?, word: String) {
        words.merge(word, 1, Long::plus)
        removed -= word
        if (previous != null) pairs.getOrPut(previous) { HashMap() }.merge(word, 1, Long::plus)
    }

    fun unlearn(word: String) {
        words -= word
        imported -= word
        pairs -= word
        pairs.values.forEach { it -= word }
        removed += word
    }

    /** Adds [other] to this model, or replaces this model with it. */
    fun merge(other: UserModel, replace: Boolean) {
        if (replace) { words.clear(); pairs.clear(); imported.clear(); removed.clear() }
        other.words.forEach { (w, n) -> words.merge(w, n, Long::plus) }
        other.pairs.forEach { (w, next) -> next.forEach { (v, n) -> pairs.getOrPut(w) { HashMap() }.merge(v, n, Long::plus) } }
        imported += other.imported
        removed += other.removed
        removed -= words.keys
    }

    /** Drops [blocked] words; with [casefold] folds words that differ only in case. */
    fun filtered(blocked: Set<String>, casefold: Boolean): UserModel {
        fun key(w: String) = if (casefold) w.lowercase() else w
        return UserModel().also { m ->
            words.forEach { (w, n) -> if (w !in blocked) m.words.merge(key(w), n, Long::plus) }
            pairs.forEach { (w, next) ->
                next.forEach { (v, n) -> if (w !in blocked && v !in blocked) m.pairs.getOrPut(key(w)) { HashMap() }.merge(key(v), n, Long::plus) }
            }
            imported.filterTo(m.imported) { it !in blocked }
            m.removed += removed
        }
    }

    fun toJson(lang: String): String = buildJsonObject {
        put("format", "imejni-user")
        put("version", 1)
        put("lang", lang)
        putJsonObject("words") { words.toSortedMap().forEach { (w, n) -> put(w, n) } }
        putJsonObject("pairs") {
            pairs.toSortedMap().forEach { (w, next) -> if (next.isNotEmpty()) putJsonObject(w) { next.toSortedMap().forEach { (v, n) -> put(v, n) } } }
        }
        put("imported", buildJsonArray { imported.forEach { add(JsonPrimitive(it)) } })
        put("removed", buildJsonArray { removed.forEach { add(JsonPrimitive(it)) } })
    }.toString()

    /**
     * Writes the model to [file] through a temporary file and fsync. Returns false when the data
     * reached the file but the sync could not be confirmed.
     */
    fun save(file: File, lang: String): Boolean {
        val tmp = File(file.path + ".tmp")
        var synced = true
        FileOutputStream(tmp).use { out ->
            out.write(toJson(lang).toByteArray(Charsets.UTF_8))
            try { out.fd.sync() } catch (e: SyncFailedException) { synced = false }
        }
        check(tmp.renameTo(file)) { "cannot replace user model $file" }
        return synced
    }

    companion object {
        fun parse(json: String): UserModel {
            val o = Json.parseToJsonElement(json).jsonObject
            val version = (o["version"] as? JsonPrimitive)?.long ?: 0L
            require(version <= 1) { "user model version $version is newer than this engine" }
            return UserModel().apply {
                when (val w = o["words"]) {
                    is JsonArray -> w.forEach { words[it.jsonPrimitive.content] = 1 }
                    is JsonObject -> w.forEach { (k, v) -> words[k] = v.jsonPrimitive.long }
                    else -> Unit
                }
                (o["pairs"] as? JsonObject)?.forEach { (k, v) ->
                    pairs[k] = HashMap(v.jsonObject.mapValues { it.value.jsonPrimitive.long })
                }
                (o["imported"] as? JsonArray)?.mapTo(imported) { it.jsonPrimitive.content }
                (o["removed"] as? JsonArray)?.mapTo(removed) { it.jsonPrimitive.content }
            }
        }

        fun load(file: File): UserModel? = if (file.isFile) parse(file.readText(Charsets.UTF_8)) else null
    }
}
