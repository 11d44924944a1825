/*
 * Draws one settings list item chosen by kind: kind 0 shows a titled SettingsGroup holding
 * SettingsContentLambda, and every other kind shows a right-aligned text button. Both paths share
 * firstState and secondState, which also decide when the button is enabled.
 */
package app.ui3

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.components.StyledButton
import app.compose.ButtonStyle
import app.compose.SettingsGroup
import app.ime.EngineItem
import app.ime.LanguageEngine

class SettingsItemContent3(
    private val kind: Int,
    private val firstState: MutableState<Any?>,
    private val secondState: MutableState<Any?>,
    private val graph: LanguageEngine
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The early return keeps kind 0 from also drawing the button.
        if (kind == 0) {
            val title = stringResource(2131428131)
            SettingsGroup(title, null) {
                SettingsContentLambda(firstState, secondState, graph)
            }

            return
        }

        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
            val text = stringResource(2131428176)
            // Remembered per graph; the two states come from this instance's constructor, so they
            // stay the same for it.
            val onClick = remember(graph) { ItemContentHandler(graph, firstState, secondState, 7) }

            val style = ButtonStyle.TEXT

            val items = secondState.value
            // Enabled only while secondState's value differs, by equals, from EngineItem.defaults
            // and firstState holds null.
            val enabled = items != EngineItem.defaults && firstState.value == null
            StyledButton(
                text = text,
                onClick = onClick,
                style = style,
                enabled = enabled
            )
        }
    }
}
