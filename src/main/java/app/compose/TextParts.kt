package app.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// The small text and spacing parts that the settings items (CaptionText, TitledRow, ImageTextItem,
// FormField, WrappedText, ComposeContentLambda) are drawn with.

/** Horizontal padding of an item. */
val ITEM_HORIZONTAL_PADDING: Dp = 12.dp

/** The gap between an item's icon and label, and its vertical padding. */
val ITEM_SPACING: Dp = 6.dp

/** Vertical padding of a caption. */
val ITEM_VERTICAL_PADDING: Dp = 4.dp

/** Vertical padding of an item with compact text. */
val ITEM_COMPACT_PADDING: Dp = 2.dp

/** Size of an item's icon or spinner. */
val ITEM_ICON_SIZE: Dp = 18.dp

/** Padding around a section's explaining text. */
val labelPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 8.dp)

/**
 * [text] in [style], in the UI language's font, at most [maxWidth] wide and [maxLines] lines; what
 * does not fit ends in an ellipsis.
 */
@Composable
fun renderText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle,
    maxWidth: Dp,
    maxLines: Int,
) {
    val fontFamily = typographyLocal.current
    Text(
        text = text,
        modifier = modifier.widthIn(max = maxWidth),
        color = color,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
        style = if (fontFamily != null) style.copy(fontFamily = fontFamily) else style,
    )
}

/** A block of lines already wrapped to [width], drawn [width] wide. */
@Composable
fun renderTextBlock(text: String, width: Dp, color: Color) {
    Text(text = text, modifier = Modifier.width(width), color = color, style = MaterialTheme.typography.bodyLarge)
}

/**
 * One line of a form field: the [primary] line is the small label above, the other the value. A
 * [selected] field shows its whole text, others one line.
 */
@Composable
fun FieldText(text: String, fontFamily: FontFamily?, selected: Boolean, color: Color, primary: Boolean) {
    val style = if (primary) MaterialTheme.typography.labelMedium else MaterialTheme.typography.bodyLarge
    Text(
        text = text,
        color = color,
        maxLines = if (selected) Int.MAX_VALUE else 1,
        overflow = TextOverflow.Ellipsis,
        style = style.copy(fontFamily = fontFamily),
    )
}

/** The account avatar: a person icon, 26 dp. */
@Composable
fun AvatarContent() {
    Icon(
        imageVector = Icons.Filled.Person,
        contentDescription = null,
        modifier = Modifier.size(26.dp).padding(3.dp),
        tint = MaterialTheme.colorScheme.onPrimaryContainer,
    )
}

/** A thin vertical bar in [color] at the end of a row, drawn only when [show]. */
@Composable
fun SectionDivider(show: Boolean, color: Color) {
    if (!show) return
    Box(Modifier.padding(start = 8.dp).width(1.dp).height(20.dp).background(color))
}

private var outlinedKeyboardIcon: ImageVector? = null

/** The keyboard icon. */
fun getOutlinedKeyboardIcon(): ImageVector =
    outlinedKeyboardIcon ?: Icons.Outlined.Keyboard.also { outlinedKeyboardIcon = it }

/**
 * What a measured vertical text block holds for its drawing: the [lines] kept, the [lineHeight]
 * between them, the longest line's [width] and the block's [height], all in px.
 */
class TextOutput {
    var lines: List<String> = emptyList()
    var lineHeight: Float = 0f
    var width: Float = 0f
    var height: Int = 0
}

/** [text] broken into lines no wider than [maxWidth] px in [paint], at spaces and newlines. */
fun splitLinesByWidth(text: String, paint: android.graphics.Paint, maxWidth: Float): List<String> =
    app.ime.TextLayoutUtils.wrapText(text, maxWidth, paint::measureText)
