/*
 * Supplies a TextUtils2 rule set for space-separated text: a trailing space separator and "." as
 * separator. Word characters are Cyrillic, hyphen and letters below U+0250. Tokenizing keeps the
 * last few words of the text before the cursor. Conversion and punctuation replacement return
 * their input unchanged.
 */
package ime.session2

object SpaceTextRules : TextUtils2 {

    override fun isEnabled(): Boolean = false

    override fun isActive(): Boolean {
        return true
    }

    override fun trailingSeparator(): String {
        return " "
    }

    override fun isValid(term: String?): Boolean {
        return false
    }

    override fun isSentenceEnd(keyword: String?): Boolean {
        // The empty string is included, so an empty keyword counts as a sentence end; null does
        // not.
        return arrayOf(".", "!", "?", "").asList().contains(keyword)
    }

    override fun isEmail(keyword: String?): Boolean = false

    override fun isWordChar(keyword: String): Boolean {
        // The keyword must be non-empty, because codePointAt(0) throws on an empty string.
        val char = keyword.codePointAt(0)
        // Cyrillic block, hyphen, or a letter below U+0250
        return (1024 <= char && char < 1280) || char == 45 ||
               (Character.isLetter(char) && char < 592)
    }

    override fun separator(): String {
        return "."
    }

    override fun tokenize(before: CharSequence): List<String> {
        // Keeps only the text after the last SEGMENT_BREAKS match and splits it on WORD_BREAKS. It
        // then drops blank pieces and returns at most the final four, trimmed.
        return before.split(*SEGMENT_BREAKS).last()
            .split(*WORD_BREAKS)
            .filterNot { s ->
                s.isBlank()
            }
            .takeLast(4)
            .map {
                it.trim()
            }
    }

    override fun convert(input: String): String {
        return input
    }

    override fun punctuationReplacement(source: CharSequence?, char: String): Pair<Int, String> {
        return Pair(0, char)
    }

    override fun concatWith(delimiter: String, input: String): String {
        return "$delimiter$input"
    }

    override fun normalize(input: String?): String {
        // Null input is turned into an empty string before normalizing.
        return normalizeCommittedText(input.orEmpty())
    }

}
