/*
 * A UiState holding only the current language, printed as Disabled(currentLanguage=...).
 */
package app.ui3

import app.ime.Language

data class DisabledState(val currentLanguage: Language) : UiState {
    override fun toString(): String = "Disabled(currentLanguage=$currentLanguage)"
}
