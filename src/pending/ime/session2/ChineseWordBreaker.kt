package ime.session2

import app.engine.session.ChinesePrediction
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

abstract class ChineseWordBreaker : TextUtils2 {
    override fun normalize(value: String): String = normalizeCommittedText(value)
    override fun locale(): String = " "
    override fun tokenize(before: CharSequence): List<String> =
        before.extractTokens().map { token -> token.trim() }

    override fun hasApostrophe(text: String): Boolean = false

    override fun languageTag(value: String): String = value
    override fun validateWord(source: CharSequence, contextualTail: String): Pair<Int, String> =
        Pair(0, contextualTail)

    override fun joinWords(before: String, after: String): String = before + after
    override fun isNumericToken(value: String): Boolean =
        value in setOf(
        ".",
        "",
        "!",
        "",
        "",
        "",
    )

    override fun shouldAddSpaceAfterWord(): Boolean = false
    override fun supportsAutoCapitalization(): Boolean = false
    override fun looksLikeWord(value: String): Boolean = false
    override fun separator(): String = "."

    // Non-blank pieces of the last segment, at most four of them.
    private fun CharSequence.extractTokens(): List<String> =
        split(*charArrayOf())
            .last()
            .split(*charArrayOf())
            .filterNot { it.isBlank() }
            .takeLast(4)

    override fun isOtherScript(value: String): Boolean {
        val codePoint = value.codePointAt(0)
        return codePoint in 0x0600..0x06FF ||
            codePoint in 0x0750..0x077F ||
            codePoint == 0x200C ||
            codePoint == 0x002D
    }
}

fun normalizeCommittedText(committedText: String): String = committedText.trim()

private fun Int.isZeroWidthCombining(): Boolean =
    hasCodePointProperty(7)

/**
 * Length in chars of the trailing grapheme cluster of [before], or null when the
 * cluster can't be told apart from the start of the text.
 */
fun lastGraphemeStart(
    before: String,
    charactersOnly: Boolean,
): Int? {
    if (before.isEmpty()) return 0
    val lastScalarSize = before.codePointBefore(
        end = before.length,
        charactersOnly = charactersOnly,
    )?.let(Character::charCount) ?: return null
    var end = before.length
    while (end > 0) {
        val codePoint = before.codePointBefore(
            end = end,
            charactersOnly = charactersOnly,
        ) ?: return null
        if (!codePoint.isZeroWidthCombining()) break
        end -= Character.charCount(codePoint)
    }
    if (end == 0) return if (charactersOnly) lastScalarSize else null

    val adjacentCodePoint = before.codePointBefore(
        end = end,
        charactersOnly = charactersOnly,
    ) ?: return null
    var base = end - Character.charCount(adjacentCodePoint)
    if (adjacentCodePoint.hasCodePointProperty(16)) {
        var indicators = 1
        while (base > 0) {
            val previous = before.codePointBefore(
                end = base,
                charactersOnly = charactersOnly,
            ) ?: return null
            if (!previous.hasCodePointProperty(16)) break
            base -= Character.charCount(previous)
            indicators++
        }
        if (base == 0 && !charactersOnly) return null
        base = end - if (indicators % 2 == 0) 4 else 2
    } else if (!adjacentCodePoint.hasCodePointProperty(32)) {
        if (adjacentCodePoint !in 0x30..0x39 &&
            adjacentCodePoint != '#'.code &&
            adjacentCodePoint != '*'.code
        ) {
            return lastScalarSize
        }
        if (end < before.length && before[end] == '\uFE0F') end++
        if (end >= before.length || before[end] != '\u20E3') return lastScalarSize
    } else {
        while (base > 0) {
            val previous = before.codePointBefore(
                end = base,
                charactersOnly = charactersOnly,
            ) ?: return null
            if (!previous.hasCodePointProperty(2)) break
            var combiningEnd = base - Character.charCount(previous)
            while (combiningEnd > 0) {
                val combining = before.codePointBefore(
                    end = combiningEnd,
                    charactersOnly = charactersOnly,
                ) ?: return null
                if (!combining.hasCodePointProperty(1)) break
                combiningEnd -= Character.charCount(combining)
            }
            if (combiningEnd == 0) {
                if (!charactersOnly) return null
                break
            }
            val previousBase = before.codePointBefore(
                end = combiningEnd,
                charactersOnly = charactersOnly,
            ) ?: return null
            if (!previousBase.hasCodePointProperty(32)) break
            base = combiningEnd - Character.charCount(previousBase)
        }
    }

    while (base > 0) {
        val previous = before.codePointBefore(
            end = base,
            charactersOnly = charactersOnly,
        ) ?: return null
        if (!previous.hasCodePointProperty(8)) break
        base -= Character.charCount(previous)
    }
    if (base == 0 && !charactersOnly) return null
    return before.length - base
}

private fun String.codePointBefore(
    end: Int,
    charactersOnly: Boolean,
): Int? {
    if (end == 0) return null
    if (end == 1 && Character.isLowSurrogate(this[0]) && !charactersOnly) return null
    return Character.codePointBefore(this, end)
}

/**
 * Fetches prediction pages until [pageSize] merged candidates are available, checking that
 * every page extends the candidates and probabilities already proved by earlier pages.
 */
