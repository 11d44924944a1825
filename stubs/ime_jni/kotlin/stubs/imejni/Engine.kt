// Stand-in for the native ime_jni library: a loaded language engine (pack dictionary, user model,
// settings) with learning and the Latin queries: completion, correction, next-word prediction and
// suffixes.
package stubs.imejni

import java.io.File
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.min
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.put

/** One candidate as SnapshotParser.parseArray reads it: {"w","s","n","p","t","source"}. */
internal data class Cand(
    val w: String,
    val s: Double,
    val n: Int = -1,
    val p: String? = null,
    val t: List<String>? = null,
    val source: String? = null,
)

internal fun candidatesJson(rows: List<Cand>): String = buildJsonArray {
    rows.forEach { c ->
        addJsonObject {
            put("w", c.w)
            put("s", c.s)
            if (c.n >= 0) put("n", c.n)
            c.p?.let { put("p", it) }
            c.t?.let { put("t", it.joinToString("\u001f")) }
            c.source?.let { put("source", it) }
        }
    }
}.toString()

/** Best score first, then alphabetical; one row per word; at most [limit] rows (0: all). */
internal fun ranked(rows: List<Cand>, limit: Int): List<Cand> =
    rows.sortedWith(compareByDescending<Cand> { it.s }.thenBy { it.w }).distinctBy { it.w }
        .let { if (limit > 0) it.take(limit) else it }

internal class Engine(val lexicon: Lexicon) {
    val lang get() = lexicon.lang
    var handle = 0L
    var owner: Owner? = null

    var user = UserModel()
    var userFile: File? = null
    var incognito = false
    /** The owner's setFuzzy: on while the host has learning switched off. */
    var suppressed = false
    var phraseInComplete = false
    var cacheGamma = 0.0
    var recallFlags = RECALL_ALL
    /** Recently committed words, decayed by cacheGamma per commit. */
    val cache = HashMap<String, Double>()
    val userDicts = HashMap<String, Map<String, Long>>()
    val overlays = HashMap<String, Map<String, Long>>()
    var input: ChineseInput? = null
    var packIdentity: String? = null

    fun recall(flag: Int) = recallFlags and flag != 0

    /** Base frequency of every word the recall flags admit; unlearned words are left out. */
    fun vocabulary(): Map<String, Long> {
        val m = HashMap<String, Long>()
        if (recall(RECALL_DICTIONARY)) m.putAll(lexicon.freq)
        if (recall(RECALL_IMPORTED)) {
            userDicts.values.forEach { d -> d.forEach { (w, f) -> m.merge(w, f, Long::plus) } }
            user.imported.forEach { m.merge(it, 1, Long::plus) }
        }
        if (recall(RECALL_OVERLAY)) overlays.values.forEach { d -> d.forEach { (w, f) -> m.merge(w, f, Long::plus) } }
        if (recall(RECALL_LEARNED)) user.words.keys.forEach { m.putIfAbsent(it, 0) }
        m.keys.removeAll(user.removed)
        return m
    }

    fun learned(word: String): Long = if (recall(RECALL_LEARNED)) user.words[word] ?: 0 else 0

    fun score(word: String, base: Long): Double =
        ln(1.0 + base) + LEARNED_WEIGHT * ln(1.0 + learned(word)) + 10 * cacheGamma * (cache[word] ?: 0.0)

    /** Scores of the words that follow [word]: pack pairs plus learned pairs. */
    fun next(word: String): Map<String, Double> {
        val m = HashMap<String, Double>()
        if (recall(RECALL_PAIRS)) lexicon.pairs[word]?.forEach { (w, n) -> m.merge(w, ln(1.0 + n), Double::plus) }
        if (recall(RECALL_LEARNED)) user.pairs[word]?.forEach { (w, n) -> m.merge(w, LEARNED_WEIGHT * ln(1.0 + n), Double::plus) }
        m.keys.removeAll(user.removed)
        return m
    }

    /**
     * Learns the committed [words] in order, after [context]; a null word ends the context.
     * Returns (learned, skipped): nothing is learned in incognito or while the host has learning off.
     */
    fun learn(words: List<String?>, context: String?): Pair<Long, Long> {
        val given = words.count { !it.isNullOrBlank() }.toLong()
        if (incognito || suppressed) return 0L to given
        var previous = context?.takeIf { it.isNotBlank() }
        for (raw in words) {
            val word = raw?.trim()
            if (word.isNullOrEmpty()) { if (raw == null) previous = null; continue }
            user.learn(previous, word)
            if (cacheGamma > 0) {
                cache.replaceAll { _, v -> v * (1 - cacheGamma) }
                cache.merge(word, 1.0, Double::plus)
            }
            previous = word
        }
        return given to 0L
    }

