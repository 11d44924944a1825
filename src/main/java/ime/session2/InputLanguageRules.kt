/*
 * Implements TextUtils2 mostly with fixed answers; tokenize, isSentenceEnd and isWordChar look at
 * their input, and isWordChar changes with the volatile mode.
 */
package ime.session2

/** Runtime-switchable default input-language policy. */
internal object InputLanguageRules : TextUtils2 {
    // Selects which leading characters may start a composition in isBlank.
    @Volatile var mode: Int = 0

    override fun isEnabled() = true
    override fun isActive() = false
    override fun separator() = "。"
    override fun trailingSeparator() = ""

    override fun normalize(text: String): String =
        normalizeCommittedText(text)

    override fun tokenize(before: CharSequence): List<String> =
        if (before.isEmpty()) {
            emptyList()
        } else {
            // Only the text after the last segment break is tokenized, then split at word breaks
            // with blank pieces dropped.
            before.split(*SEGMENT_BREAKS).last().split(*WORD_BREAKS).filter { it.isNotBlank() }
        }
    override fun convert(s: String) = s
    override fun isValid(word: String) = false
    override fun isSentenceEnd(root: String) = root in listOf("。", "！", "？", "；", "…", ".", "!", "?")
    override fun isEmail(root: String) = false
    override fun punctuationReplacement(sequence: CharSequence, index: String) =
        Pair(0, index)
    /**
     * Reads keys[0], so empty keys throw; an apostrophe passes in every mode, mode 1 takes digits
     * 2–9, mode 2 letterKeys, any other a–z.
     */
    override fun isWordChar(keys: String) = when {
        keys[0] == '\'' -> true
        mode == 1 -> keys[0] in '2'..'9'
        mode == 2 -> keys[0] in letterKeys
        else -> keys[0] in 'a'..'z'
    }
    override fun concatWith(left: String, right: String) = left + right

    private val letterKeys = setOf('q', 'e', 't', 'u', 'o', 'a', 'd', 'g', 'j', 'l', 'z', 'c', 'b', 'm')
}
