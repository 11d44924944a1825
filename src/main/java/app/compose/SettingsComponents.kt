/*
 * Building blocks for settings screens in Compose: single rows (toggle, slider, radio and a
 * general item with a trailing slot), option groups made of chips or segments, and section
 * containers. Selection state is hoisted. Each composable receives the current value and reports
 * taps through a callback, so the screen changes only when the caller updates that value. The
 * chip-style groups share selectableModifier for tap handling and Tab semantics. choiceRow
 * measures the widest label, columnCount picks how many chips fit in each row, and choiceRows lays
 * them out. fontFamilyFor keeps per-language fonts in the shared fontCache under a lock.
 */
@file:JvmName("SettingsComponents")
@file:JvmMultifileClass

package app.compose

import android.content.Context
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.sp
import app.ime.Language
import app.theme.drawThemePreview
import app.ui.measureScriptTextWidth
import ime.bar.FontRegistry
import ime.bar.KeyboardTheme
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.icons.ForwardArrow
import app.ui.AppText
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * A bordered chip for one option: a selected chip gets a filled container and a 2dp primary
 * border, an unselected one a 1dp outline. Taps go through selectableModifier, whose enabled
 * argument becomes the chip's selected state for accessibility, so an unselected chip still reacts
 * to taps.
 */
@Composable
fun selectableChip(
    onChange: () -> Unit,
    modifier: Modifier,
    text: String,
    selected: Boolean
) {
    Surface(
        modifier = selectableModifier(
            onClick = onChange,
            modifier = modifier.heightIn(min = Dimens.chipHeight),
            enabled = selected
        ),
        shape = MaterialTheme.shapes.small,
        color = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface,
        border = BorderStroke(
            if (selected) 2.dp else 1.dp,
            if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
        )
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = text,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}

/**
 * A single-row on/off setting. A tap anywhere on the row reports the inverted value through
 * onChange, and the switch moves only once the caller passes the new checked value back in.
 */
@Composable
fun toggleSetting(
    title: String,
    checked: Boolean,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    subtitle: String? = null,
    onChange: (Boolean) -> Unit
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.itemMinHeight)
            .toggleable(value = checked, role = Role.Switch, onValueChange = onChange)
            .padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon and its spacer are added only together, so rows without an icon start their
        // text at the padding edge.
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconSize),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.width(Dimens.itemSpacing))
        }
        Column(Modifier.weight(1f)) {
            AppText(title, style = MaterialTheme.typography.bodyLarge)
            // A null, empty or whitespace-only subtitle adds no second line.
            if (!subtitle.isNullOrBlank()) {
                AppText(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // The whole row handles the toggle, so the switch itself takes no clicks.
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * Segmented control: the options sit side by side in one row, each takes an equal share of the
 * width, and the selected one is filled with the primary colour.
 */
@Composable
fun <T> choiceColumn(
    items: List<Pair<T, String>>,
    selected: T,
    onChange: (T) -> Unit
) {
    // In vertical-script mode labels may wrap, so the height follows the tallest segment through
    // IntrinsicSize.Max; otherwise every segment has the fixed chip height and its label is held
    // to one line.
    val verticalScript = LocalVerticalScript.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (verticalScript) Modifier.height(IntrinsicSize.Max)
                else Modifier.height(Dimens.chipHeight)
            )
            .background(MaterialTheme.colorScheme.surfaceContainerLow, MaterialTheme.shapes.small)
            .border(Dimens.borderWidth, MaterialTheme.colorScheme.outlineVariant, MaterialTheme.shapes.small)
            .padding(3.dp)
            .selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        items.forEach { (value, label) ->
            val isSelected = selected == value
            Surface(
                modifier = selectableModifier(
                    onClick = { onChange(value) },
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    enabled = isSelected
                ),
                shape = MaterialTheme.shapes.extraSmall,
                color = if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = label,
                        color = if (isSelected) MaterialTheme.colorScheme.onPrimary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelLarge,
                        maxLines = if (verticalScript) Int.MAX_VALUE else 1
                    )
                }
            }
        }
    }
}

/**
 * A 1dp full-width line in surfaceVariant; the Surface supplies the colour and the Spacer only
 * gives it height.
 */
