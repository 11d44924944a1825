/*
 * Looks up a Language by its code, or reports a code outside Language.knownCodes.
 */
package app.ime

object LanguageCodes {
    fun findLanguageByCode(code: String): Language? =
        Language.all.firstOrNull { it.code == code }

    fun isUnknownCode(code: String): Boolean =
        !Language.knownCodes.contains(code)
}
