/*
 * Turns typed Latin keys into Mongolian letters and answers the text questions asked through
 * TextUtils2. tokenize cuts recent text into words and splits them at narrow no-break spaces
 * (U+202F). isValid accepts only codes that start with such a space, which is how those later
 * pieces begin.
 */
package ime.session2

object MongolianTransliterator : TextUtils2 {

    // Latin keys mapped to letters of the Mongolian block (U+1820..U+1842).
    @JvmField
    val mappings: Map<Char, Char> = mapOf(
        Pair('a', '\u1820'),
        Pair('b', '\u182a'),
        Pair('c', '\u1834'),
        Pair('d', '\u1833'),
        Pair('e', '\u1821'),
        Pair('f', '\u1839'),
        Pair('g', '\u182d'),
        Pair('h', '\u182c'),
        Pair('i', '\u1822'),
        Pair('j', '\u1835'),
        Pair('k', '\u183a'),
        Pair('l', '\u182f'),
        Pair('m', '\u182e'),
        Pair('n', '\u1828'),
        Pair('o', '\u1825'),
        Pair('p', '\u182b'),
        Pair('q', '\u1823'),
        Pair('r', '\u1837'),
        Pair('s', '\u1830'),
        Pair('t', '\u1832'),
        Pair('u', '\u1826'),
        Pair('v', '\u1824'),
        Pair('w', '\u1838'),
        Pair('x', '\u1831'),
        Pair('y', '\u1836'),
        Pair('z', '\u183d'),
        Pair('C', '\u183c'),
        Pair('E', '\u1827'),
        Pair('H', '\u183e'),
        Pair('L', '\u1840'),
        Pair('N', '\u1829'),
        Pair('Q', '\u1842'),
        Pair('R', '\u183f')
    )

    // Mongolian free variation selectors U+180B..U+180D and U+180F.
    @JvmStatic
    fun isMongolianControl(codePoint: Int): Boolean = (6155 <= codePoint && codePoint < 6158) || codePoint == 6159

    override fun normalize(before: String) = normalizeCommittedText(before)

    override fun isEmail(email: String) = false

    override fun tokenize(before: CharSequence): List<String> {
        // Only the text after the last segment break is examined, and it is then cut into words at
        // the word breaks.
        val normalized = before.split(*SEGMENT_BREAKS).last().split(*WORD_BREAKS)

        // Blank words are dropped and only the first three are kept. After each word is split at
        // U+202F, the combined list is cut to four pieces, so three words that yield five pieces
        // return only the first four.
        return normalized.filter { !it.isBlank() }.take(3).flatMap { token ->
            var remaining = token.trim()

            // Splits a word further at narrow no-break spaces (U+202F),
            // keeping each space with the part that follows it.
            buildList {
                while (true) {
                    val index = remaining.indexOf('\u202f')
                    if (index < 0) {
                        if (remaining.isNotEmpty()) {
                            add(remaining)
                        }
                        break
                    } else if (index > 0) {
                        add(remaining.substring(0 until index))
                    }

                    val next = remaining.substring(index..remaining.lastIndex)

                    val nextIndex = next.indexOf('\u202f', startIndex = 1)
                    if (nextIndex < 0) {
                        add(next)
                        break
                    }

                    add(next.substring(0 until nextIndex))
                    remaining = next.substring(nextIndex..next.lastIndex)
                }
            }
        }.take(4)
    }

    override fun convert(text: String): String {
        val size = text.length

        if (size == 0) {
            return text
        } else {
            val builder = StringBuilder(size)

            for (char in text) {
                // Characters with no entry in mappings, such as digits or most uppercase letters,
                // pass through unchanged, so "ab" becomes U+1820 U+182A.
                builder.append(mappings[char] ?: char)
            }

            return builder.toString()
        }
    }

    override fun isSentenceEnd(text: String) = text in arrayOf("", "", "!", "?", "")

    /**
     * Only the first character is checked, so a token counts as a word when it starts with an
     * ASCII letter.
     */
    override fun isWordChar(token: String) = token[0].let { it in 'a'..'z' || it in 'A'..'Z' }

    override fun concatWith(separator: String, sequence: String) = separator + sequence

    override fun isEnabled() = true

    override fun isActive() = false

    override fun separator() = ""

    override fun isValid(code: String) = code.isNotEmpty() && code[0] == '\u202f'

    override fun trailingSeparator() = ""

    override fun punctuationReplacement(sequence: CharSequence, s: String) = Pair(0, s)
}
