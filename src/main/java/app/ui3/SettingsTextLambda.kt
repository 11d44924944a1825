/*
 * Composable callback that draws either a text label or a centred icon, chosen by kind. The
 * colorSource field is cast according to kind. For kind 0 it must be a TextStyle, and only its
 * font size is used. For any other kind it must be an ImageVector, and text becomes the icon's
 * content description.
 */
package app.ui3

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import app.compose.BackupSpacing

class SettingsTextLambda {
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

    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                val modifier = Modifier.fillMaxWidth(1.0f)
                val size = (colorSource as TextStyle).fontSize
                Text(text, modifier, color, size)
            }
            else -> {
                val modifier = Modifier
                Box(modifier = modifier, contentAlignment = Alignment.Center) {
                    Icon(
                        colorSource as ImageVector,
                        text, modifier.size(BackupSpacing.iconSize), color
                    )
                }
            }
        }
    }
}
