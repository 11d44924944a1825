/*
 * UI state holding the current language; toString prints only that field.
 */
package app.ui3

import app.ime.Language

data class ReadyState(
    val currentLanguage: Language
) : UiState {

    override fun toString(): String = "Ready(currentLanguage=$currentLanguage)"
}
