/*
 * Maps input-method language codes to display names, upstream codes and Lang entries.
 * supportedLanguages is a fixed table filtered by Language.isKnownCode, and findLanguage searches
 * it. getImeDisplayName and toInputCode use their own when tables, so they also answer for codes
 * the filter dropped.
 */
package app.ai

import app.ime.Language

object LanguageRegistry {
    /**
     * Filtering keeps table order, and any entry whose code Language rejects is absent, so
     * findLanguage returns null for it.
     */
    val supportedLanguages: List<Lang> = listOf(
        Lang("zh", "中文", "zh", traditionalMongolian = false),
        Lang("mvf", "传统蒙古文", "mw", traditionalMongolian = true),
        Lang("mn_cyrl", "西里尔蒙古文", "mn", traditionalMongolian = false),
        Lang("bo", "藏文", "zw", traditionalMongolian = false),
        Lang("ug", "维吾尔文", "ww", rtl = true, traditionalMongolian = false),
        Lang("kk_arab", "哈萨克文(阿拉伯)", "hw", rtl = true, traditionalMongolian = false),
        Lang("kk", "哈萨克文(西里尔)", "kk", traditionalMongolian = false),
        Lang("en", "英文", "en", traditionalMongolian = false),
        Lang("ru", "俄文", "ru", traditionalMongolian = false)
    ).filter { Language.isKnownCode(it.code) }

    /**
     * Any unlisted code, including "zh", falls back to the Chinese label.
     */
    fun getImeDisplayName(imeLang: String): String = when (imeLang) {
        "mvf" -> "传统蒙古文(老蒙文)"
        "mn_cyrl" -> "西里尔蒙古文"
        "ug" -> "维吾尔文(阿拉伯字母)"
        "kk_arab" -> "中国哈萨克文(阿拉伯字母)"
        "kk" -> "哈萨克斯坦哈萨克文(西里尔字母)"
        "bo" -> "现代标准藏文"
        "latin", "en" -> "英文"
        else -> "中文"
    }

    /**
     * Unknown codes pass through unchanged; for example "ru" maps to "ru".
     */
    fun toInputCode(imeLang: String): String = when (imeLang) {
        "mvf" -> "mw"
        "mn_cyrl" -> "mn"
        "bo" -> "zw"
        "ug" -> "ww"
        "kk_arab" -> "hw"
        "kk" -> "kk"
        "en", "latin" -> "en"
        "zh" -> "zh"
        else -> imeLang
    }

    /**
     * "latin" is looked up as "en"; a code that is missing or was filtered out gives null.
     */
    fun findLanguage(code: String): Lang? = supportedLanguages.find { it.code == (if (code == "latin") "en" else code) }

    val imeBlockedCodes = listOf("wz", "ad", "kb")
}
