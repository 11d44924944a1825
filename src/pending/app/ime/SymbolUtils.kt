/*
 * Names each language's custom-symbol file and cleans symbol candidate lists.
 */
package app.ime

/** 自定义符号相关工具。 */
object SymbolUtils {
    fun getCustomSymbolsFileName(language: Language): String {
        return "custom_symbols_${language.code}"
    }

    fun normalizeCandidates(candidates: List<String>): List<String> {
        val filtered = candidates.map { it.trim() }
            .filter { it.isNotEmpty() && it.codePointCount(0, it.length) <= 2 }
        val unique = filtered.distinct()
        val limited = unique.take(12)
        // Fewer than four survivors, after trimming, deduping and capping at twelve, yield an
        // empty list.
        return if (limited.size < 4) emptyList() else limited
    }
}
