package app.offline

/**
 * Guesses a language code from text.
 * Dominant-Unicode-block → code; Uyghur vs Kazakh Arabic via distinctive letters.
 */
object ScriptDetector {
    private val UYGHUR_LETTERS = setOf('\u06D0', '\u06C8', '\u0698', '\u0626') // ې ۈ ژ ئ
    private val KAZAKH_LETTERS = setOf('\u0674', '\u0675', '\u0676', '\u0677', '\u0678') // ٴ ە ٶ ٷ ٸ

    fun detectLanguage(text: String): String? {
        var mongolian = 0; var cyrillic = 0; var tibetan = 0
        var han = 0; var arabic = 0; var latin = 0
        var uyghurHits = 0; var kazakhHits = 0

        var i = 0
        while (i < text.length) {
            // Walking by code point counts a surrogate pair once, so Han Extension B characters
            // add one each.
            val cp = text.codePointAt(i)
            i += Character.charCount(cp)
            when {
                // Characters outside these ranges, such as digits, spaces and punctuation, are not
                // counted and do not dilute the majority.
                cp in 0x1800..0x18AF -> mongolian++
                cp in 0x0400..0x04FF || cp in 0x0500..0x052F -> cyrillic++
                cp in 0x0F00..0x0FFF -> tibetan++
                cp in 0x4E00..0x9FFF || cp in 0x3400..0x4DBF ||
                    cp in 0x20000..0x2A6DF || cp in 0xF900..0xFAFF -> han++
                cp in 0x0600..0x06FF || cp in 0x0750..0x077F ||
                    cp in 0x08A0..0x08FF || cp in 0xFB50..0xFDFF ||
                    cp in 0xFE70..0xFEFF -> {
                    arabic++
                    val ch = cp.toChar()
                    if (ch in UYGHUR_LETTERS) uyghurHits++
                    if (ch in KAZAKH_LETTERS) kazakhHits++
                }
                cp in 0x41..0x5A || cp in 0x61..0x7A -> latin++
            }
        }

        val total = mongolian + cyrillic + tibetan + han + arabic + latin
        if (total == 0) return null
        // With 3 Mongolian and 2 Latin characters, 6 > 5 gives "mvf". With 2 and 2, 4 <= 4 gives
        // null.
        val top = maxOf(mongolian, cyrillic, tibetan, han, arabic, latin)
        // Require a clear-majority block so stray glyphs don't flip the answer.
        if (top * 2 <= total) return null

        // A strict majority leaves only one count equal to top, so branch order never breaks a
        // tie.
        return when (top) {
            mongolian -> "mvf"
            cyrillic -> "mn_cyrl"
            tibetan -> "bo"
            // Han alone cannot separate zh from ja (shared kanji); report zh.
            han -> "zh"
            // Seeing letters from both sets, or from neither, leaves the text undecided.
            arabic -> when {
                uyghurHits > 0 && kazakhHits == 0 -> "ug"
                kazakhHits > 0 && uyghurHits == 0 -> "kk_arab"
                else -> null // ambiguous Arabic
            }
            else -> null
        }
    }
}
