package ime.ui.compose

import androidx.compose.runtime.Composable
import app.ime.LanguageEngine

/**
 * Pages of the settings app. The rest of this class (the window insets helper) is still in
 * src/pending/ime/ui/compose/ImeUiHelpers.kt.
 */
abstract class ImeUiHelpers {
    companion object {
        /**
         * Recognised text made plain: NFC, line ends as \n, no spaces at line ends, at most one
         * blank line in a row, trimmed. Traditional Mongolian ([mongolian]) keeps its narrow
         * no-break spaces (U+202F, before suffixes); elsewhere they become plain spaces.
         */
        @JvmStatic
        fun normalizeText(text: String, mongolian: Boolean): String {
            var result = java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFC).replace("\r\n", "\n").replace('\r', '\n')
            if (!mongolian) result = result.replace('\u202F', ' ')
            return result.lines().joinToString("\n") { it.trimEnd() }.replace(Regex("\n{3,}"), "\n\n").trim()
        }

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
