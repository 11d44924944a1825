/*
 * Maps each Language to its TextUtils2 handler; the when has no else branch, so a new Language
 * constant fails compilation until it gets a case here.
 */
package ime.session2

import app.ime.Language

internal object LanguageHandlers {
    fun forLanguage(language: Language): TextUtils2 = when (language) {
        Language.BO -> TibetanInputRules
        Language.MVF -> MongolianTransliterator
        Language.LATIN -> CjkTextRules
        Language.ZH -> InputLanguageRules
        Language.KK_ARAB -> DefaultSingleton.INSTANCE
        Language.UG -> ArabicLetterJoiner.INSTANCE
        Language.MN_CYRL -> SpaceTextRules
    }
}
