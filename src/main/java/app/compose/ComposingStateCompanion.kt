package app.compose

import android.graphics.Paint
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ime.Language
import app.theme.RenderMode
import app.text.loadTypeface
import java.text.BreakIterator
import java.util.Locale

/**
 * Text fields whose content is shown in a packaged outline or in vertically wrapped columns.
 */
object ComposingStateCompanion {
    const val TextFieldPadding: Float = 12f
    const val FieldWidth = 200f

    /**
     * The packaged input text field for vertical writing. The text is split into columns and drawn
     * on a canvas, while an invisible text field underneath handles the input.
     */
    @Composable
    fun WrappedTextField(
        value: TextFieldValue,
        onValueChange: (TextFieldValue) -> Unit,
        placeholder: String,
        modifier: Modifier = Modifier,
    ) {
        val context = LocalContext.current
        val density = LocalDensity.current
        val interactionSource = remember { MutableInteractionSource() }
        val focused = interactionSource.collectIsFocusedAsState()
        val focusRequester = remember { FocusRequester() }
        val canvasSize = remember { mutableStateOf(IntSize.Zero) }
        // Color and shape
        val colorScheme = MaterialTheme.colorScheme
        val textColor = colorScheme.onSurface
        val placeholderColor = colorScheme.onSurfaceVariant
        val accentColor = colorScheme.primary
        val accentFaint = accentColor.copy(alpha = 0.18f)
        val accentStrong = accentColor.copy(alpha = 0.72f)
        val fontSizePx = with(density) { 22.sp.toPx() }
        // Width taken by one column of text.
        val columnWidth = 1.45f * fontSizePx
        val paddingPx = with(density) { TextFieldPadding.dp.toPx() }
        // The paint is created once, and its typeface and textSize are reassigned on every pass
        // before any measurement.
        val paint = remember { Paint(Paint.ANTI_ALIAS_FLAG) }
        paint.typeface = loadTypeface(context)
        paint.textSize = fontSizePx
        // The remembered size starts at zero, so both read 0 before the first size callback.
        val canvasHeight = canvasSize.value.height.toFloat()
        val doublePadding = paddingPx * 2
        // Length along one column: the canvas height less padding at top and bottom.
        val columnLength = (canvasHeight - doublePadding).coerceAtLeast(1.0f)
        val source = value.text
        val columns = remember(source, columnLength, paint.typeface, fontSizePx) {
            splitColumns(source, columnLength, paint)
        }
        // Whole columns fitting the width inside the padding, never fewer than 1. For example,
        // width 400, paddingPx 24 and columnWidth 63.8 give (400 - 48) / 63.8 = 5.5, so 5.
        val visibleColumns = ((canvasSize.value.width - doublePadding) / columnWidth).toInt().coerceAtLeast(1)
        val selectionEnd = value.selection.end
        // Last column that starts at or before the selection end; column 0 when there is none.
        val cursorColumn = columns.indexOfLast { it.start <= selectionEnd }.coerceAtLeast(0)
        // Keeps the cursor column as the last visible one, then clamps to 0 to max(0, size -
        // visibleColumns). For example, with 10 columns and 4 visible, cursor 2 gives -1,
        // clamped to 0, and cursor 9 gives 6.
        val firstVisible = (cursorColumn - visibleColumns + 1).coerceAtLeast(0)
            .coerceAtMost((columns.size - visibleColumns).coerceAtLeast(0))
        val shownColumns = columns.drop(firstVisible).take(visibleColumns)
        Box(
            modifier = applyContainerModifier(modifier.height(FieldWidth.dp), focused.value),
            contentAlignment = Alignment.TopStart,
        ) {
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxSize().focusRequester(focusRequester),
                textStyle = TextStyle(color = Color.Transparent, fontSize = 22.sp),
                interactionSource = interactionSource,
                cursorBrush = SolidColor(Color.Transparent),
            )
            val tapHandler = remember(paddingPx, columnWidth, shownColumns, value, paint, onValueChange) {
                LabelDrawCoroutine(paddingPx, columnWidth, shownColumns, value, paint, focusRequester, onValueChange)
            }
            val drawer = remember(
                value, paint, textColor, shownColumns, paddingPx, columnWidth, accentFaint, fontSizePx,
                accentStrong, focused, cursorColumn, firstVisible, accentColor,
            ) {
                DrawTextLabels(
                    value, paint, textColor, shownColumns, cursorColumn, firstVisible, paddingPx, columnWidth,
                    accentColor, fontSizePx, accentFaint, accentStrong, focused,
                )
            }
            Box(
                Modifier.fillMaxSize()
                    .onSizeChanged { canvasSize.value = it }
                    .clipToBounds()
                    .pointerInput(source, shownColumns, paddingPx, columnWidth, tapHandler) { tapHandler(this) }
                    .drawBehind(drawer)
            )
            // The placeholder, shown while the text is empty.
            if (source.length == 0) {
                Text(
                    placeholder,
                    modifier = Modifier.widthIn(max = (FieldWidth - TextFieldPadding * 2).dp),
                    color = placeholderColor,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    }

    /**
     * Splits the text at grapheme boundaries: a newline ends a column, and a column that outgrows
     * [columnLength] breaks after its last whitespace cluster.
     */
    private fun splitColumns(source: String, columnLength: Float, paint: Paint): List<VerticalTextColumn> {
        // Empty text still yields one empty column, so columns is never empty.
        if (source.length == 0) return listOf(VerticalTextColumn(0, 0))
        if (columnLength <= 0.0f) return listOf(VerticalTextColumn(0, source.length))
        // The boundaries include 0 and the text length, so consecutive pairs cover every cluster
        // exactly once. Locale.ROOT keeps the split independent of the device locale.
        val boundaryIterator = BreakIterator.getCharacterInstance(Locale.ROOT)
        boundaryIterator.setText(source)
        val boundaries = ArrayList<Int>()
        var boundary = boundaryIterator.first()
        while (boundary != BreakIterator.DONE) {
            boundaries.add(boundary)
            boundary = boundaryIterator.next()
        }
        val result = ArrayList<VerticalTextColumn>()
        var breakAfter = -1
        var index = 1
        var columnStartIndex = 0
        while (index < boundaries.size) {
            val previous = index - 1
            val clusterStart = boundaries[previous]
            val clusterEnd = boundaries[index]
            val columnStart = boundaries[columnStartIndex]
            // A newline closes the column before itself, and the next column starts after it, so
            // no column's range ever contains the newline.
            if (source[clusterStart] == '\n') {
                result.add(VerticalTextColumn(columnStart, clusterStart))
                columnStartIndex = index
                index++
            } else {
                // A column's first cluster is always accepted, even when wider than columnLength.
                // After a break at previous, the next pass has index equal to columnStartIndex +
                // 1, so the loop always advances. Without this, one wide cluster would loop
                // forever.
                if (index <= columnStartIndex + 1 || paint.measureText(source, columnStart, clusterEnd) <= columnLength) {
                    // A cluster made only of whitespace or U+202F is where the column may break.
                    // breakAfter is cleared only after a newline or an overflow, so it holds the
                    // last such cluster of the current column.
                    if (source.substring(clusterStart, clusterEnd).all { it.isWhitespace() || it == '\u202f' }) {
                        breakAfter = index
                    }
                    index++
                    continue
                }
                // On overflow the column ends at the recorded break when it lies inside the
                // current column, otherwise just before the overflowing cluster. index is not
                // advanced, so that cluster is measured again as the start of the new column.
                columnStartIndex = if (breakAfter > columnStartIndex && breakAfter < index) breakAfter else previous
                result.add(VerticalTextColumn(columnStart, boundaries[columnStartIndex]))
            }
            breakAfter = -1
        }
        val lastStart = boundaries[columnStartIndex]
        // Keeps trailing text and guarantees at least one column. After a final newline lastStart
        // equals the text length, so an empty column is added at the end, where the cursor can
        // then stand.
        if (lastStart < source.length || result.isEmpty() || source.last() == '\n') {
            result.add(VerticalTextColumn(lastStart, source.length))
        }
        return result
    }

    /**
     * Advance of the column's text up to the given offset, clamped to the column.
     */
    fun measureRunAdvance(
        text: String,
        column: VerticalTextColumn,
        offset: Int,
        paint: Paint
    ): Float {
        val start = column.start
        val end = column.end
        // getRunAdvance requires the offset to lie between start and end, hence the clamp. The
        // context equals the column, so shaping never reaches past it, and false lays the run out
        // left to right.
        return paint.getRunAdvance(text, start, end, start, end, false, offset.coerceIn(start, end))
    }

    /**
     * Fills the width, draws the background and an outline that uses the accent color while
     * focused, and pads the content.
     */
    @Composable
    fun applyContainerModifier(
        modifier: Modifier,
        focused: Boolean,
    ): Modifier {
        // Accent color while focused, otherwise the outline variant of the same scheme.
        val borderColor = if (focused) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
        val shape = MaterialTheme.shapes.small
        return modifier.fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceContainerLowest, shape)
            .border(Dimens.borderWidth, borderColor, shape)
            .padding(TextFieldPadding.dp)
    }

    /**
     * Packaged text field, the outline is packaged as a box. Horizontal packaging uses the
     * language's font family, and RTL languages force a right-to-left layout.
     */
    @Composable
    fun PackagedTextField(
        value: TextFieldValue,
        onValueChange: (TextFieldValue) -> Unit,
        placeholder: String,
        language: Language,
        horizontal: Boolean,
        modifier: Modifier,
    ) {
        val context = LocalContext.current
        // Only horizontal packaging passes the language's font family; vertical passes null.
        val fontFamily: FontFamily? = if (horizontal) fontFamilyFor(context, language) else null
        val interactionSource = remember { MutableInteractionSource() }
        val focused = interactionSource.collectIsFocusedAsState()
        val bodyStyle = MaterialTheme.typography.bodyLarge
        val fontSize = 20.sp
        val lineHeight = 32.sp
        val textStyle = bodyStyle.copy(
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = fontSize,
            fontFamily = fontFamily,
            lineHeight = lineHeight,
        )
        // RTL languages force right-to-left; other languages keep the value read from
        // LocalLayoutDirection.
        val layoutDirection = if (language.isRtl) {
            LayoutDirection.Rtl
        } else {
            LocalLayoutDirection.current
        }
        CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
            PackagedFieldContent(modifier, focused, value, placeholder, onValueChange, textStyle, interactionSource)
        }
    }

