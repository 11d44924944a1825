/*
 * Pairs a translated text with its target language code.
 */
package app.ui3

data class TranslationOutcome(val text: String, val targetLang: String)