suspend fun loadPredictionPage(
    previous: PredictionPage?,
    pageSize: Int,
    isActive: () -> Boolean,
    toCandidates: (ChinesePrediction) -> CandidateList,
    fetch: suspend (Int) -> ChinesePrediction,
): PredictionPage? {
    require(pageSize > 0)
    coroutineContext.ensureActive()
    if (!isActive()) return null
    if (previous != null && previous.canServe(pageSize)) {
        require(pageSize > 0)
        val max = maxOf(pageSize, previous.visible.candidates.size)
        check(previous.canServe(max)) { "Chinese prediction has not proved this merged page" }
        val merged = previous.merged
        val candidates = merged.candidates
        val visible = merged.copy(candidates = candidates.take(max), hasMore = candidates.size > max)
        return PredictionPage(previous.prediction, merged, visible)
    }
    val target = maxOf(pageSize, previous?.visible?.candidates?.size ?: 0)
    var proved = previous?.prediction
    var merged = previous?.merged
    var requested = maxOf(Math.addExact(target, 1), proved?.candidates?.size ?: 0)
    while (true) {
        coroutineContext.ensureActive()
        if (!isActive()) return null
        val prediction = fetch(requested)
        coroutineContext.ensureActive()
        if (!isActive()) return null
        val candidates = prediction.candidates
        val hasMore = prediction.hasMore
        check(candidates.size <= requested && (!hasMore || candidates.size == requested)) {
            "Invalid native Chinese prediction page length"
        }
        val model = prediction.modelGeneration
        if (proved != null) {
            check(model == proved.modelGeneration) {
                "Chinese prediction belongs to a different query model"
            }
            check(candidates.take(proved.candidates.size) == proved.candidates) {
                "Chinese prediction changed an already proved candidate prefix"
            }
            val provedProbabilities = proved.probabilities
            val probabilities = prediction.probabilities
            if ((provedProbabilities.isNotEmpty() || probabilities.isNotEmpty()) &&
                probabilities.take(provedProbabilities.size) != provedProbabilities
            ) {
                error("Chinese prediction changed already proved probability metadata")
            }
        }
        merged = if (merged != null) merged.merge(candidates) else toCandidates(prediction)
        check(merged.modelGeneration == model) {
            "Merged Chinese prediction belongs to a different query model"
        }
        val mergedCandidates = merged.candidates
        if (mergedCandidates.size <= target && hasMore) {
            val missing = Math.subtractExact(Math.addExact(target, 1), mergedCandidates.size)
            requested = Math.addExact(candidates.size, missing)
            proved = prediction
            continue
        }
        val visible = merged.copy(
            candidates = mergedCandidates.take(target),
            hasMore = mergedCandidates.size > target,
        )
        return PredictionPage(prediction, merged, visible)
    }
}

/**
 * Fetches Chinese pages into [state]; with [reset] the first page replaces the state,
 * otherwise pages are merged until more than [pageSize] candidates are known.
 */
suspend fun loadChinesePage(
    state: CandidateList,
    proved: List<String>,
    pageSize: Int,
    reset: Boolean,
    isActive: () -> Boolean,
    fetch: suspend (Int) -> ChinesePage,
): CandidateList? {
    require(pageSize > 0)
    val target = if (reset) pageSize else maxOf(pageSize, state.candidates.size)
    var requested = if (reset) target else maxOf(Math.addExact(target, 1), proved.size)
    var prefix = if (reset) emptyList() else proved
    while (true) {
        coroutineContext.ensureActive()
        if (!isActive()) return null
        val page = fetch(requested)
        coroutineContext.ensureActive()
        if (!isActive()) return null
        val candidates = page.candidates
        val hasMore = page.hasMore
        check(candidates.size <= requested && (!hasMore || candidates.size == requested)) {
            "Invalid native Chinese page length"
        }
        check(candidates.take(prefix.size) == prefix) {
            "Chinese page changed an already proved candidate prefix"
        }
        val stateModel = state.modelGeneration
        val model = page.modelGeneration
        check(stateModel == null || model == stateModel) {
            "Chinese page belongs to a different query model"
        }
        if (reset) {
            val status = if (candidates.isEmpty()) CandidateStatus.NONE else CandidateStatus.COMPLETE
            return state.copy(
                candidates = candidates,
                status = status,
                probabilities = emptyList(),
                hasMore = page.hasMore,
                modelGeneration = model,
                isFresh = true,
                metadata = page.metadata,
                alternatives = emptyList(),
            )
        }
        val merged = state.merge(candidates)
        val mergedCandidates = merged.candidates
        if (mergedCandidates.size > target) {
            return merged.copy(
                candidates = mergedCandidates.take(target),
                hasMore = true,
                modelGeneration = model,
                isFresh = false,
                metadata = page.metadata,
            )
        }
        if (!hasMore) {
            return merged.copy(
                hasMore = false,
                modelGeneration = model,
                isFresh = false,
                metadata = page.metadata,
            )
        }
        requested = Math.addExact(requested, pageSize)
        prefix = candidates
    }
}

fun Int.hasCodePointProperty(property: Int): Boolean =
    propertyRanges.containsCodePoint2(this, property)

// Binary search over packed (first, last, flags) ranges.
private fun IntArray.containsCodePoint2(codePoint: Int, property: Int): Boolean {
    var low = 0
    var high = 626
    while (low <= high) {
        val whiteSpaceIndex = (low + high) ushr 1
        val packedIndex = whiteSpaceIndex * 3
        when {
            codePoint < this[packedIndex] -> high = whiteSpaceIndex - 1
            codePoint > this[packedIndex + 1] -> low = whiteSpaceIndex + 1
            else -> return this[packedIndex + 2] and property != 0
        }
    }
    return false
}

// Packed code point ranges: first, last and property flags for each range.
@JvmField
val propertyRanges: IntArray = intArrayOf()
