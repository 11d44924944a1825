/*
 * Wraps Material Text so that each label picks up the font family held in typographyLocal, passing
 * the other arguments through unchanged.
 */
package app.ui

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import app.compose.typographyLocal

/** Text of the settings app, in the UI language's own font family when one is loaded. */
@Composable
fun AppText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = LocalTextStyle.current,
    textAlign: TextAlign? = null,
) {
    val fontFamily = typographyLocal.current
    // When typographyLocal holds a family, it replaces any fontFamily already in style; when it
    // holds null, the caller's style, font included, is used as given.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        textAlign = textAlign,
        style = if (fontFamily != null) style.copy(fontFamily = fontFamily) else style,
    )
}
