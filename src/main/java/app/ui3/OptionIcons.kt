package app.ui3

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.ui.graphics.vector.ImageVector

/** The check mark over a chosen layout card. */
internal fun checkIcon(): ImageVector = Icons.Filled.Check
