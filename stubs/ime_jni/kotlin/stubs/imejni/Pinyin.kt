// Stand-in for the native ime_jni library: Chinese pinyin input. Segments keys into syllables,
// builds candidate pages (pageRead's four strings), the "ZC2" composition envelope, next-word
// prediction and the zh/English inline-mix plan.
package stubs.imejni

import java.io.File
import kotlin.math.exp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** NativeChineseInputBridge's object: the pinyin syllables keys are segmented into. */
internal class ChineseInput(val syllables: Set<String>) {
    val prefixes: Set<String> = syllables.flatMapTo(HashSet()) { s -> (1 until s.length).map { s.take(it) } }

    companion object {
        fun fromLexicon(lexicon: Lexicon) = ChineseInput(lexicon.entries.flatMapTo(HashSet()) { it.pinyin })

        /** zh_input_preview.bin: UTF-8 text, one syllable per line, '#' comments. */
        fun read(file: File) = ChineseInput(
            file.readLines(Charsets.UTF_8).map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.toSet(),
        )
    }
}

/** A piece of the keys: [start, end) in chars, and the syllable (or raw text) it stands for. */
internal class Token(val start: Int, val end: Int, val kind: Int, val text: String)

/** An analysis result held by a page handle. */
internal class Page(val rows: List<Cand>, val syllables: String, val composition: String, val hasMore: Boolean) {
    fun read(): Array<String> = arrayOf(candidatesJson(rows), syllables, composition, if (hasMore) "1" else "0")
}

internal object Pinyin {
    const val FUZZY = 1
    const val PARTIAL = 2
    const val CORRECTION = 4

    // Token kinds.
    const val SYLLABLE = 0
    const val CORRECTED = 1
    const val INITIAL = 2
    const val PREFIX = 3
    const val SEPARATOR = 4
    const val RAW = 5

    // ChineseKind wire values of the ZC2 spans.
    const val WIRE_RAW = 0
    const val WIRE_SEPARATOR = 1
    const val WIRE_NATIVE_LITERAL = 2
    const val WIRE_REPLACEMENT = 4

    private val INITIALS = setOf("b", "p", "m", "f", "d", "t", "n", "l", "g", "k", "h", "j", "q", "x", "zh", "ch", "sh", "r", "z", "c", "s", "y", "w")

    fun input(engine: Engine): ChineseInput = engine.input ?: ChineseInput.fromLexicon(engine.lexicon).also { engine.input = it }

    /**
     * Splits [keys] into tokens. [fixed] syllables come first when the keys start with them; the
     * rest is the cheapest split into syllables (with CORRECTION also one swapped letter pair),
     * initials, a trailing syllable prefix, apostrophes and raw characters.
     */
    fun segment(keys: String, input: ChineseInput, flags: Int, fixed: List<String>): List<Token> {
        val tokens = ArrayList<Token>()
        var from = 0
        for (s in fixed.filter { it.isNotEmpty() }) {
            while (from < keys.length && keys[from] == '\'') tokens += Token(from, ++from, SEPARATOR, "'")
            if (!keys.startsWith(s, from)) break
            tokens += Token(from, from + s.length, SYLLABLE, s)
            from += s.length
        }
        val n = keys.length
        val cost = DoubleArray(n + 1) { Double.MAX_VALUE }
        val back = arrayOfNulls<Token>(n + 1)
        cost[from] = 0.0
        for (i in from until n) {
            if (cost[i] == Double.MAX_VALUE) continue
            fun relax(t: Token, c: Double) {
                if (cost[i] + c < cost[t.end]) { cost[t.end] = cost[i] + c; back[t.end] = t }
            }
            if (keys[i] == '\'') { relax(Token(i, i + 1, SEPARATOR, "'"), 0.0); continue }
            for (j in i + 1..minOf(n, i + 6)) {
                val s = keys.substring(i, j)
                if (s in input.syllables) relax(Token(i, j, SYLLABLE, s), 1.0)
                else if (flags and CORRECTION != 0) swapped(s, input)?.let { relax(Token(i, j, CORRECTED, it), 1.6) }
                if (s in INITIALS) relax(Token(i, j, INITIAL, s), 1.5)
                if (j == n && s in input.prefixes && s !in input.syllables) relax(Token(i, j, PREFIX, s), 1.2)
            }
            val width = Character.charCount(keys.codePointAt(i))
            relax(Token(i, i + width, RAW, keys.substring(i, i + width)), 10.0)
        }
        val rest = ArrayList<Token>()
        var at = n
        while (at > from) { val t = back[at]!!; rest += t; at = t.start }
        rest.reverse()
        // Neighbouring raw characters form one token.
        for (t in rest) {
            val last = tokens.lastOrNull()
            if (t.kind == RAW && last?.kind == RAW) tokens[tokens.size - 1] = Token(last.start, t.end, RAW, last.text + t.text)
            else tokens += t
        }
        return tokens
    }

