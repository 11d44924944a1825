package app.ime

/**
 * A keyboard language; [code] names its layout, dictionary pack and settings. Keys of a
 * [caseInsensitive] language match their dictionary in either case.
 */
enum class Language(val code: String, val caseInsensitive: Boolean = false) {
    ZH("zh"),
    MVF("mvf"),
    LATIN("latin", caseInsensitive = true),
    BO("bo"),
    UG("ug"),
    KK_ARAB("kk_arab"),
    MN_CYRL("mn_cyrl", caseInsensitive = true);

    companion object {
        val all: List<Language> = entries

        /** Codes the app knows: the keyboard languages and the other translation languages. */
        val knownCodes: Set<String> = entries.map { it.code }.toSet() + setOf("kk", "en", "ru")

        fun findLanguageByCode(code: String): Language? = entries.firstOrNull { it.code == code }

        fun isKnownCode(code: String): Boolean = code in knownCodes
    }
}
