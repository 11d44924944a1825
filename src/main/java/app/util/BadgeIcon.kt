package app.util

import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.ui.graphics.vector.ImageVector

private var badge: ImageVector? = null

/** The badge beside a highlighted card's label (placeholder art: a solid circle). */
fun badgeIcon(): ImageVector =
    badge ?: materialIcon("Outlined.Badge", autoMirror = false) {
        materialPath {
            moveTo(12.0f, 3.0f)
            arcToRelative(9.0f, 9.0f, 0.0f, true, true, 0.0f, 18.0f)
            arcToRelative(9.0f, 9.0f, 0.0f, true, true, 0.0f, -18.0f)
            close()
        }
    }.also { badge = it }
