package ime.ui.compose

import androidx.compose.runtime.Composable
import app.ime.LanguageEngine

/**
 * Pages of the settings app. The rest of this class (the window insets helper) is still in
 * src/pending/ime/ui/compose/ImeUiHelpers.kt.
 */
abstract class ImeUiHelpers {
    companion object {
        /** Frame of the membership page (ActionKind.MEMBER); its content comes with that page. */
        @JvmStatic
        @Composable
        fun ComposeDictionaryPanel(graph: LanguageEngine, onAccount: () -> Unit) {
        }

        /** Frame of the assist input page (ActionKind.ASSIST_INPUT); its content comes with that page. */
        @JvmStatic
        @Composable
        fun ComposeGraphContent(graph: LanguageEngine) {
        }

        /** Frame of the UI language page (ActionKind.UI_LANGUAGE); its content comes with that page. */
        @JvmStatic
        @Composable
        fun ComposeSubtitleRow(graph: LanguageEngine) {
        }
    }
}
