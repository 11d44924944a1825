@file:JvmName("KeyboardComposables")

package app.keyboard.ui

import androidx.compose.runtime.Composable
import app.ime.LanguageEngine

/** Frame of the permissions page (ActionKind.PERMISSIONS); its content comes with that page. */
@Composable
fun permissionsRequest() {
}

/** Frame of the about page (ActionKind.ABOUT); its content comes with that page. */
@Composable
fun aboutScreen(graph: LanguageEngine) {
}
