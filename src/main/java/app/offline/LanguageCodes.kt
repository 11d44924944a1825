package app.offline

/** SDK language codes used by the offline packs. */
internal object LanguageCodes {
    /** Offline pack codes accepted by [Language.isUnknownCode]. */
    val supportedLanguages: List<String> = listOf("mvf", "mn_cyrl", "bo")
        .filter { app.ime.LanguageCodes.isUnknownCode(it) }

    val otherCodes: List<String> = listOf("wz", "ad", "kb")

    /**
     * Exact, case-sensitive match. No other code counts as Inner Mongolian.
     */
    fun isInnerMongolian(sdkLang: String): Boolean = sdkLang == "mon_i"
}
