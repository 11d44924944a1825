package app.ui3

import androidx.compose.runtime.Composable
import app.ime.LanguageEngine

/** Frame of the symbol bar page (ActionKind.SYMBOLS); its content comes with that page. */
@Composable
fun keyboardScreen(graph: LanguageEngine) {
}
