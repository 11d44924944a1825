// Stand-in for the native ime_jni library: MVF, a private-use encoding of traditional Mongolian in
// which each code point is one glyph: a letter in one positional form. This mapping is this
// stand-in's own: letter U+1820 + i (i < 35) in form f (0 isolated, 1 initial, 2 medial, 3 final)
// is U+E234 + 4i + f; U+1800..U+1819 (punctuation, MVS, digits) is U+E2C0 + (c - U+1800).
package stubs.imejni

internal object Mvf {
    private const val FIRST_LETTER = 0x1820
    private const val LETTERS = 35
    private const val GLYPHS = 0xE234
    private const val OTHERS = 0xE2C0
    private const val ZWJ = 0x200D
    private const val ZWNJ = 0x200C
    const val JOINER_ZWJ = ZWJ
    const val JOINER_FVS1 = 0x180B

    private fun isLetter(c: Int) = c in FIRST_LETTER until FIRST_LETTER + LETTERS
    private fun isGlyph(c: Int) = c in GLYPHS until GLYPHS + 4 * LETTERS
    private fun isOther(c: Int) = c in 0x1800..0x1819 && c !in 0x180B..0x180D && c != 0x180F
    private fun isFvs(c: Int) = c in 0x180B..0x180D || c == 0x180F
    private fun form(joinPrevious: Boolean, joinNext: Boolean) =
        if (joinPrevious) (if (joinNext) 2 else 3) else (if (joinNext) 1 else 0)

    /** 0: no Mongolian; 1: Unicode Mongolian only; 2: MVF only; 3: both. */
    fun detect(text: String): Int {
        val cps = text.codePoints().toArray()
        val mvf = cps.any { it in 0xE234..0xE34F }
        val unicode = cps.any { it in 0x1800..0x18AF }
        return (if (unicode) 1 else 0) + (if (mvf) 2 else 0)
    }

    /** Unicode Mongolian to MVF glyphs: each letter takes the form of its position in the word. */
    fun fromUnicode(text: String): String {
        val cps = text.codePoints().toArray()
        fun joins(from: Int, step: Int): Boolean {
            var i = from
            while (i in cps.indices && isFvs(cps[i])) i += step
            return i in cps.indices && (isLetter(cps[i]) || cps[i] == ZWJ)
        }
        val out = StringBuilder()
        cps.forEachIndexed { i, c ->
            when {
                isLetter(c) -> out.appendCodePoint(GLYPHS + 4 * (c - FIRST_LETTER) + form(joins(i - 1, -1), joins(i + 1, 1)))
                isOther(c) -> out.appendCodePoint(OTHERS + (c - 0x1800))
                isFvs(c) || c == ZWJ || c == ZWNJ -> Unit
                else -> out.appendCodePoint(c)
            }
        }
        return out.toString()
    }

    /**
     * MVF glyphs to Unicode letters. A glyph whose form is not the one its position gives is
     * marked: with ZWJ (U+200D) and ZWNJ (U+200C) around the letter (nativeMvfToUnicode), with
     * FVS1 (U+180B) after it (nativeMvfToGb2010), or not at all (nativeMvfToAndroid, null joiner).
     */
    fun toUnicode(text: String, joiner: Int?): String {
        val cps = text.codePoints().toArray()
        val out = StringBuilder()
        cps.forEachIndexed { i, c ->
            if (!isGlyph(c)) {
                out.appendCodePoint(if (c in OTHERS..OTHERS + 0x19) c - OTHERS + 0x1800 else c)
                return@forEachIndexed
            }
            val letter = FIRST_LETTER + (c - GLYPHS) / 4
            val glyphForm = (c - GLYPHS) % 4
            val previous = i > 0 && isGlyph(cps[i - 1])
            val next = i + 1 < cps.size && isGlyph(cps[i + 1])
            val joinPrevious = glyphForm >= 2
            val joinNext = glyphForm == 1 || glyphForm == 2
            if (joiner == ZWJ && joinPrevious != previous) out.appendCodePoint(if (joinPrevious) ZWJ else ZWNJ)
            out.appendCodePoint(letter)
            if (joiner == ZWJ && joinNext && !next) out.appendCodePoint(ZWJ)
            if (joiner == JOINER_FVS1 && glyphForm != form(previous, next)) out.appendCodePoint(JOINER_FVS1)
        }
        return out.toString()
    }

    /** The letters of MVF text without their forms, for comparing words. */
    fun nominal(text: String): String = toUnicode(text, null)
}
