@file:JvmName("SettingsComposables")

package app.ui3

import androidx.compose.runtime.Composable
import app.ime.LanguageEngine

/** Frame of the Mongolian share page (ActionKind.MONGOL_SHARE); its content comes with that page. */
@Composable
fun SettingsPanel(graph: LanguageEngine) {
}
