package app.ui3

import androidx.compose.runtime.Composable
import app.ime.LanguageEngine

object FuzzyPinyinSettings {
    /** Frame of the keyboards page (ActionKind.KEYBOARDS); its content comes with that page. */
    @JvmStatic
    @Composable
    fun PinyinSettingsScreen(graph: LanguageEngine) {
    }
}
