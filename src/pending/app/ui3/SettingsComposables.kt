package app.ui3

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import app.components.StyledButton
import app.components.StyledTextField
import app.compose.ButtonStyle
import app.compose.Dimens
import app.compose.ThemePalette
import app.ime.CandidateContext
import app.ime.LanguageEngine
import app.text.StyledText
import app.text.loadTypeface

/**
 * Lays out a one-line section label (capped at 140 characters), a fixed labelGap, then the
 * section's content below it.
 */
@Composable
fun showSection(text: String, content: @Composable () -> Unit) {
    Column {
        StyledText(
            text = text,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge,
            maxLength = 140,
            maxLines = 1
        )
        Spacer(Modifier.height(Dimens.labelGap))
        content()
    }
}


/**
 * Font sizes in sp, picked by sizeIndexState, so that index must stay within 0..2.
 */
val fontSizes = listOf(24f, 34f, 46f)

val previewWidth: Dp = 260.dp

@Composable
fun SettingsPanel(graph: LanguageEngine) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // The saveable states keep the typed text and both selections across activity recreation. The
    // preview is not saved and is rebuilt by the effect below on first composition.
    val textState = rememberSaveable { mutableStateOf("") }
    val sizeIndexState = rememberSaveable { mutableStateOf(0) }
    val paletteIndexState = rememberSaveable { mutableStateOf(0) }
    val previewState = remember { mutableStateOf<Bitmap?>(null) }

    val palettes = listOf(ThemePalette.LIGHT, ThemePalette.DARK, ThemePalette.PAPER)
    // paletteIndexState must stay within 0..2, or this lookup throws.
    val selected = palettes[paletteIndexState.value]

    val typeface = remember(context) { loadTypeface(context) }

    val sizeIndex = sizeIndexState.value
    // Full-size text height in pixels. At density 1 and font scale 1, 24sp gives 24 * 2.4 = 57.6
    // px.
    val textSizePx = with(density) { fontSizes[sizeIndex].sp.toPx() } * 2.4f
    // The preview is drawn scaled down from the full-size text
    val previewTextSize = 1440 * textSizePx / 4096

    // Reruns whenever the text, size or palette changes. previewTextSize and selected come only
    // from those indices, so they need no keys of their own.
    LaunchedEffect(textState.value, sizeIndexState.value, paletteIndexState.value) {
        previewState.value = renderPreview(textState.value, typeface, previewTextSize, selected)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(Dimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.sectionGap)
    ) {
        StyledTextField(
            value = textState.value,
            onValueChange = { textState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(2131427776),
            minLines = 3
        )

        showSection(stringResource(2131427782)) {
            FontSizeSelector(sizeIndexState)
        }

        showSection(stringResource(2131427777)) {
            PaletteSelector(paletteIndexState)
        }

        showSection(stringResource(2131427781)) {
            TextPreview(selected, previewState, textState)
        }

        // Whitespace-only text counts as empty and disables sharing and every encoding button.
        val isTextEntered = !textState.value.isBlank()

        StyledButton(
            text = stringResource(2131427775),
            onClick = { shareTextImage(context, typeface, textSizePx, selected, textState) },
            modifier = Modifier.fillMaxWidth(),
            enabled = isTextEntered
        )

        val list = listOf(
            CandidateContext.UNICODE to R.string.input_unicode,
            CandidateContext.GB2010 to R.string.input_gb2010,
            CandidateContext.ANDROID to R.string.input_android,
            CandidateContext.MENKSOFT to R.string.input_menksoft
        )
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.buttonGap)) {
            // Two encoding buttons per row
            list.chunked(2).forEach {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.buttonGap)
                ) {
                    it.forEach { (encoding, labelRes) ->
                        val label = stringResource(labelRes)
                        // Keyed so the handler is reused across recompositions. It gets the state
                        // holder, not its value, so it can read the text at the moment of the
                        // click.
                        val onClick = remember(context, textState, encoding) {
                            ItemContentHandler(context, encoding, textState, 5)
                        }
                        StyledButton(
                            text = label,
                            onClick = onClick,
                            modifier = Modifier.weight(1f),
                            style = ButtonStyle.OUTLINE,
                            enabled = isTextEntered
                        )
                    }
                }
            }
        }
    }
}