    private fun swapped(s: String, input: ChineseInput): String? = (0 until s.length - 1).firstNotNullOfOrNull { i ->
        val c = s.toCharArray()
        c[i] = s[i + 1]; c[i + 1] = s[i]
        String(c).takeIf { it in input.syllables }
    }

    private fun fuzzy(s: String): String {
        var r = s
        for ((a, b) in listOf("zh" to "z", "ch" to "c", "sh" to "s")) if (r.startsWith(a)) r = b + r.substring(2)
        if (r.startsWith("n")) r = "l" + r.substring(1)
        for ((a, b) in listOf("ing" to "in", "eng" to "en", "ang" to "an")) if (r.endsWith(a)) r = r.dropLast(1)
        return r
    }

    /** Penalty for [syllable] standing at [token], or null when it does not match. */
    private fun match(token: Token, syllable: String, last: Boolean, flags: Int): Double? {
        val f = flags and FUZZY != 0
        val s = if (f) fuzzy(syllable) else syllable
        val t = if (f && token.kind != INITIAL && token.kind != PREFIX) fuzzy(token.text) else token.text
        return when {
            token.kind == RAW || token.kind == SEPARATOR -> null
            s == t -> if (token.kind == CORRECTED) 0.5 else 0.0
            (token.kind == INITIAL || token.kind == PREFIX || token.text in INITIALS) && (s.startsWith(t) || syllable.startsWith(token.text)) -> 0.5
            last && s.startsWith(t) -> 2.0
            else -> null
        }
    }

    /** Dictionary entries plus learned, imported and overlay words, with their base frequencies. */
    private fun rows(engine: Engine): List<Pair<Entry, Long>> {
        val vocabulary = engine.vocabulary()
        val known = if (engine.recall(Engine.RECALL_DICTIONARY)) engine.lexicon.entries.filter { it.word in vocabulary } else emptyList()
        val extra = vocabulary.keys - engine.lexicon.freq.keys
        return known.map { it to vocabulary.getValue(it.word) } +
            extra.mapNotNull { w -> reading(engine.lexicon, w)?.let { Entry(w, 0, it) to vocabulary.getValue(w) } }
    }

    /** The pinyin of a word not in the dictionary, from each character's most frequent reading. */
    private fun reading(lexicon: Lexicon, word: String): List<String>? {
        val chars = word.codePoints().toArray().map { String(Character.toChars(it)) }
        return chars.map { c -> lexicon.entries.filter { it.word == c && it.pinyin.size == 1 }.maxByOrNull { it.freq }?.pinyin?.single() ?: return null }
    }

    /**
     * queryZhAnalyze: candidates for [keys] from the token at or after [offset]; [count] of them
     * fill the page and hasMore tells whether more exist. [limit] caps the candidates considered
     * (0: no cap) and candidates ending before [minConsumed] chars are left out.
     */
    fun analyze(engine: Engine, keys: String, limit: Int, offset: Int, flags: Int, fixed: List<String>, count: Int, minConsumed: Int, cancelled: () -> Boolean): Page {
        val tokens = segment(keys, input(engine), flags, fixed)
        val sequence = tokens.dropWhile { it.start < offset }.filter { it.kind != SEPARATOR }.takeWhile { it.kind != RAW }
        val found = ArrayList<Cand>()
        for ((entry, base) in rows(engine)) {
            if (cancelled()) break
            val k = entry.pinyin.size
            if (k == 0 || k > sequence.size || (k < sequence.size && flags and PARTIAL == 0)) continue
            val penalties = (0 until k).map { match(sequence[it], entry.pinyin[it], it == sequence.size - 1, flags) }
            val end = sequence[k - 1].end
            if (null in penalties || end < minConsumed) continue
            val penalty = penalties.sumOf { it!! }
            found += Cand(
                entry.word, engine.score(entry.word, base) - penalty, end, entry.pinyin.joinToString("'"),
                sequence.take(k).map { keys.substring(it.start, it.end) },
                if (entry.word in engine.lexicon.freq) "native" else "overlay",
            )
        }
        val all = found.sortedWith(compareByDescending<Cand> { it.n }.thenByDescending { it.s }.thenBy { it.w })
            .distinctBy { it.w }.let { if (limit > 0) it.take(limit) else it }
        return Page(all.take(count), syllablesJson(tokens), envelope(keys, tokens), all.size > count)
    }

    private fun syllablesJson(tokens: List<Token>): String = buildJsonArray {
        tokens.filter { it.kind == SYLLABLE || it.kind == CORRECTED }.forEach { t ->
            addJsonObject {
                put("w", t.text)
                put("s", if (t.kind == SYLLABLE) 1.0 else 0.8)
                put("start", t.start)
                put("end", t.end)
            }
        }
    }.toString()

