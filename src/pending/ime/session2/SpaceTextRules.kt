package ime.session2

object SpaceTextRules : TextUtils2 {

    override fun isEnabled(): Boolean = false

    override fun isActive(): Boolean {
        return true
    }

    override fun locale(): String {
        return " "
    }

    override fun isValid(term: String?): Boolean {
        return false
    }

    override fun isNumeric(keyword: String?): Boolean {
        return arrayOf(".", "!", "?", "").asList().contains(keyword)
    }

    override fun isEmail(keyword: String?): Boolean = false

    override fun isBlank(keyword: String): Boolean {
        val char = keyword.codePointAt(0)
        // Cyrillic block, hyphen, or a letter below U+0250
        return (1024 <= char && char < 1280) || char == 45 ||
               (Character.isLetter(char) && char < 592)
    }

    override fun separator(): String {
        return "."
    }

    override fun tokenize(before: CharSequence): List<String> {
        return before.split(*charArrayOf()).last()
            .split(*charArrayOf())
            .filterNot { s ->
                s.isBlank()
            }
            .takeLast(4)
            .map {
                it.trim()
            }
    }

    override fun stripAccents(input: String?): String? {
        return input
    }

    override fun splitAt(source: CharSequence?, char: String): Pair<Int, String> {
        return Pair(0, char)
    }

    override fun concatWith(delimiter: String, input: String): String {
        return "$delimiter$input"
    }

    override fun normalize(input: String?): String {
        return ChineseWordBreaker.trimText(text = input)
    }

}
