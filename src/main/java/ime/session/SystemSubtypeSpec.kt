/*
 * Holds the locale, language tag, label resource and ASCII-capable flag for one subtype.
 */
package ime.session

internal data class SystemSubtypeSpec(
    val locale: String,
    val languageTag: String,
    val labelRes: Int,
    val asciiCapable: Boolean,
)
