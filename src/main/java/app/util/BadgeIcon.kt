package app.util

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.ui.graphics.vector.ImageVector

private var badge: ImageVector? = null

/** The badge beside a highlighted card's label. */
fun badgeIcon(): ImageVector = badge ?: Icons.Outlined.Badge.also { badge = it }
