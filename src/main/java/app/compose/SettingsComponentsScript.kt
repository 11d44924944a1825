/*
 * Draws a language's name in the settings list. A vertical-script language goes through
 * ScriptText; any other is drawn as a Material Text in the font family fontFamilyFor picks for
 * that language. The JvmName and JvmMultifileClass annotations put this file's top-level functions
 * into one Java facade class, SettingsComponents, together with the other files that carry the
 * same annotations. Java callers therefore reach languageItem as SettingsComponents.languageItem.
 */
@file:JvmName("SettingsComponents")
@file:JvmMultifileClass

package app.compose

// The part of the settings widget kit that waits for vertical-script text (app.ui.ScriptText) and
// the dark-script flag of Language; the rest is in src/main/java/app/compose/SettingsComponents.kt.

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
 * fontSize is a plain Int read as sp on both branches. The modifier passes through unchanged to
 * whichever text element is drawn.
 */
@Composable
fun languageItem(lang: Language, modifier: Modifier = Modifier, color: Color, fontSize: Int) {
    // The language's own isVerticalScript flag picks the branch, not the layout's
    // LocalVerticalScript value.
    if (lang.isVerticalScript) {
        // The second argument is six times the font size; for example, fontSize 14 passes 84.
        // ScriptText also gets the same value converted to sp.
        ScriptText(lang.name, fontSize * 6, modifier, color, fontSize.sp)
    } else {
        // LocalContext is read here in composition because fontFamilyFor needs a Context.
        val context = LocalContext.current
        // Unspecified becomes onSurfaceVariant only on this branch; ScriptText receives the color
        // as passed.
        val resolvedColor =
            if (color == Color.Unspecified) MaterialTheme.colorScheme.onSurfaceVariant else color
        // The style copies bodyMedium and overrides only fontSize and fontFamily, so the theme's
        // other bodyMedium attributes still apply.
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