    /** The comparison key of a word: lower case, or for MVF the letters without their glyph forms. */
    fun fold(word: String): String = if (lang == "mvf") Mvf.nominal(word) else word.lowercase()

    /** Gives a dictionary word the capitalisation of what was typed. */
    private fun shape(word: String, typed: String): String = when {
        word.any { it.isUpperCase() } -> word
        typed.length > 1 && typed.any { it.isUpperCase() } && typed.none { it.isLowerCase() } -> word.uppercase()
        typed.firstOrNull()?.isUpperCase() == true -> word.replaceFirstChar { it.uppercaseChar() }
        else -> word
    }

    private fun pairBonus(context: List<String>): Map<String, Double> =
        context.lastOrNull()?.let { next(fold(it)) }.orEmpty()

    fun complete(text: String, context: List<String>, limit: Int): List<Cand> {
        if (text.isEmpty()) return emptyList()
        val key = fold(text)
        val n = text.length
        val bonus = pairBonus(context)
        val vocabulary = vocabulary()
        val rows = vocabulary.filter { fold(it.key).startsWith(key) }
            .map { (w, f) -> Cand(shape(w, text), score(w, f) + PAIR_WEIGHT * (bonus[w] ?: 0.0), n) }
        val words = ranked(rows, limit)
        if (!phraseInComplete) return words
        // A typed whole word also offers "word next" with its most likely next word, just below it.
        val phrases = vocabulary.keys.filter { fold(it) == key }.mapNotNull { w ->
            next(w).maxWithOrNull(compareBy<Map.Entry<String, Double>> { it.value }.thenByDescending { it.key })
                ?.let { (v, _) -> Cand("${shape(w, text)} $v", score(w, vocabulary.getValue(w)) - PHRASE_PENALTY, n) }
        }
        return ranked(words + phrases, limit)
    }

    /**
     * The words one edit (insertion, deletion, substitution or swap of neighbours) away from [text],
     * scored like completions less TYPO_PENALTY.
     */
    fun correct(text: String, context: List<String>, limit: Int): List<Cand> {
        if (text.isEmpty()) return emptyList()
        val key = fold(text)
        val bonus = pairBonus(context)
        val rows = vocabulary().mapNotNull { (w, f) ->
            if (distance(key, fold(w), 1) == 1) Cand(shape(w, text), score(w, f) - TYPO_PENALTY + PAIR_WEIGHT * (bonus[w] ?: 0.0), text.length) else null
        }
        return ranked(rows, limit)
    }

    fun predict(context: List<String>, limit: Int): List<Cand> =
        ranked(pairBonus(context).map { (w, s) -> Cand(w, s) }, limit)

    fun suffixes(): List<Cand> = lexicon.suffixes.map { (s, weight) -> Cand(s, ln(1.0 + weight)) }

    companion object {
        const val RECALL_DICTIONARY = 1
        const val RECALL_LEARNED = 2
        const val RECALL_IMPORTED = 4
        const val RECALL_OVERLAY = 8
        const val RECALL_PAIRS = 16
        const val RECALL_ALL = 1023
        const val LEARNED_WEIGHT = 6.0
        const val PAIR_WEIGHT = 2.0
        const val TYPO_PENALTY = 3.0
        const val PHRASE_PENALTY = 1.0

        /** Optimal-string-alignment distance, or maxDistance + 1 once it is certainly larger. */
        fun distance(a: String, b: String, maxDistance: Int): Int {
            if (abs(a.length - b.length) > maxDistance) return maxDistance + 1
            val d = Array(a.length + 1) { i -> IntArray(b.length + 1) { j -> if (i == 0) j else if (j == 0) i else 0 } }
            for (i in 1..a.length) for (j in 1..b.length) {
                val cost = if (a[i - 1] == b[j - 1]) 0 else 1
                d[i][j] = min(min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost)
                if (i > 1 && j > 1 && a[i - 1] == b[j - 2] && a[i - 2] == b[j - 1]) d[i][j] = min(d[i][j], d[i - 2][j - 2] + 1)
            }
            return min(d[a.length][b.length], maxDistance + 1)
        }
    }
}
