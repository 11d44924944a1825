/*
 * Draws one backup screen element picked by caseIndex, and wires every element to the same click
 * handler. Cases 0 and 2 are action cards, 1 and 4 are titled sections around
 * SectionActionContent, and 3 is a padded full-width primary button.
 */
package app.ui3

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.buttons.PrimaryButton
import app.compose.Dimens
import app.compose.SettingsItem
import app.compose.SettingsSection
import app.widgets.ActionCard

internal class BackupScreenItems(
    private val onClick: () -> Unit,
    private val caseIndex: Int,
) {
    @Composable
    operator fun invoke() {
        // Any caseIndex outside 0 to 4, negative values included, falls through to a plain
        // settings item.
        when (caseIndex) {
            0 -> ActionCard(stringResource(2131427478), stringResource(2131428130), onClick)
            1 ->
                SettingsSection(stringResource(2131427690), null) {
                    // The second argument selects which SectionActionContent variant is shown:
                    // section 1 passes 1 and section 4 passes 2.
                    SectionActionContent(onClick, 1)()
                }
            // Shares its description string with case 0; only the title differs.
            2 -> ActionCard(stringResource(2131427759), stringResource(2131428130), onClick)

            3 ->
                Column(
                    modifier = Modifier.fillMaxWidth().padding(
                        start = Dimens.screenPadding,
                        top = Dimens.sectionTopPadding,
                        end = Dimens.screenPadding,
                        bottom = Dimens.screenPadding,
                    ),
                ) {
                    PrimaryButton(stringResource(2131427896), onClick, Modifier.fillMaxWidth())
                }

            4 ->
                SettingsSection(stringResource(2131428144), null) {
                    SectionActionContent(onClick, 2)()
                }
            else ->
                SettingsItem(
                    title = stringResource(2131428253),
                    onClick = onClick,
                )
        }
    }
}
