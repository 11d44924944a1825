package app.util

import androidx.compose.ui.graphics.vector.ImageVector
import app.icons.placeholderIcon

private var badge: ImageVector? = null

/** The badge beside a highlighted card's label (placeholder art). */
fun badgeIcon(): ImageVector = badge ?: placeholderIcon("Outlined.Badge").also { badge = it }
