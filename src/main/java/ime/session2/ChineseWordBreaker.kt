package ime.session2

/** Text rules of the Arabic-script keyboards (ug, kk_arab); the base of their rule objects. */
abstract class ChineseWordBreaker : TextUtils2 {
    override fun normalize(value: String): String = normalizeCommittedText(value)
    override fun trailingSeparator(): String = " "
    override fun tokenize(before: CharSequence): List<String> =
        before.extractTokens().map { token -> token.trim() }

    override fun isEmail(text: String): Boolean = false

    override fun convert(value: String): String = value
    override fun punctuationReplacement(source: CharSequence, contextualTail: String): Pair<Int, String> =
        Pair(0, contextualTail)

    override fun concatWith(before: String, after: String): String = before + after
    override fun isSentenceEnd(value: String): Boolean =
        value in setOf(
        ".",
        "",
        "!",
        "",
        "",
        "",
    )

    override fun isEnabled(): Boolean = false
    override fun isActive(): Boolean = false
    override fun isValid(value: String): Boolean = false
    override fun separator(): String = "."

    // Non-blank pieces of the last segment, at most four of them.
    private fun CharSequence.extractTokens(): List<String> =
        split(*SEGMENT_BREAKS)
            .last()
            .split(*WORD_BREAKS)
            .filterNot { it.isBlank() }
            .takeLast(4)

    override fun isWordChar(value: String): Boolean {
        val codePoint = value.codePointAt(0)
        return codePoint in 0x0600..0x06FF ||
            codePoint in 0x0750..0x077F ||
            codePoint == 0x200C ||
            codePoint == 0x002D
    }
}

/** Characters that end a segment of text before the cursor: sentence ends and line breaks. */
internal val SEGMENT_BREAKS = charArrayOf('\n', '.', '!', '?', '\u060C', '\u061B', '\u061F', '\u06D4')

/** Characters between words. */
internal val WORD_BREAKS = charArrayOf(' ', '\t', '\u00A0', '\u202F')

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
