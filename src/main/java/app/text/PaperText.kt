package app.text

import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp

/** Centred text of a paper card, at most [maxWidth] wide (no limit when unspecified). */
@Composable
fun PaperText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = LocalTextStyle.current,
    maxWidth: Dp = Dp.Unspecified,
) {
    Text(
        text = text,
        modifier = if (maxWidth == Dp.Unspecified) modifier else modifier.widthIn(max = maxWidth),
        color = color,
        style = style,
        textAlign = TextAlign.Center,
    )
}
