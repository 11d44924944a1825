/*
 * Draws one of two menu blocks chosen by constructor: kind 0 a settings section wrapping
 * EngineSettingsContent, kind 1 two dropdown items that share the enabled flag and the selected
 * state. payload and anchor are stored as Any and cast back in invoke to the types the matching
 * constructor took. The scope argument is not read.
 */
package app.ui3

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.ime.LanguageEngine
import app.settings.SettingsSections

class LanguageDropdownItem private constructor(
    private val kind: Int,
    private val payload: Any,
    private val enabled: Boolean,
    private val anchor: Any,
    private val selected: MutableState<Boolean>,
) {
    constructor(
        payload: LanguageEngine,
        selected: MutableState<Boolean>,
        anchor: I0.e_2,
        enabled: Boolean,
    ) : this(0, payload, enabled, anchor, selected)

    constructor(
        payload: () -> Unit,
        enabled: Boolean,
        anchor: () -> Unit,
        selected: MutableState<Boolean>,
    ) : this(1, payload, enabled, anchor, selected)

    @Composable
    operator fun invoke(scope: Any) {
        when (kind) {
            0 -> {
                val title = stringResource(2131427462)
                SettingsSections.Section(title, null) {
                    // A new content object is built and invoked each time the section lambda runs.
                    EngineSettingsContent(payload as LanguageEngine, selected, anchor as I0.e_2, enabled)()
                }
            }
            else -> {
                val firstAction = payload as () -> Unit
                // Remembered with the action as key, so the handler is rebuilt only when a
                // different action instance arrives; the 2 here and the 3 below are passed on to
                // MenuItemAction unchanged.
                val onFirstClick = remember(firstAction) { MenuItemAction(firstAction, selected, 2) }
                DropdownMenuItem(
                    text = DropdownSingletons.firstItemText,
                    onClick = onFirstClick,
                    leadingIcon = DropdownSingletons.firstItemIcon,
                    enabled = enabled,
                )
                val secondAction = anchor as () -> Unit
                DropdownMenuItem(
                    text = { MenuItemContent(0, enabled)() },
                    onClick = remember(secondAction) { MenuItemAction(secondAction, selected, 3) },
                    leadingIcon = { MenuItemContent(1, enabled)() },
                    enabled = enabled,
                )
            }
        }
    }
}
