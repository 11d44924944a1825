package ime.session2

/**
 * Input rules for Tibetan script.
 */
object TibetanInputRules : TextUtils2 {

    /**
     * Surrounding whitespace is trimmed before the tsheg handling.
     */
    override fun normalize(committedText: String): String =
        committedText.trim().trimEnd('\u0F0B')

    override fun trailingSeparator(): String = "\u0F0B"

    override fun tokenize(before: CharSequence): List<String> {

        // Only the last non-blank segment after these breaks is tokenized; if none exists, the
        // result is empty.
        val lastSegment = before.split('\u0F0D', '\u0F0E', ' ', '\n', '\u0F04', '\u0F08', '\u0F14')
            .lastOrNull { it.isNotBlank() }
            ?: return emptyList()
        val lastSyllable = lastSegment.trim().trimEnd('\u0F0B')
        return if (lastSyllable.length != 0) lastSyllable.split('\u0F0B').filter { it.isNotEmpty() } else emptyList()
    }

    override fun convert(text: String): String = text

    override fun isSentenceEnd(text: String): Boolean {
        // The whole text must equal one mark; a longer string ending in one is not a sentence end.
        return text == "\u0F0D" ||
            text == "\u0F0E" ||
            text == "\u0F14" ||
            text == "\u0F08"
    }

    override fun isValid(text: String): Boolean {
        return text == "\u0F0B"
    }

    // Returns how many chars before the cursor to delete and the text to insert: a shad after a
    // tsheg replaces the tsheg, unless the tsheg follows nga.
    override fun punctuationReplacement(before: CharSequence, text: String): Pair<Int, String> {
        if (text != "\u0F0D") {
            return Pair(0, text)
        }
        if (before.isEmpty() || before.last() != '\u0F0B') {
            return Pair(0, text)
        }
        val precedingText = before.dropLast(1)
        // A tsheg with nothing before it is left in place.
        if (precedingText.isEmpty()) {
            return Pair(0, text)
        }
        // E.g. a letter then tsheg gives (1, shad); nga then tsheg gives (0, shad).
        return if (precedingText.last() == '\u0F44') {
            Pair(0, text)
        } else {
            Pair(1, text)
        }
    }

    override fun isWordChar(text: String): Boolean {
        // text must be non-empty; codePointAt(0) throws on an empty string.
        val cp = text.codePointAt(0)
        if (text == "\u0F0B") {
            return true
        }
        // Only the first code point is checked; the tsheg above is accepted outside these ranges.
        return cp in 0x0F40..0x0FBC || cp in 0x0F71..0x0F87 || cp in 0x0F20..0x0F33
    }

    override fun concatWith(
        previousCommitted: String,
        currentComposing: String,
    ): String = previousCommitted + currentComposing

    override fun isEnabled(): Boolean = false

    override fun isActive(): Boolean = false

    override fun separator(): String = "\u0F0D"

    override fun isEmail(text: String): Boolean = false

    /**
     * The subjoined form (U+0F90..U+0FBC) of a single base consonant (U+0F40..U+0F6C), which
     * stacks under the letter before it; null for any other text.
     */
    fun subjoined(text: String): String? {
        if (text.length != 1) return null
        val subjoined = text[0] + 0x50
        return if (text[0] in '\u0F40'..'\u0F6C' && Character.isDefined(subjoined)) subjoined.toString() else null
    }

}
