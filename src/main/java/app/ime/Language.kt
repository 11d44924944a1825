package app.ime

import cn.alsano.ime.R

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

    /** The string resource of the language's name. */
    fun labelRes(): Int = when (this) {
        ZH -> R.string.language_name_zh
        MVF -> R.string.language_name_mvf
        LATIN -> R.string.language_name_latin
        BO -> R.string.language_name_bo
        UG -> R.string.language_name_ug
        KK_ARAB -> R.string.language_name_kk_arab
        MN_CYRL -> R.string.language_name_mn_cyrl
    }

    /** Written in the vertical Mongolian script (drawn with ScriptText). */
    val isVerticalScript: Boolean get() = this == MVF

    /** Written right to left (Uyghur and Kazakh in the Arabic script). */
    val isRtl: Boolean get() = this == UG || this == KK_ARAB

    companion object {
        val all: List<Language> = entries

        /** Codes the app knows: the keyboard languages and the other translation languages. */
        val knownCodes: Set<String> = entries.map { it.code }.toSet() + setOf("kk", "en", "ru")

        fun findLanguageByCode(code: String): Language? = entries.firstOrNull { it.code == code }

        fun isKnownCode(code: String): Boolean = code in knownCodes
    }
}
