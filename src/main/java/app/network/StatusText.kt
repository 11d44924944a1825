/*
 * Draws a short status label on a small tinted surface, taking its background and text colours
 * from the theme's error or primary pair according to the tone.
 */
package app.network

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.compose.StatusTone
import app.ui.AppText

/** A short status label in a small tinted box, coloured by [tone]. */
@Composable
fun StatusText(text: String, tone: StatusTone) {
    val colors = MaterialTheme.colorScheme
    // This when has no else branch, so any new StatusTone value needs its own colour pair here
    // before the file compiles.
    val (container, content) = when (tone) {
        StatusTone.DANGER -> colors.errorContainer to colors.onErrorContainer
        StatusTone.PRIMARY -> colors.primaryContainer to colors.onPrimaryContainer
    }
    Surface(shape = MaterialTheme.shapes.extraSmall, color = container) {
        AppText(
            text,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = content,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