    /**
     * The packaged field's box: the outlined container around a text field drawn in [textStyle],
     * with the placeholder while the text is empty.
     */
    @Composable
    private fun PackagedFieldContent(
        modifier: Modifier,
        focused: State<Boolean>,
        value: TextFieldValue,
        placeholder: String,
        onValueChange: (TextFieldValue) -> Unit,
        textStyle: TextStyle,
        interactionSource: MutableInteractionSource,
    ) {
        Box(modifier = applyContainerModifier(modifier, focused.value), contentAlignment = Alignment.TopStart) {
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = textStyle,
                interactionSource = interactionSource,
                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            )
            if (value.text.isEmpty()) {
                Text(placeholder, color = MaterialTheme.colorScheme.onSurfaceVariant, style = textStyle)
            }
        }
    }

    /**
     * Chooses the wrapped or the packaged text field for the given style.
     */
    @Composable
    fun ComposingTextField(
        value: TextFieldValue,
        onValueChange: (TextFieldValue) -> Unit,
        style: RenderMode,
        language: Language,
        placeholder: String,
        modifier: Modifier,
    ) {
        // Ordinals 0 and 1 take the wrapped field, 2 and 3 the packaged one. Any other ordinal
        // throws.
        val ordinal = style.ordinal
        if (ordinal != 0 && ordinal != 1) {
            if (ordinal != 2 && ordinal != 3) {
                throw NoWhenBranchMatchedException()
            }
            PackagedTextField(
                value,
                onValueChange,
                placeholder,
                language,
                style == RenderMode.PACKAGED_HORIZONTAL,
                modifier,
            )
        } else {
            // Style and language are dropped.
            WrappedTextField(
                value,
                onValueChange,
                placeholder,
                modifier,
            )
        }
    }
}
