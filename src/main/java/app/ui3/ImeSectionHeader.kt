/*
 * Draws a section header in one of two layouts, and the constructor used picks the layout. The
 * (text, icon) order gives mode 0: a centered column with the icon badge on a secondary-container
 * surface above a label. The (icon, text) order gives mode 1: a lone icon at Dimens.iconSize. Both
 * constructors take the same two types, so the argument order alone decides which header appears.
 */
package app.ui3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import app.compose.Dimens
import app.text.StyledText

class ImeSectionHeader {
    /**
     * 0 for the badge-and-title layout, 1 for the icon-only layout; only the constructors set it.
     */
    private val mode: Int
    private val engine: ImageVector
    private val text: String

    constructor(engine: ImageVector, text: String) {
        this.mode = 1
        this.engine = engine
        this.text = text
    }

    constructor(text: String, engine: ImageVector) {
        this.mode = 0
        this.text = text
        this.engine = engine
    }

    @Composable
    operator fun invoke() {
        when (mode) {
            0 -> {
                // Icon badge above the title.
                Column(
                    Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Surface(
                        shape = MaterialTheme.shapes.medium,
                        color = MaterialTheme.colorScheme.secondaryContainer,
                    ) {
                        // Mode 0 of ImeToolbarIcon gives a 56dp box around a 32dp primary-tinted
                        // icon, which sets the badge's size inside the surface.
                        ImeToolbarIcon(engine, 0)()
                    }
                    StyledText(text, style = MaterialTheme.typography.labelLarge, maxLength = 80)
                }
            }
            else -> {
                Box(contentAlignment = Alignment.Center) {
                    // In this layout the text is never drawn; it serves only as the icon's
                    // accessibility description.
                    Icon(engine, contentDescription = text, modifier = Modifier.size(Dimens.iconSize))
                }
            }
        }
    }
}
