// Stand-in for the native ime_jni library: Chinese pinyin input. Segments keys into syllables
// (letters, or with NINE_KEY the digits of the nine-key layout), builds candidate pages (pageRead's
// four strings), the "ZC2" composition envelope, next-word prediction and the zh/English inline-mix
// plan. Query flags: FUZZY, PARTIAL, CORRECTION, NINE_KEY, and above RULE_SHIFT the fuzzy rules.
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

    /** Nine-key: the syllables each digit string spells, and the digit strings that start one. */
    val codes: Map<String, List<String>> = syllables.groupBy { Pinyin.nineKeyCode(it) }
    val codePrefixes: Set<String> = codes.keys.flatMapTo(HashSet()) { c -> (1 until c.length).map { c.take(it) } }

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
    const val NINE_KEY = 8

    /** Above the mode bits: one bit per fuzzy rule, in the order of [FUZZY_RULES]. */
    const val RULE_SHIFT = 8

    // Token kinds.
    const val SYLLABLE = 0
    const val CORRECTED = 1
    const val INITIAL = 2
    const val PREFIX = 3
    const val SEPARATOR = 4
    const val RAW = 5
    /** Nine-key digits that spell a whole syllable, and digits that start one (or stand for an initial). */
    const val DIGITS = 6
    const val DIGIT_PREFIX = 7

    private val NINE_KEYS = mapOf('2' to "abc", '3' to "def", '4' to "ghi", '5' to "jkl", '6' to "mno", '7' to "pqrs", '8' to "tuv", '9' to "wxyz")

    /** The digits a syllable is typed with on the nine-key layout ("ni" is "64"). */
    fun nineKeyCode(syllable: String): String =
        syllable.map { c -> NINE_KEYS.entries.firstOrNull { c in it.value }?.key ?: c }.joinToString("")

    /** The settings' fuzzy rules (zh_fuzzy_mask bit i is rule i): each pair of sounds is taken as one. */
    val FUZZY_RULES = listOf("zh" to "z", "ch" to "c", "sh" to "s", "n" to "l", "f" to "h", "r" to "l", "an" to "ang", "en" to "eng", "in" to "ing", "ian" to "iang", "uan" to "uang")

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
                if (flags and NINE_KEY != 0 && s.all { it in '2'..'9' }) {
                    if (s in input.codes) relax(Token(i, j, DIGITS, s), 1.0)
                    if (s.length == 1) relax(Token(i, j, DIGIT_PREFIX, s), 1.5)
                    else if (j == n && s in input.codePrefixes && s !in input.codes) relax(Token(i, j, DIGIT_PREFIX, s), 1.2)
                    continue
                }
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

    /**
     * [s] with the sounds of the fuzzy [rules] on replaced by one form: initials zh, ch, sh become
     * z, c, s; n, r become l and f becomes h; finals ang, eng, ing, iang, uang lose their g.
     */
    private fun fuzzy(s: String, rules: Int): String {
        fun on(rule: Int) = rules and (1 shl rule) != 0
        var r = s
        for (rule in 0..2) {
            val (a, b) = FUZZY_RULES[rule]
            if (on(rule) && r.startsWith(a)) r = b + r.substring(a.length)
        }
        for (rule in 3..5) {
            val (a, b) = FUZZY_RULES[rule]
            if (on(rule) && r.startsWith(a) && !r.startsWith("ng")) r = b + r.substring(1)
        }
        // The longest final decides the rule: iang and uang have their own, apart from ang.
        val rule = when {
            r.endsWith("iang") -> 9
            r.endsWith("uang") -> 10
            r.endsWith("ang") -> 6
            r.endsWith("eng") -> 7
            r.endsWith("ing") -> 8
            else -> -1
        }
        if (rule >= 0 && on(rule) && r.length > 3) r = r.dropLast(1)
        return r
    }

    /** Penalty for [syllable] standing at [token], or null when it does not match. */
    private fun match(token: Token, syllable: String, last: Boolean, flags: Int): Double? {
        if (token.kind == DIGITS || token.kind == DIGIT_PREFIX) {
            val code = nineKeyCode(syllable)
            return when {
                token.kind == DIGITS && code == token.text -> 0.0
                token.kind == DIGIT_PREFIX && code.startsWith(token.text) -> 0.5
                last && code.startsWith(token.text) -> 2.0
                else -> null
            }
        }
        val f = flags and FUZZY != 0
        // With no rule given, fuzzy input takes every rule.
        val rules = (flags ushr RULE_SHIFT).takeIf { it != 0 } ?: ((1 shl FUZZY_RULES.size) - 1)
        val s = if (f) fuzzy(syllable, rules) else syllable
        val t = if (f && token.kind != INITIAL && token.kind != PREFIX) fuzzy(token.text, rules) else token.text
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
     * (0: no cap) and candidates ending before [minConsumed] chars are left out. The page's
     * syllables are the split of the keys, or with NINE_KEY the syllables the next digits can
     * spell.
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
        val syllables = if (flags and NINE_KEY != 0) nineKeySyllables(engine, keys, tokens) else syllablesJson(tokens)
        return Page(all.take(count), syllables, envelope(keys, tokens, engine), all.size > count)
    }

    /** How often each syllable is read, from the pack's single characters. */
    private val ranks = java.util.WeakHashMap<Lexicon, Map<String, Long>>()

    private fun rank(lexicon: Lexicon): Map<String, Long> = synchronized(ranks) {
        ranks.getOrPut(lexicon) {
            HashMap<String, Long>().also { m -> lexicon.entries.filter { it.pinyin.size == 1 }.forEach { m.merge(it.pinyin[0], it.freq, Long::plus) } }
        }
    }

    /** The most read syllable the nine-key [digits] spell, or start (cut to their length). */
    private fun bestSpelling(engine: Engine, digits: String): String {
        val input = input(engine)
        val ranks = rank(engine.lexicon)
        val whole = input.codes[digits]
        val options = whole ?: input.syllables.filter { nineKeyCode(it).startsWith(digits) }
        val best = options.maxWithOrNull(compareBy<String> { ranks[it] ?: 0L }.thenByDescending { it })
            ?: return digits.map { NINE_KEYS.getValue(it)[0] }.joinToString("")
        return best.take(digits.length)
    }

    /**
     * Nine-key: the syllables the digits from the first unspelled key can start with, longest
     * first, then the letters of that key; each with the keys it covers.
     */
    private fun nineKeySyllables(engine: Engine, keys: String, tokens: List<Token>): String {
        val at = tokens.firstOrNull { it.kind == DIGITS || it.kind == DIGIT_PREFIX }?.start
        val ranks = rank(engine.lexicon)
        return buildJsonArray {
            if (at != null) {
                val digits = keys.substring(at).takeWhile { it in '2'..'9' }
                val input = input(engine)
                val whole = input.syllables.filter { it.length > 1 && digits.startsWith(nineKeyCode(it)) }
                    .sortedWith(compareByDescending<String> { it.length }.thenByDescending { ranks[it] ?: 0L }.thenBy { it })
                val letters = NINE_KEYS.getValue(digits[0]).map { it.toString() }
                (whole + letters).distinct().forEach { w ->
                    addJsonObject {
                        put("w", w)
                        put("s", if (w in input.syllables) 1.0 else 0.5)
                        put("start", at)
                        put("end", at + w.length)
                    }
                }
            }
        }.toString()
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
    fun envelope(keys: String, tokens: List<Token>, engine: Engine? = null): String {
        fun cp(i: Int) = keys.codePointCount(0, i)
        val spans = tokens.map { t ->
            val wire = when (t.kind) {
                RAW -> WIRE_RAW
                SEPARATOR -> WIRE_SEPARATOR
                CORRECTED -> WIRE_REPLACEMENT
                else -> WIRE_NATIVE_LITERAL
            }
            // Nine-key digits show the letters they most likely spell.
            val text = if (t.kind == SYLLABLE || t.kind == CORRECTED) t.text
                else if ((t.kind == DIGITS || t.kind == DIGIT_PREFIX) && engine != null) bestSpelling(engine, t.text)
                else keys.substring(t.start, t.end)
            ":${cp(t.start)}:${cp(t.end)}:${hex(text)}:$wire"
        }
        return "ZC2" + hex(keys) + ":" + spans.size + spans.joinToString("")
    }

    fun compose(engine: Engine, keys: String, flags: Int): String = envelope(keys, segment(keys, input(engine), flags, emptyList()), engine)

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
     * zh_mixed_english, letters-only keys are offered as an "english" row after the first candidate,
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
                    put("kind", "english")
                    put("index", minOf(1, words.size - remove.size))
                }
            })
            put("remove", JsonArray(remove.map { kotlinx.serialization.json.JsonPrimitive(it) }))
        }.toString()
    }
}
