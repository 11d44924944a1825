/*
 * Draws text in the Mongolian script font at a width measured before layout instead of letting the
 * Text size itself. The measured pixel width is forced through a layout modifier, so the Text gets
 * equal minimum and maximum widths and wraps only once the measured width has reached the maxWidth
 * cap.
 */
package app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import app.compose.fontFamilyFor
import app.ime.Language

/**
 * [text] in the Mongolian script's font at [fontSize], as wide as it measures but at most
 * [maxWidth] dp; a longer text wraps.
 */
@Composable
fun ScriptText(text: String, maxWidth: Int, modifier: Modifier, color: Color, fontSize: TextUnit) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val widthPx = with(density) {
        // measureScriptTextWidth works in pixels, so the density turns both the font size and the
        // dp cap into pixels before the call.
        measureScriptTextWidth(context, text, fontSize.toPx(), maxWidth.dp.toPx())
    }
    Text(
        text = text,
        modifier = modifier.layout { measurable, constraints ->
            val width = kotlin.math.ceil(widthPx).toInt().coerceIn(constraints.minWidth, constraints.maxWidth)
            // Equal min and max widths make the Text take exactly that width, whatever it would
            // choose itself.
            val placeable = measurable.measure(constraints.copy(minWidth = width, maxWidth = width))
            layout(placeable.width, placeable.height) { placeable.place(0, 0) }
        },
        color = color,
        style = TextStyle(fontSize = fontSize, fontFamily = fontFamilyFor(context, Language.MVF)),
    )
}
