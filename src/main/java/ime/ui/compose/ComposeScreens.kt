@file:JvmName("ComposeScreens")

package ime.ui.compose

import androidx.compose.runtime.Composable
import app.ime.LanguageEngine

/** Frame of the appearance page (ActionKind.APPEARANCE); its content comes with that page. */
@Composable
fun ScreenContent(graph: LanguageEngine) {
}
