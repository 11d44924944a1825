/*
 * Draws one of three Material buttons, chosen by ButtonStyle. Every variant gets the same onClick,
 * modifier, enabled flag and one-line label.
 */
package app.components

import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import app.compose.ButtonStyle

/** A button of the settings app with one line of text, drawn in [style]. */
@Composable
fun StyledButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ButtonStyle = ButtonStyle.PRIMARY,
    enabled: Boolean = true,
) {
    // The label is built once as a composable lambda, so all three branches show the same text,
    // cut with an ellipsis after one line.
    val label = @Composable { Text(text, maxLines = 1, overflow = TextOverflow.Ellipsis) }
    // For example, ButtonStyle.OUTLINE gives an OutlinedButton that keeps the caller's enabled
    // state.
    when (style) {
        ButtonStyle.PRIMARY -> Button(onClick = onClick, modifier = modifier, enabled = enabled) { label() }
        ButtonStyle.OUTLINE -> OutlinedButton(onClick = onClick, modifier = modifier, enabled = enabled) { label() }
        ButtonStyle.TEXT -> TextButton(onClick = onClick, modifier = modifier, enabled = enabled) { label() }
    }
}
