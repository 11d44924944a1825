package app.text

/**
 * The recognised text of one voice session in language [lang]: the utterances already final
 * ([committedText]) and the one under way ([rawText]), joined as the language writes them.
 */
class LanguageRules(val lang: String) {
    @JvmField var committedText: String = ""
    @JvmField var rawText: String = ""

    /** Everything heard so far. */
    val text: String get() = applyRules(rawText)

    /**
     * [committedText] followed by [tail]: with a space between them in languages written with
     * spaces, directly in Chinese or when either side ends in CJK text.
     */
    fun applyRules(tail: String): String {
        if (committedText.isEmpty()) return tail
        if (tail.isEmpty()) return committedText
        val joined = lang == "zh" || isCjk(committedText.last()) || isCjk(tail.first()) || committedText.last().isWhitespace()
        return if (joined) committedText + tail else "$committedText $tail"
    }

    /** The text as it is written into the field: without surrounding blanks. */
    fun render(text: String): String = text.trim()

    private fun isCjk(c: Char) = c in '\u3000'..'\u9fff' || c in '\uff00'..'\uffef'
}