    /**
     * "ZC2" + hex(UTF-8 keys) + ":" + span count, then per span ":start:end:hex(text):wire kind",
     * offsets in code points. The spans tile the keys.
     */
    fun envelope(keys: String, tokens: List<Token>): String {
        fun cp(i: Int) = keys.codePointCount(0, i)
        val spans = tokens.map { t ->
            val wire = when (t.kind) {
                RAW -> WIRE_RAW
                SEPARATOR -> WIRE_SEPARATOR
                CORRECTED -> WIRE_REPLACEMENT
                else -> WIRE_NATIVE_LITERAL
            }
            val text = if (t.kind == SYLLABLE || t.kind == CORRECTED) t.text else keys.substring(t.start, t.end)
            ":${cp(t.start)}:${cp(t.end)}:${hex(text)}:$wire"
        }
        return "ZC2" + hex(keys) + ":" + spans.size + spans.joinToString("")
    }

    fun compose(engine: Engine, keys: String, flags: Int): String = envelope(keys, segment(keys, input(engine), flags, emptyList()))

    private fun hex(s: String) = s.toByteArray(Charsets.UTF_8).joinToString("") { "%02x".format(it) }

    /**
     * queryZhPredictWithFlags: words that continue [context]: the rest of dictionary words that
     * start with the context's last one to three characters, and the words that the pack's pairs
     * or learning put after a word the context ends with. Returns [candidates JSON, probability
     * intervals JSON, hasMore "0"/"1", model revision].
     */
    fun predict(engine: Engine, context: String, count: Int, revision: Long): Array<String> {
        val found = ArrayList<Cand>()
        val vocabulary = engine.vocabulary()
        for (size in 1..minOf(3, context.length)) {
            val tail = context.takeLast(size)
            vocabulary.forEach { (w, f) ->
                if (w.length > size && w.startsWith(tail)) found += Cand(w.substring(size), engine.score(w, f) + size, source = "native")
            }
        }
        val previous = (1..minOf(4, context.length)).map { context.takeLast(it) }.filter { it in engine.lexicon.pairs } +
            engine.user.words.keys.filter { context.endsWith(it) }
        previous.distinct().forEach { p ->
            engine.next(p).forEach { (w, s) ->
                found += Cand(w, s + 4, source = if (engine.lexicon.pairs[p]?.containsKey(w) == true) "native" else "overlay")
            }
        }
        val all = ranked(found, 0)
        val total = all.sumOf { exp(it.s - all.first().s) }
        val page = all.take(count)
        val intervals = buildJsonArray {
            page.forEach { c ->
                val p = exp(c.s - all.first().s) / total
                addJsonObject { putBound("lo", p); putBound("hi", p) }
            }
        }
        return arrayOf(candidatesJson(page), intervals.toString(), if (all.size > count) "1" else "0", revision.toString())
    }

    /** A probability as {"mantissa": m in [1, 2), "exponent2": e} with p = m * 2^e (0 as 0, 0). */
    private fun kotlinx.serialization.json.JsonObjectBuilder.putBound(key: String, p: Double) {
        val e = if (p == 0.0) 0 else Math.getExponent(p)
        putJsonObject(key) {
            put("mantissa", if (p == 0.0) 0.0 else Math.scalb(p, -e))
            put("exponent2", e)
        }
    }

    /**
     * nativeZhInlineMix: a ZhInlineMix.Request {keys, layout, words, zh_mixed_english,
     * emoji_suggest} becomes a Plan {rows: [{text, kind, index}], remove: [indices]}: with
     * zh_mixed_english, letters-only keys are offered as an ENGLISH row after the first candidate,
     * and candidates equal to them are removed.
     */
    fun inlineMix(request: String): String {
        val o = Json.parseToJsonElement(request).jsonObject
        val keys = o.getValue("keys").jsonPrimitive.content
        val words = o.getValue("words").jsonArray.map { it.jsonPrimitive.content }
        require(o.getValue("layout").jsonPrimitive.content.toInt() >= 0) { "negative layout" }
        val english = o.getValue("zh_mixed_english").jsonPrimitive.boolean
        o.getValue("emoji_suggest").jsonPrimitive.boolean
        val offer = english && keys.isNotEmpty() && keys.all { it in 'a'..'z' || it in 'A'..'Z' }
        val remove = if (offer) words.indices.filter { words[it].equals(keys, ignoreCase = true) } else emptyList()
        return buildJsonObject {
            put("rows", buildJsonArray {
                if (offer) addJsonObject {
                    put("text", keys)
                    put("kind", "ENGLISH")
                    put("index", minOf(1, words.size - remove.size))
                }
            })
            put("remove", JsonArray(remove.map { kotlinx.serialization.json.JsonPrimitive(it) }))
        }.toString()
    }
}
