@file:JvmName("DeviceLicenseUi")

package app.license.ui

import androidx.compose.runtime.Composable
import app.ime.LanguageEngine

/** Frame of the layout and display page (ActionKind.LAYOUT_DISPLAY); its content comes with that page. */
@Composable
fun ModuleCard(graph: LanguageEngine, onSymbols: () -> Unit) {
}

/** Frame of the toolbar page (ActionKind.TOOLBAR); its content comes with that page. */
@Composable
fun DrawerContent(graph: LanguageEngine) {
}

/** Frame of the version page (ActionKind.VERSION); its content comes with that page. */
@Composable
fun AppVersionText(unlocked: Boolean, onTap: (() -> Unit)?) {
}
