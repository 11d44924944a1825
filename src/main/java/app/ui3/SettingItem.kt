package app.ui3

import androidx.compose.ui.graphics.vector.ImageVector

/** One feature of a settings grid: its icon, title and, when it has one, its description. */
data class SettingItem(val icon: ImageVector, val titleRes: Int, val descriptionRes: Int?)
