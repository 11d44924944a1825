/*
 * Builds a settings screen where the user types text, picks one of three font sizes and one of
 * three palettes, sees a rendered picture of the text, and can share that picture or copy the text
 * in one of four encodings. The choices live in saveable Compose state inside SettingsPanel, and
 * the selector and preview composables read and write that state through MutableState handles. Any
 * change to text, size or palette restarts a LaunchedEffect that calls renderPreview and stores
 * the resulting bitmap, which TextPreview then draws. Copying reads the text state only when a
 * button is clicked.
 */
@file:JvmName("SettingsComposables")

package app.ui3

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.components.StyledButton
import app.components.StyledTextField
import app.compose.ButtonStyle
import app.compose.Dimens
import app.compose.ThemePalette
import app.compose.choiceRows
import app.ime.LanguageEngine
import app.ime.MongolianEncodingMode
import app.keyboard.util.AppUtils
import cn.alsano.ime.R
import cn.alsano.ime.engine.NativeBridge
import app.text.StyledText
import app.text.loadTypeface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Stacks a single-line label, capped at 140 characters and drawn in the surface-variant colour,
 * then a labelGap spacer, then the caller's content.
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
 * Base text sizes in sp, indexed by the saved size index; FontSizeSelector labels these three
 * entries, so its label list must stay the same length.
 */
val fontSizes = listOf(24f, 34f, 46f)

/**
 * Fixed width of the preview box; the image inside fills that width within the padding.
 */
val previewWidth: Dp = 260.dp

