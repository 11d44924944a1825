/*
 * Keeps fixed punctuation tables and adjusts candidate case to follow capitalized raw input.
 * applyInputCapitalization is stateless: it checks the language and the first raw character, then
 * either uppercases whole words or capitalizes only their first letter.
 */
package ime.session2

import app.engine.session.Candidate
import app.ime.Language
import java.util.Locale

internal object DigitMap {
    /**
     * Maps each opening mark to its closing mark; straight quotes map to themselves, so opener and
     * closer are the same string.
     */
    val bracketPairs = mapOf(
        Pair("（", "）"), Pair("【", "】"),
        Pair("「", "」"), Pair("『", "』"),
        Pair("《", "》"), Pair("〈", "〉"),
        Pair("“", "”"), Pair("‘", "’"),
        Pair("\"", "\""), Pair("'", "'"),
        Pair("(", ")"), Pair("[", "]"),
        Pair("{", "}"),
    )
    val fullWidthCharToAscii = mapOf(
        Pair('：', ":"), Pair('。', "."), Pair('，', ","),
    )

    /**
     * Keys are strings rather than chars because the ellipsis key is two characters long.
     */
    val punctuationToAscii = mapOf(
        Pair("，", ","), Pair("。", "."), Pair("？", "?"),
        Pair("！", "!"), Pair("：", ":"), Pair("；", ";"),
        Pair("、", ","), Pair("（", "("), Pair("）", ")"),
        Pair("“", "\""), Pair("”", "\""), Pair("‘", "'"),
        Pair("’", "'"), Pair("《", "<"), Pair("》", ">"),
        Pair("……", "..."), Pair("—", "-"), Pair("～", "~"),
    )
    /// 原始输入首字母为大写时调整候选大小写：输入字母全为大写（至少两个）时整个候选大写，否则只把候选首字母大写。
    fun applyInputCapitalization(
        language: Language,
        rawComposing: String,
        candidates: List<Candidate>,
    ): List<Candidate> {
        if (!language.caseInsensitive || candidates.isEmpty()) return candidates
        val first = rawComposing.firstOrNull() ?: return candidates
        if (!first.isUpperCase()) return candidates
        val letters = rawComposing.filter(Char::isLetter)
        // Non-letters are ignored here, so "NY" or "N.Y." uppercases whole candidates, while "N"
        // or "Ny" only capitalizes the first letter.
        val allUppercase = letters.length >= 2 && letters.all(Char::isUpperCase)

        return candidates.map { candidate ->
            val word = if (allUppercase) {
                candidate.word.uppercase(Locale.ROOT)
            } else {
                val original = candidate.word
                if (original.isEmpty()) original else {
                    val head = original[0]
                    val upper = head.toString().uppercase(Locale.ROOT).let { value ->
                        if (value.length > 1) {
                            // Uppercasing can expand one char into several, e.g. 'ß' gives "SS",
                            // which is kept as "Ss", so "ße" becomes "Sse"; one excluded character
                            // keeps the full expansion.
                            if (head != '\u0149') value[0] + value.substring(1).lowercase(Locale.ROOT) else value
                        } else {
                            head.titlecaseChar().toString()
                        }
                    }
                    upper + original.substring(1)
                }
            }
            // An unchanged word reuses the same Candidate instance instead of a copy.
            if (word == candidate.word) candidate else candidate.copy(word = word)
        }
    }
}
