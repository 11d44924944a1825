/*
 * Describes one settings grid cell: an icon, a title resource, the target action and an optional
 * subtitle resource.
 */
package app.ui3

import androidx.compose.ui.graphics.vector.ImageVector
import app.ime.ui.ActionKind

data class SettingsGridEntry(
    val icon: ImageVector,
    val titleRes: Int,
    val destination: ActionKind,
    val subtitleRes: Int?
)