@Composable
fun SettingsPanel(graph: LanguageEngine) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // rememberSaveable keeps the text and both indices across configuration changes; the bitmap
    // below uses plain remember, so after recreation it starts null until the effect renders it
    // again.
    val textState = rememberSaveable { mutableStateOf("") }
    val sizeIndexState = rememberSaveable { mutableStateOf(0) }
    val paletteIndexState = rememberSaveable { mutableStateOf(0) }
    val previewState = remember { mutableStateOf<Bitmap?>(null) }

    val palettes = listOf(ThemePalette.LIGHT, ThemePalette.DARK, ThemePalette.PAPER)
    // paletteIndexState indexes this list, so its order must match the label order in
    // PaletteSelector: light, dark, paper.
    val selected = palettes[paletteIndexState.value]

    val typeface = remember(context) { loadTypeface(context) }

    val sizeIndex = sizeIndexState.value
    // At density 2 and font scale 1, index 0 gives 24sp = 48px, times 2.4 = 115.2px; sharing uses
    // this full size, while the preview uses 1440 * 115.2 / 4096 = 40.5px.
    val textSizePx = with(density) { fontSizes[sizeIndex].sp.toPx() } * 2.4f
    // The preview is drawn scaled down from the full-size text
    val previewTextSize = 1440 * textSizePx / 4096

    // When any key changes, the running effect is cancelled and restarted with the new inputs. A
    // size change also changes previewTextSize and a palette change also changes selected, so the
    // restarted call sees both.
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
        // Each keystroke writes textState, which recomposes the panel and restarts the preview
        // effect.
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

        // Whitespace-only text counts as empty, which disables sharing and all four copy buttons.
        val isTextEntered = !textState.value.isBlank()

        // Sharing gets the full textSizePx, not the scaled preview size.
        StyledButton(
            text = stringResource(2131427775),
            onClick = { shareTextImage(context, typeface, textSizePx, selected, textState) },
            modifier = Modifier.fillMaxWidth(),
            enabled = isTextEntered
        )

        // Pairs each encoding with its label; the list order sets where each button sits, filling
        // the rows left to right.
        val list = listOf(
            MongolianEncodingMode.UNICODE to R.string.input_unicode,
            MongolianEncodingMode.GB2010 to R.string.input_gb2010,
            MongolianEncodingMode.ANDROID to R.string.input_android,
            MongolianEncodingMode.MENKSOFT to R.string.input_menksoft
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
                        // Remembered per encoding so each button keeps the same lambda across
                        // recompositions; the lambda reads textState only when clicked.
                        val onClick = remember(context, textState, encoding) {
                            { copyInEncoding(context, encoding, textState) }
                        }
                        // weight(1f) gives each button in the chunk an equal share of the row; a
                        // final chunk with a single entry would span the whole row.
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

@Composable
private fun FontSizeSelector(sizeIndexState: MutableState<Int>) {
    val labels = listOf(
        stringResource(R.string.mongol_share_size_small),
        stringResource(R.string.mongol_share_size_medium),
        stringResource(R.string.mongol_share_size_large)
    )
    // Passes index-label pairs, the selected index and fontSizes.size; the callback stores the
    // chosen index, which changes textSizePx and restarts the preview. labels[it] throws if
    // fontSizes gains an entry without a matching label.
    choiceRows(fontSizes.indices.map { it to labels[it] }, sizeIndexState.value, fontSizes.size) {
        sizeIndexState.value = it
    }
}

@Composable
private fun PaletteSelector(paletteIndexState: MutableState<Int>) {
    val labels = listOf(
        stringResource(R.string.mongol_share_palette_light),
        stringResource(R.string.mongol_share_palette_dark),
        stringResource(R.string.mongol_share_palette_paper)
    )
    // The chosen index goes straight into paletteIndexState, which SettingsPanel uses to index its
    // palettes list.
    choiceRows(labels.indices.map { it to labels[it] }, paletteIndexState.value, labels.size) {
        paletteIndexState.value = it
    }
}

/**
 * The picture of the text on its palette, previewWidth wide, or the palette alone with a hint
 * while there is no picture.
 */
@Composable
private fun TextPreview(palette: ThemePalette, previewState: MutableState<Bitmap?>, textState: MutableState<String>) {
    val preview = previewState.value
    Box(
        modifier = Modifier.width(previewWidth).background(Color(palette.backgroundColor)).padding(Dimens.labelGap),
        contentAlignment = Alignment.Center
    ) {
        // Checking the text as well hides a stale bitmap during the frame before the restarted
        // effect stores null for blank text.
        if (preview != null && !textState.value.isBlank()) {
            Image(preview.asImageBitmap(), contentDescription = textState.value, modifier = Modifier.fillMaxWidth())
        } else {
            StyledText(stringResource(R.string.mongol_share_preview_empty), color = Color(palette.textColor))
        }
    }
}

/**
 * The preview picture of [text], rendered off the main thread after a short pause. Blank text
 * gives no picture at once.
 */
suspend fun renderPreview(text: String, typeface: Typeface, textSize: Float, palette: ThemePalette): Bitmap? {
    if (text.isBlank()) return null
    // Short pause so quick successive edits are not all rendered; a newer edit cancels this one.
    delay(180L)
    return withContext(Dispatchers.Default) {
        // The 1440 passed here is the same factor used in computing previewTextSize in
        // SettingsPanel.
        AppUtils.renderVerticalText(text, typeface, textSize, palette, 1440)
    }
}

/**
 * Builds a ShareImageAction from the given arguments and invokes it at once; it receives the state
 * object, not a copied string.
 */
fun shareTextImage(context: Context, typeface: Typeface, textSize: Float, palette: ThemePalette, textState: MutableState<String>) {
    ShareImageAction(context, typeface, textSize, palette, textState)()
}

/** Copies the text in [encoding] to the clipboard and says so. Blank text copies nothing. */
private fun copyInEncoding(context: Context, encoding: MongolianEncodingMode, textState: MutableState<String>) {
    val text = textState.value
    if (text.isBlank()) return
    // Convert the text into the selected encoding; keep it unchanged if conversion fails
    val converted = runCatching {
        // A null from a native call falls back to the original text, as does any exception,
        // through runCatching and getOrDefault; UNICODE passes the text through unchanged.
        when (encoding) {
            MongolianEncodingMode.UNICODE -> text
            MongolianEncodingMode.GB2010 -> NativeBridge.INSTANCE.nativeMvfToGb2010(text) ?: text
            MongolianEncodingMode.ANDROID -> NativeBridge.INSTANCE.nativeMvfToAndroid(text) ?: text
            MongolianEncodingMode.MENKSOFT -> NativeBridge.INSTANCE.nativeMvfFromUnicode(text) ?: text
        }
    }.getOrDefault(text)
    // The clip is labelled "mongol", and the toast appears even when conversion fell back to the
    // original text.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("mongol", converted))
    Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show()
}