@Composable
fun divider(modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Spacer(Modifier.fillMaxWidth().height(1.dp))
    }
}

/**
 * A toggleSetting with extra content below it, indented by the same horizontal padding. The
 * content is composed whether or not checked is true.
 */
@Composable
fun switchSetting(
    title: String,
    checked: Boolean,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    icon: ImageVector?,
    onChange: (Boolean) -> Unit,
    content: @Composable () -> Unit
) {
    Column(modifier = modifier.fillMaxWidth()) {
        toggleSetting(
            title = title,
            checked = checked,
            icon = icon,
            subtitle = subtitle,
            onChange = onChange
        )
        Box(
            Modifier.padding(
                start = Dimens.horizontalPadding,
                end = Dimens.horizontalPadding,
                bottom = Dimens.itemSpacing
            )
        ) {
            content()
        }
    }
}

/**
 * A grid of chips. Items are split into rows of `columns` entries in list order, so 5 items with 3
 * columns give rows of 3 and 2. columns must be at least 1 because chunked rejects smaller sizes,
 * and columnCount never returns less.
 */
@Composable
fun <T> choiceRows(
    items: List<Pair<T, String>>,
    selected: T,
    columns: Int,
    onChange: (T) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth().selectableGroup(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items.chunked(columns).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                rowItems.forEach { (value, label) ->
                    selectableChip(
                        onChange = { onChange(value) },
                        modifier = Modifier.weight(1f),
                        text = label,
                        selected = selected == value
                    )
                }
                // Fill the last row so its chips keep the same width as the others.
                repeat(columns - rowItems.size) {
                    // In the 3-and-2 example this adds one spacer of weight 1, so each of the two
                    // chips keeps a third of the width.
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * A labelled slider over a float range that reports whole numbers. The incoming Int is clamped
 * into range before display, so an out-of-range value puts the thumb at the nearer end.
 */
@Composable
fun sliderSetting(
    title: String,
    value: Int,
    range: ClosedFloatingPointRange<Float>,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    valueLabel: String?,
    steps: Int = 0,
    rangeLabels: Pair<String, String>? = null,
    onChange: (Int) -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                AppText(title, style = MaterialTheme.typography.bodyLarge)
                if (!subtitle.isNullOrBlank()) {
                    AppText(
                        subtitle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // The current-value text appears at the end of the title row only when valueLabel is
            // given, and it is shown exactly as the caller formatted it.
            if (valueLabel != null) {
                AppText(
                    valueLabel,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
        Slider(
            value = value.toFloat().coerceIn(range),
            onValueChange = { onChange(it.coerceIn(range).roundToInt()) },
            valueRange = range.start..range.endInclusive,
            steps = steps
        )
        // rangeLabels.first sits under the start of the track and second under the end.
        if (rangeLabels != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                AppText(
                    rangeLabels.first,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium
                )
                AppText(
                    rangeLabels.second,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

/**
 * Tap handling and semantics shared by the chip-style choices. It draws the press indication from
 * its own interaction source and fires onClick when the finger is released close to where it went
 * down. enabled is published as the selected state under the Tab role, and accessibility services
 * can click through the semantics onClick action.
 */
@Composable
fun selectableModifier(
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean
): Modifier {
    // Remembered so that the press and release of one gesture reach the same indication.
    val interactionSource = remember { MutableInteractionSource() }
    // The slop is itemPadding in pixels, so 20dp at density 2.0 gives 40px; the pointerInput block
    // restarts when this value changes.
    val touchSlop = with(LocalDensity.current) { itemPadding.toPx() }
    // The gesture block is keyed only on touchSlop and is not restarted on recomposition, so it
    // reads the latest lambda through this state instead of keeping the first one.
    val currentOnClick = rememberUpdatedState(onClick)
    return modifier
        .semantics(mergeDescendants = true) {
            role = Role.Tab
            selected = enabled
            this.onClick {
                currentOnClick.value()
                true
            }
        }
        .indication(interactionSource, LocalIndication.current)
        .pointerInput(touchSlop) {
            // Runs once per gesture, and each press emitted here is answered by either a Release
            // or a Cancel in the branch below.
            awaitEachGesture {
                val down = awaitFirstDown()
                val press = PressInteraction.Press(down.position)
                interactionSource.tryEmit(press)
                val up = waitForUpOrCancellation()
                // A release that moved too far from the press counts as a cancel, not a click.
                if (up != null && (up.position - down.position).getDistance() <= touchSlop) {
                    // With a 40px slop, a release 30px from the down point clicks, while one 50px
                    // away cancels; a cancelled gesture gives a null up and cancels too.
                    interactionSource.tryEmit(PressInteraction.Release(press))
                    currentOnClick.value()
                } else {
                    interactionSource.tryEmit(PressInteraction.Cancel(press))
                }
            }
        }
}

/**
 * A settingItem whose trailing slot is a text button. The row itself has no onClick, so only the
 * button runs onAction and no forward arrow is drawn.
 */
@Composable
fun showActionBanner(
    title: String,
    actionLabel: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    icon: ImageVector? = null,
    onAction: () -> Unit
) {
    settingItem(
        title = title,
        modifier = modifier,
        icon = icon,
        subtitle = subtitle,
        content = {
            TextButton(onClick = onAction) {
                Text(actionLabel)
            }
        }
    )
}

/**
 * Options of equal width in one row. Unlike selectableChip, every option keeps the surface
 * background and only the border width and colour mark the selected one. Selection compares
 * option.value with selected by equality.
 */
@Composable
fun <T> singleChoiceList(
    items: List<ChoiceOption<T>>,
    selected: T,
    modifier: Modifier = Modifier,
    onChange: (T) -> Unit
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.itemSpacing)
    ) {
        items.forEach { option ->
            val isSelected = option.value == selected
            Surface(
                modifier = selectableModifier(
                    onClick = { onChange(option.value) },
                    modifier = Modifier.weight(1f),
                    enabled = isSelected
                ),
                shape = MaterialTheme.shapes.small,
                color = MaterialTheme.colorScheme.surface,
                border = BorderStroke(
                    if (isSelected) 2.dp else 1.dp,
                    if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
                )
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = option.label,
                        modifier = Modifier.padding(8.dp),
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }
        }
    }
}

/**
 * General settings row: icon, title with optional subtitle, and a trailing slot. clickable is
 * applied only when onClick is given, and before the padding and size, so the whole row including
 * its padding is the touch target.
 */
@Composable
fun settingItem(
    title: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    subtitle: String? = null,
    onClick: (() -> Unit)? = null,
    content: (@Composable () -> Unit)? = null
) {
    Row(
        modifier = (if (onClick != null) modifier.clickable(role = Role.Button, onClick = onClick) else modifier)
            .fillMaxWidth()
            .heightIn(min = Dimens.itemMinHeight)
            .padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconSize),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.width(Dimens.itemSpacing))
        }
        Column(Modifier.weight(1f)) {
            AppText(title, style = MaterialTheme.typography.bodyLarge)
            if (!subtitle.isNullOrBlank()) {
                AppText(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // Given content takes precedence; failing that, a forward arrow marks a clickable row, and
        // a row with neither ends after its text.
        if (content != null) {
            content()
        } else if (onClick != null) {
            Icon(
                imageVector = ForwardArrow,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * Serves as the touch slop in selectableModifier and, doubled, as the spacing allowed for each
 * item in choiceRow's column count.
 */
val itemPadding = 20.dp
/**
 * The width limit handed to the script-text measurer in choiceRow.
 */
val maxItemWidth = 160.dp

// Number of columns that fit, balanced so that the rows are filled as evenly as possible.
fun columnCount(
    availableWidth: Float,
    itemWidth: Float,
    horizontalSpacing: Float,
    verticalSpacing: Float,
    maxColumns: Int
): Int {
    // Zero or one item always fits in one column, which also keeps the divisions below away from
    // zero.
    if (maxColumns <= 1) return 1
    // Each column costs its item plus both spacings, and one verticalSpacing is added back to the
    // width because n columns need only n - 1 such gaps. For example, (600 + 8) / (100 + 40 + 8) =
    // 4.1, which truncates to 4.
    val roughCount = ((availableWidth + verticalSpacing) /
        (itemWidth + horizontalSpacing + verticalSpacing)).toInt()
    if (roughCount >= maxColumns) return maxColumns
    // A width that fits one item or fewer, even one giving a negative count, falls back to one
    // column, so the result is never below 1.
    if (roughCount <= 1) return 1
    // Balancing example: with 5 items and room for 4, rows = ceil(5 / 4) = 2 and the result is
    // ceil(5 / 2) = 3, giving rows of 3 and 2 rather than 4 and 1. The result never exceeds
    // roughCount, since rows is at least maxColumns / roughCount.
    val rows = ceil(maxColumns.toFloat() / roughCount).toInt()
    val result = ceil(maxColumns.toFloat() / rows)
    return result.toInt()
}

/**
 * A section header above a card that holds the section's rows; the heading semantics let screen
 * readers move between sections.
 */
@Composable
fun titledSection(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Column(modifier = modifier.fillMaxWidth()) {
        AppText(
            title,
            modifier = Modifier
                .padding(start = Dimens.sectionSpacing, bottom = Dimens.sectionSpacing)
                .semantics { heading() },
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleSmall
        )
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
        ) {
            content()
        }
    }
}

/**
 * A process-wide cache of fonts per language; fontFamilyFor reads and fills it while holding its
 * monitor, because HashMap is not thread-safe.
 */
val fontCache: HashMap<Language, FontFamily?> = HashMap()

/**
 * A full-width canvas with a fixed height of 64dp that draws the theme through drawThemePreview
 * and takes no input.
 */
@Composable
fun themePicker(
    theme: KeyboardTheme,
    modifier: Modifier = Modifier
) {
    Canvas(modifier = modifier.fillMaxWidth().height(64.dp)) {
        drawThemePreview(theme)
    }
}

/**
 * A title, capped at 150dp wide so long titles wrap, and an optional subtitle stacked above a
 * choiceRow of the options. The caller's modifier applies only to the outer column.
 */
@Composable
fun <T : Enum<T>> titledChoiceGroup(
    title: String,
    items: List<Pair<T, String>>,
    selected: T,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    onChange: (T) -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)
    ) {
        Column {
            AppText(title, modifier = Modifier.widthIn(max = 150.dp), style = MaterialTheme.typography.bodyLarge)
            if (!subtitle.isNullOrBlank()) {
                AppText(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        choiceRow(items, selected, onChange = onChange)
    }
}

/**
 * An adaptive chip grid: it measures the widest label, lets columnCount choose how many chips fit
 * in each row of the available width, and hands the layout to choiceRows.
 */
@Composable
fun <T> choiceRow(
    items: List<Pair<T, String>>,
    selected: T,
    modifier: Modifier = Modifier,
    onChange: (T) -> Unit
) {
    // An empty list draws nothing, which also keeps maxOf below from throwing when there are no
    // elements.
    if (items.isEmpty()) return
    val textStyle = MaterialTheme.typography.labelLarge
    val labels = items.map { it.second }
    val verticalScript = LocalVerticalScript.current
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val context = LocalContext.current
    // The widest label is measured once and reused until the labels, style, vertical-script flag
    // or measurer change.
    val maxLabelWidth = remember(labels, textStyle, verticalScript, textMeasurer) {
        // The script measurer needs a concrete pixel size, so a style with an unspecified size
        // falls back to 15sp.
        var fontSize = textStyle.fontSize
        if (fontSize.isUnspecified) {
            fontSize = 15.sp
        }
        val fontSizePx = with(density) { fontSize.toPx() }
        val maxWidthPx = with(density) { maxItemWidth.toPx() }
        val widest = labels.maxOf { label ->
            // Labels in the vertical script ranges are measured by the script renderer.
            if (verticalScript && label.any { it in '\u1800'..'\u18af' || it in '\ue234'..'\ue34f' }) {
                // Only this branch receives maxItemWidth in pixels; the other one measures with
                // the Compose text measurer alone.
                measureScriptTextWidth(context, label, fontSizePx, maxWidthPx)
            } else {
                textMeasurer.measure(label, textStyle).size.width.toFloat()
            }
        }
        // Converted back to dp so it can be compared with the dp width of BoxWithConstraints
        // below.
        with(density) { widest.toDp() }
    }
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // All inputs are in dp. For a 360dp-wide box with 80dp labels, (360 + 8) / (80 + 40 + 8) =
        // 2.875, so at most two columns fit; with 5 items that gives rows = 3 and ceil(5 / 3) = 2
        // columns.
        val columns = columnCount(
            availableWidth = maxWidth.value,
            itemWidth = maxLabelWidth.value,
            horizontalSpacing = itemPadding.value * 2,
            verticalSpacing = 8f,
            maxColumns = items.size
        )
        choiceRows(items, selected, columns, onChange)
    }
}

/**
 * A per-language font lookup with memoisation: a language not yet in fontCache is looked up in
 * FontRegistry and the result is stored. The lock covers both the lookup and the store, so two
 * threads never build an entry at the same time.
 */
fun fontFamilyFor(context: Context, lang: Language): FontFamily? {
    synchronized(fontCache) {
        return fontCache.getOrPut(lang) {
            val typeface = FontRegistry.typefaceFor(context, lang)
            // A registry answer identical to the platform default typeface comes back as null
            // instead of being wrapped in a FontFamily.
            if (typeface !== Typeface.DEFAULT) FontFamily(typeface) else null
        }
    }
}

/** The slider of [sliderSetting] over whole numbers: one stop per value of [range]. */
@Composable
fun sliderSetting(
    title: String,
    value: Int,
    range: IntRange,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    valueLabel: String?,
    steps: Int = range.last - range.first - 1,
    rangeLabels: Pair<String, String>? = null,
    onChange: (Int) -> Unit
) {
    // Forwards to the float overload. steps defaults to the number of inner values, so 1..5 gives
    // 3 steps and stops at 1, 2, 3, 4 and 5. The default needs at least two values in range,
    // because Slider does not accept negative steps.
    sliderSetting(
        title = title,
        value = value,
        range = range.first.toFloat()..range.last.toFloat(),
        modifier = modifier,
        subtitle = subtitle,
        valueLabel = valueLabel,
        steps = steps,
        rangeLabels = rangeLabels,
        onChange = onChange
    )
}

/**
 * Chips that each show a preview above their label: [TaggedContent.value] is what a chip stands
 * for, [TaggedContent.tag] its label and [TaggedContent.content] its preview.
 */
@Composable
fun <T> optionSelector(
    items: List<TaggedContent>,
    selected: T,
    modifier: Modifier = Modifier,
    onChange: (T) -> Unit
) {
    Row(
        modifier = modifier.fillMaxWidth().selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items.forEach { item ->
            @Suppress("UNCHECKED_CAST")
            val value = item.value as T
            val isSelected = value == selected
            Surface(
                modifier = selectableModifier(
                    onClick = { onChange(value) },
                    modifier = Modifier.weight(1f),
                    enabled = isSelected
                ),
                shape = MaterialTheme.shapes.small,
                color = if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface,
                border = BorderStroke(
                    if (isSelected) 2.dp else 1.dp,
                    if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
                )
            ) {
                Column(
                    modifier = Modifier.padding(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The preview is drawn above the tag, after content is cast without a check to
                    // a composable lambda and called.
                    @Suppress("UNCHECKED_CAST")
                    (item.content as @Composable () -> Unit)()
                    Text(text = item.tag, style = MaterialTheme.typography.labelLarge)
                }
            }
        }
    }
}

/** A row with a radio button: one of several rows of which exactly one is [selected]. */
@Composable
fun radioItem(
    title: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    onClick: () -> Unit
) {
    // selectable makes the whole row, including its padding, one target with the RadioButton role
    // and selected state. onClick runs on every tap, including a tap on the row that is already
    // selected.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.itemMinHeight)
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            AppText(title, style = MaterialTheme.typography.bodyLarge)
            if (!subtitle.isNullOrBlank()) {
                AppText(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // The whole row handles the click, so the button itself takes none.
        RadioButton(selected = selected, onClick = null)
    }
}
