/*
 * Shows one line of text and cross-fades from the old string to the new one when text changes,
 * instead of swapping it at once.
 */
package app.common

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

/** A line of text whose changes cross-fade over [durationMillis]. */
@Composable
fun AnimatedText(
    text: String,
    style: TextStyle,
    durationMillis: Int,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
) {
    // Crossfade keys on the string. During a fade the lambda also runs for the outgoing value, so
    // Text must draw shown, not text.
    Crossfade(targetState = text, modifier = modifier, animationSpec = tween(durationMillis), label = "text") { shown ->
        Text(shown, color = color, style = style)
    }
}
