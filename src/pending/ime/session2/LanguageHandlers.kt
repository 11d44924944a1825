package ime.session2

import app.ime.Language

internal object LanguageHandlers {
    /**
     * Depends on Language declaration order. Reordering constants silently remaps handlers, and an
     * eighth constant throws.
     */
    fun forLanguage(language: Language): TextUtils2 = when (language.ordinal) {
        0 -> TibetanInputRules
        1 -> MongolianTransliterator
        2 -> CjkTextRules
        3 -> InputLanguageRules
        4 -> DefaultSingleton
        5 -> ArabicLetterJoiner
        6 -> SpaceTextRules
        else -> throw NoWhenBranchMatchedException()
    }
}
