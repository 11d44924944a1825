/*
 * Renders one lazy-list item whose shape depends on kind: 0 a settings section over data, 1 body
 * text from a TextItem resource, 2 a license card for a LanguageEngine, any other value a row with
 * a button tied to a confirmation dialog. data is cast to the type each kind expects.
 */
package app.ui3

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.actions.ConfirmAction
import app.compose.SettingsComponents
import app.ime.ui.ComposeContentLambda
import app.ime.LanguageEngine
import app.license.ui.DeviceLicenseUi
import app.settings.SettingsSections
import app.settings.TextType
import app.translate.ui.TranslateScreens

class TranslateItemRenderer(
    private val kind: Int,
    private val data: Any,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        when (kind) {
            0 -> {
                // Kind 0 expects data to be a List, whose entries ComposeContentLambda kind 2
                // draws inside the section.
                SettingsSections.Section(stringResource(2131427629), null) {
                    ComposeContentLambda(2, data as List<*>)()
                }
            }
            1 -> {
                DeviceLicenseUi.BodyText(stringResource((data as TextItem).textRes))
            }
            2 -> {
                DeviceLicenseUi.LicenseCard(data as LanguageEngine)
            }
            else -> {
                // Starts false, so the dialog is hidden at first; the unkeyed remember keeps the
                // value across recompositions but not after the item leaves composition.
                val haveResultsState = remember { mutableStateOf(false) }
                if (true == haveResultsState.value) {
                    val title = stringResource(2131428208)
                    val description = stringResource(2131428208)
                    // Both dialog handlers and the row button get this same state, which is how
                    // the button and the dialog reach each other.
                    val onClick = remember { BooleanStateAction(haveResultsState, 13) }
                    val target = data as ActionTarget
                    val onLongClick = remember(target) { ConfirmAction(target, 14, haveResultsState) }
                    val enableDarkMode = true
                    TranslateScreens.ConfirmDialog(title, description, onClick, onLongClick, enableDarkMode)
                }
                Row(verticalAlignment = W.b_2.n) {
                    val statusText = stringResource(2131428207)
                    val rowModifier = r.f0_2.a(1.0f)
                    DeviceLicenseUi.BodyText(statusText, rowModifier)
                    val buttonText = stringResource(2131428208)
                    // Opens the confirmation dialog above
                    val onButtonClick = remember { BooleanStateAction(haveResultsState, 14) }
                    SettingsComponents.SettingItem(buttonText, onButtonClick, type = TextType.TEXT, enabled = true)
                }
            }
        }
    }
}
