/*
 * Draws an undecorated icon in one of two styles. Mode 0 centers a 32dp primary-tinted icon in a
 * 56dp box. Any other mode draws it at Dimens.iconSize, tinted onSurface. Neither variant sets a
 * content description.
 */
package app.ui3

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import app.compose.Dimens

class ImeToolbarIcon {
    private val mode: Int
    private val engine: ImageVector

    constructor(engine: ImageVector, mode: Int) {
        this.mode = mode
        this.engine = engine
    }

    @Composable
    operator fun invoke() {
        // Every mode other than 0 takes the plain branch, not only 1.
        when (mode) {
            0 -> {
                Box(Modifier.size(56.dp), contentAlignment = Alignment.Center) {
                    Icon(
                        engine,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            else -> {
                Icon(
                    engine,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.iconSize),
                    tint = MaterialTheme.colorScheme.onSurface,
                )
            }
        }
    }
}
