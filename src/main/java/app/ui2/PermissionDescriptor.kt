package app.ui2

import androidx.compose.ui.graphics.vector.ImageVector

/** What the permission prompt shows for one permission: its icon, title, message and the text shown once it is denied. */
data class PermissionDescriptor(
    val icon: ImageVector,
    val promptTitleRes: Int,
    val promptMessageRes: Int,
    val deniedMessageRes: Int,
)
