package app.ui3

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import app.compose.BackupSpacing
import app.ui5.ComposeUiUtils

/**
 * Kind 0 draws text at the font size of a TextStyle held in colorSource. Any other kind draws an
 * Icon from an ImageVector in colorSource, with text as its content description and color as its
 * tint.
 */
class SettingsTextLambda : (Any?, Any?) -> Any {
    val text: String
    val color: Color
    val colorSource: Any
    val kind: Int

    constructor(kind: Int, color: Color, colorSource: Any, text: String) {
        this.kind = kind
        this.colorSource = colorSource
        this.text = text
        this.color = color
    }

    override fun invoke(p1: Any?, p2: Any?): Any {
        when (kind) {
            0 -> {
                val composer = p1 as Composer
                // This reads bits 0 and 1 of the flags, and 2 means bit 1 set with bit 0 clear.
                // Only then may the composer skip the group.
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val modifier = Modifier.fillMaxWidth(1.0f)
                    val size = (colorSource as TextStyle).fontSize
                    ComposeUiUtils.renderStyledText(
                        text, 84, modifier, color, size,
                        false, 0
                    )
                }
                return Unit
            }
            else -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val modifier = Modifier
                    Box(modifier = modifier, contentAlignment = Alignment.Center) {
                        Icon(
                            colorSource as ImageVector,
                            text, modifier.size(BackupSpacing.iconSize), color
                        )
                    }
                }
                return Unit
            }
        }
    }
}
