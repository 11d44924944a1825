/*
 * Holds fixed dp values shared across pages. Several names hold the same value, such as 16 dp for
 * screenPadding, itemSpacing, horizontalPadding and paddingLarge, so changing one name leaves the
 * others unchanged.
 */
package app.compose

import androidx.compose.ui.unit.dp

/** Sizes and spacing of the settings app's pages and widgets. */
object Dimens {
    val screenPadding = 16.dp
    val headerPadding = 24.dp
    val titleGap = 8.dp
    val sectionSpacing = 8.dp
    val itemSpacing = 16.dp
    val itemMinHeight = 56.dp
    val horizontalPadding = 16.dp
    val verticalPadding = 12.dp
    val iconSize = 24.dp
    val chipHeight = 40.dp
    val borderWidth = 1.dp
    val labelGap = 8.dp
    val sectionGap = 20.dp
    val buttonGap = 12.dp
    val paddingLarge = 16.dp
    val paddingMedium = 12.dp
    val spacing = 8.dp
}
