@file:JvmName("SettingsComponents")
@file:JvmMultifileClass

package app.compose

// The parts of the settings widget kit that wait for the keyboard's script fonts (ime.bar
// FontRegistry), KeyboardTheme previews and vertical-script text; the rest is in
// src/main/java/app/compose/SettingsComponents.kt.

import android.content.Context
import android.graphics.Typeface
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.layout.BoxWithConstraints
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.sp
import app.icons.ForwardArrow
import ime.bar.FontRegistry
import ime.bar.KeyboardTheme
import app.theme.drawThemePreview
import app.ui.AppText
import app.ime.Language
import app.ui.ScriptText
import app.ui.measureScriptTextWidth
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * This is a per-language font family cache shared by all callers. fontFamilyFor holds its monitor
 * while using it.
 */
val fontCache: HashMap<Language, FontFamily?> = HashMap()

@Composable
fun themePicker(
    theme: KeyboardTheme,
    modifier: Modifier = Modifier
) {
    Canvas(modifier = modifier.fillMaxWidth().height(64.dp)) {
        drawThemePreview(theme)
    }
}

@Composable
fun languageItem(lang: Language, modifier: Modifier = Modifier, color: Color, fontSize: Int) {
    if (lang.isDark) {
        ScriptText(lang.name, fontSize * 6, modifier, color, fontSize.sp)
    } else {
        val context = LocalContext.current
        // Unspecified becomes onSurfaceVariant only on this branch; ScriptText receives the color
        // as passed.
        val resolvedColor =
            if (color == Color.Unspecified) MaterialTheme.colorScheme.onSurfaceVariant else color
        Text(
            text = lang.name,
            modifier = modifier,
            color = resolvedColor,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = fontSize.sp,
                fontFamily = fontFamilyFor(context, lang)
            )
        )
    }
}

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
            AppText(title, style = MaterialTheme.typography.bodyLarge, maxWidth = 150.dp)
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

@Composable
fun <T> choiceRow(
    items: List<Pair<T, String>>,
    selected: T,
    modifier: Modifier = Modifier,
    onChange: (T) -> Unit
) {
    // maxOf below throws on an empty list, so an empty choice set renders nothing.
    if (items.isEmpty()) return
    val textStyle = MaterialTheme.typography.labelLarge
    val labels = items.map { it.second }
    val verticalScript = LocalVerticalScript.current
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val context = LocalContext.current
    // The widest label is recomputed only when the labels, style, script mode or measurer change.
    val maxLabelWidth = remember(labels, textStyle, verticalScript, textMeasurer) {
        var fontSize = textStyle.fontSize
        // The script renderer needs a concrete size, so 15.sp is used when the style leaves it
        // unspecified.
        if (fontSize.isUnspecified) {
            fontSize = 15.sp
        }
        val fontSizePx = with(density) { fontSize.toPx() }
        val maxWidthPx = with(density) { maxItemWidth.toPx() }
        val widest = labels.maxOf { label ->
            // Labels in the vertical script ranges are measured by the script renderer.
            if (verticalScript && label.any { it in '\u1800'..'\u18af' || it in '\ue234'..'\ue34f' }) {
                measureScriptTextWidth(context, label, fontSizePx, maxWidthPx)
            } else {
                textMeasurer.measure(label, textStyle).size.width.toFloat()
            }
        }
        // The width is measured in px and converted back to dp for columnCount.
        with(density) { widest.toDp() }
    }
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // Widths go in as plain dp values. horizontalSpacing is twice itemPadding (40), and
        // verticalSpacing matches the 8.dp gap that choiceRows puts between chips.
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

fun fontFamilyFor(context: Context, lang: Language): FontFamily? {
    // Languages without a font name skip both the lock and the cache.
    if (lang.fontName == null) return null
    synchronized(fontCache) {
        return fontCache.getOrPut(lang) {
            val typeface = FontRegistry.load(context, lang)
            // A loader result identical to Typeface.DEFAULT becomes null, so no FontFamily is
            // built around the fallback face.
            if (typeface !== Typeface.DEFAULT) FontFamily(typeface) else null
        }
    }
}
