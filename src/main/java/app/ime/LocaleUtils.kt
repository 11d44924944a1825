/*
 * Maps a language setting to a supported tag and wraps a Context in that tag's locale.
 * resolveLanguage keeps an explicitly supported value, otherwise derives a tag from the default
 * locale, and falls back to "zh". wrapContext turns that tag into a Locale and sets the layout
 * direction to match.
 */
package app.ime

object LocaleUtils {
    /**
     * "zh" and "en" always stay in the list, and every other entry stays only if
     * Language.isKnownCode accepts it.
     */
    val supportedLanguages = listOf("system", "zh", "en", "bo", "mn_cyrl", "ug", "kk_arab")
        .filter { it == "zh" || it == "en" || Language.isKnownCode(it) }

    fun resolveLanguage(value: String): String {
        if (value in supportedLanguages && value != "system") return value
        val locale = java.util.Locale.getDefault()
        val candidate = when {
            locale.language == "bo" -> "bo"
            // Locale.getScript returns "" when no script is set, so plain "mn" gives "mn_cyrl",
            // while Mongolian in Mongolian script falls through to "zh".
            locale.language == "mn" && locale.script != "Mong" -> "mn_cyrl"
            locale.language == "ug" -> "ug"
            locale.language == "kk" -> "kk_arab"
            locale.language == "en" -> "en"
            else -> "zh"
        }
        return candidate.takeIf { Language.isKnownCode(it) } ?: "zh"
    }

    fun wrapContext(base: android.content.Context, value: String): android.content.Context {
        val tag = resolveLanguage(value)
        val locale = when (tag) {
            "zh" -> java.util.Locale.SIMPLIFIED_CHINESE
            "en" -> java.util.Locale.ENGLISH
            "bo" -> java.util.Locale.forLanguageTag("bo-CN")
            "mn_cyrl" -> java.util.Locale.forLanguageTag("mn-MN")
            "ug" -> java.util.Locale.forLanguageTag("ug-CN")
            "kk_arab" -> java.util.Locale.forLanguageTag("kk-Arab-CN")
            else -> null
        }
        return if (locale == null) base else {
            val configuration = android.content.res.Configuration()
            configuration.setLocale(locale)
            // The layout direction follows the locale, so right-to-left languages get RTL layout
            // in the wrapped context.
            configuration.setLayoutDirection(locale)
            base.createConfigurationContext(configuration)
        }
    }

    /**
     * The check uses the raw value rather than the resolved one, so "system" returns false
     * whatever the device locale is.
     */
    fun isRtlLanguage(value: String): Boolean = value == "ug" || value == "kk_arab"
}
