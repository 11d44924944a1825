/*
 * Renders one row of setting cards chosen by index from a list of sections, and passes each card's
 * clicks back to the owner with the clicked item. The cards share the row width equally and
 * stretch to the same height.
 */
package app.ui3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.cards.FeatureCard
import app.compose.Dimens

internal class BackupListContent(
    private val sections: ArrayList<List<SettingItem>>,
    private val onItemClick: (SettingItem) -> Unit,
) {
    @Composable
    operator fun invoke(index: Int) {
        // The index must lie within sections, or the list lookup throws.
        val items = sections[index]
        // The intrinsic max height makes the row as tall as its tallest card, so fillMaxHeight on
        // each card evens them out.
        Row(
            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
        ) {
            for (item in items) {
                FeatureCard(
                    item.icon,
                    stringResource(item.titleRes),
                    stringResource(item.descriptionRes!!),
                    Modifier.weight(1f).fillMaxHeight(),
                    { onItemClick(item) },
                )
            }
            // A row with a single item keeps the other half empty
            if (items.size == 1) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
