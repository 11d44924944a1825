package app.keyboard.util

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.compose.Dimens
import app.compose.toggleSetting
import app.engine.session.BackupStatus
import app.ime.FetchPhraseCoroutine
import app.ime.Language
import app.ime.LanguageEngine
import app.ui.dialog.ConfirmDialog
import app.ui3.LearningClearResult
import app.ui3.confirmDataReset
import app.ui3.dataResetItems
import app.ui3.DisabledState
import app.ui3.EnabledNotSelectedState
import app.ui3.PackPreparingState
import app.ui3.ReadyState
import app.ui3.UiState
import kotlinx.coroutines.CancellationException
import org.json.JSONObject
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import app.compose.ThemePalette
import app.compose.VerticalTextLayout
import app.ime.TextLayoutUtils
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Helpers of the settings app: the keyboard's setup checks, links, the smart-input page with its
 * learning reset, and the picture of vertical text. The rest of this class (byte, file and icon
 * helpers) is still in
 * src/pending/app/keyboard/util/AppUtils.kt.
 */
abstract class AppUtils {
    companion object {
        @JvmField
        var photoCameraIcon: ImageVector? = null

        @JvmStatic
        fun photoCamera(): ImageVector {
            val cached = photoCameraIcon
            if (cached != null) {
                return cached
            }
            val icon = materialIcon(name = "Outlined.PhotoCamera") {
                materialPath {
                    moveTo(14.12f, 4.0f)
                    lineToRelative(1.83f, 2.0f)
                    lineTo(20.0f, 6.0f)
                    verticalLineToRelative(12.0f)
                    lineTo(4.0f, 18.0f)
                    lineTo(4.0f, 6.0f)
                    horizontalLineToRelative(4.05f)
                    lineToRelative(1.83f, -2.0f)
                    horizontalLineToRelative(4.24f)
                    moveTo(15.0f, 2.0f)
                    lineTo(9.0f, 2.0f)
                    lineTo(7.17f, 4.0f)
                    lineTo(4.0f, 4.0f)
                    curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                    verticalLineToRelative(12.0f)
                    curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                    horizontalLineToRelative(16.0f)
                    curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                    lineTo(22.0f, 6.0f)
                    curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                    horizontalLineToRelative(-3.17f)
                    lineTo(15.0f, 2.0f)
                    close()
                    moveTo(12.0f, 9.0f)
                    curveToRelative(1.65f, 0.0f, 3.0f, 1.35f, 3.0f, 3.0f)
                    reflectiveCurveToRelative(-1.35f, 3.0f, -3.0f, 3.0f)
                    reflectiveCurveToRelative(-3.0f, -1.35f, -3.0f, -3.0f)
                    reflectiveCurveToRelative(1.35f, -3.0f, 3.0f, -3.0f)
                    moveToRelative(0.0f, -2.0f)
                    curveToRelative(-2.76f, 0.0f, -5.0f, 2.24f, -5.0f, 5.0f)
                    reflectiveCurveToRelative(2.24f, 5.0f, 5.0f, 5.0f)
                    reflectiveCurveToRelative(5.0f, -2.24f, 5.0f, -5.0f)
                    reflectiveCurveToRelative(-2.24f, -5.0f, -5.0f, -5.0f)
                    close()
                }
            }
            photoCameraIcon = icon
            return icon
        }

        @JvmStatic
        fun setupState(
            isEnabled: Boolean,
            isSelected: Boolean,
            isPackReady: Boolean,
            currentLanguage: Language,
        ): UiState {
            return if (!isEnabled) {
                DisabledState(currentLanguage)
            } else if (!isSelected) {
                EnabledNotSelectedState(currentLanguage)
            } else if (!isPackReady) {
                PackPreparingState(currentLanguage)
            } else {
                ReadyState(currentLanguage)
            }
        }

        @JvmStatic
        fun stateIndex(state: UiState): Int {
            return when (state) {
                is DisabledState -> 0
                is EnabledNotSelectedState -> 1
                is PackPreparingState -> 2
                is ReadyState -> 3
            }
        }

        @JvmStatic
        fun isImeEnabled(context: Context): Boolean {
            val inputMethodManager = context.getSystemService("input_method") as InputMethodManager
            val enabledInputMethods = inputMethodManager.enabledInputMethodList
            return enabledInputMethods.any { it.packageName == context.packageName }
        }

        @JvmStatic
        fun isImeSelected(context: Context): Boolean {
            val defaultInputMethod = Settings.Secure.getString(context.contentResolver, "default_input_method")
                ?: return false
            val name = ComponentName.unflattenFromString(defaultInputMethod)
            return name?.packageName == context.packageName
        }

        /** Draws the text as rotated columns that fit into a square of [maxSize] pixels. */
        @JvmStatic
        fun renderVerticalText(
            text: String,
            typeface: Typeface,
            fontSize: Float,
            palette: ThemePalette,
            maxSize: Int,
        ): Bitmap? {
            val trimmed = text.trim()
            if (trimmed.length == 0) {
                return null
            }
            val paint = Paint(1)
            paint.typeface = typeface
            paint.textSize = 100.0f
            paint.color = palette.textColor
            paint.textAlign = Paint.Align.LEFT
            // Width of a string in units of the font size.
            val measure: (String) -> Float = { paint.measureText(it) / 100.0f }
            var total = 0.0
            for (part in trimmed.split('\n')) {
                total += measure(part).toDouble()
            }
            val totalWidth = total.toFloat()
            var maxLineWidth = 6.0f
            if (!(totalWidth <= 0.0f)) {
                maxLineWidth = sqrt(totalWidth * 1.5f / 1.3333334f).coerceAtLeast(6.0f)
            }
            val lines: List<String>
            if (maxLineWidth <= 0.0f) {
                lines = listOf(trimmed)
            } else {
                val wrapped = ArrayList<String>()
                for (paragraph in trimmed.split('\n')) {
                    if (paragraph.length == 0) {
                        continue
                    }
                    var builder = StringBuilder()
                    var tokens = VerticalTextLayout.tokenRegex.findAll(paragraph).map { it.value }.toList()
                    if (tokens.isEmpty()) {
                        tokens = listOf(paragraph)
                    }
                    for (token in tokens) {
                        if (builder.length > 0 && measure("$builder$token") > maxLineWidth) {
                            wrapped.add(builder.toString())
                            builder = StringBuilder()
                        }
                        if (measure(token) > maxLineWidth) {
                            if (builder.length > 0) {
                                wrapped.add(builder.toString())
                                builder = StringBuilder()
                            }
                            // Break an over-long token character by character.
                            for (ch in token) {
                                if (builder.length > 0 && measure("" + builder + ch) > maxLineWidth) {
                                    wrapped.add(builder.toString())
                                    builder = StringBuilder()
                                }
                                builder.append(ch)
                            }
                            continue
                        }
                        builder.append(token)
                    }
                    if (builder.length > 0) {
                        wrapped.add(builder.toString())
                    }
                }
                lines = if (wrapped.isEmpty()) listOf(trimmed) else wrapped
            }
            if (lines.isEmpty()) {
                return null
            }
            val widest = lines.maxOf { measure(it) }
            var size = fontSize
            val lineCount = lines.size
            if (lineCount > 0) {
                val available = (maxSize - 2.0f).coerceAtLeast(1.0f)
                size = min(size, min(available / (lineCount * 1.5f + 1.8f), available / (1.8f + widest)))
                    .coerceAtLeast(0.5f)
            }
            val padding = 0.9f * size
            val lineHeight = size * 1.5f
            val doublePadding = 2 * padding
            val width = ceil(lines.size * lineHeight + doublePadding).toInt().coerceAtLeast(1)
            val height = ceil(widest * size + doublePadding).toInt().coerceAtLeast(1)
            paint.textSize = size
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(palette.backgroundColor)
            val fontMetrics = paint.fontMetrics
            lines.forEachIndexed { index, line ->
                val columnStart = TextLayoutUtils.columnCenter(padding, index, lineHeight)
                canvas.save()
                canvas.translate(
                    TextLayoutUtils.centerOf(columnStart, fontMetrics.ascent, fontMetrics.descent),
                    padding,
                )
                canvas.rotate(90.0f)
                canvas.drawText(line, 0.0f, 0.0f, paint)
                canvas.restore()
            }
            return bitmap
        }

        @JvmStatic
        fun openUrl(context: Context, url: String) {
            runCatching {
                context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
            }
        }

        /**
         * The smart-input page (ActionKind.SMART_INPUT): its sections, and the confirmation that
         * clears the learned words of every language.
         */
        @Composable
        @JvmStatic
        fun DataResetScreen(graph: LanguageEngine) {
            val context = LocalContext.current
            val settings = graph.settings
            val settingsFlow = remember(settings) { settings.settingsFlow() }
            val settingsState = settingsFlow.collectAsState(settings.snapshot())
            val showConfirm = rememberSaveable { mutableStateOf(false) }
            val working = remember { mutableStateOf(false) }
            val successMessage = stringResource(2131427998)
            val failureMessage = stringResource(2131427994)
            val secondaryMessage = stringResource(2131427692)
            val primaryMessage = stringResource(2131427691)
            if (showConfirm.value) {
                val title = stringResource(2131427995)
                val message = stringResource(2131427996)
                val confirmText = stringResource(if (working.value) 2131427999 else 2131427528)
                val confirmEnabled = !working.value
                val dismissText = stringResource(2131427527)
                ConfirmDialog(
                    title,
                    { if (!working.value) showConfirm.value = false },
                    confirmText,
                    {
                        confirmDataReset(
                            graph,
                            working,
                            context,
                            primaryMessage,
                            failureMessage,
                            secondaryMessage,
                            successMessage,
                            showConfirm,
                        )
                    },
                    message = message,
                    dismissText = dismissText,
                    confirmEnabled = confirmEnabled,
                )
            }
            val padding = Dimens.screenPadding
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(padding, padding, padding, padding),
                verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
            ) {
                dataResetItems(settingsState, showConfirm, graph)
            }
        }

        @Composable
        @JvmStatic
        fun SettingsSwitchItem(
            titleRes: Int,
            icon: ImageVector,
            checked: Boolean,
            summaryRes: Int? = null,
            onCheckedChange: (Boolean) -> Unit,
        ) {
            val title = stringResource(titleRes)
            val summary = if (summaryRes == null) null else stringResource(summaryRes)
            toggleSetting(title, checked, icon = icon, subtitle = summary, onChange = onCheckedChange)
        }

        /**
         * Clears the learned words of every language: each language's user model is replaced by
         * an empty one. Returns how many languages failed and how many are written but not yet
         * confirmed on disk.
         */
        @JvmStatic
        suspend fun countUnconfirmedPacks(graph: LanguageEngine): LearningClearResult {
            var failed = 0
            var unconfirmed = 0
            for (language in Language.all) {
                try {
                    val empty = JSONObject().put("lang", language.code).toString()
                    val status = FetchPhraseCoroutine(graph, language.code).sync(empty, false)
                    if (status.durability == BackupStatus.UNCONFIRMED) {
                        unconfirmed++
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    failed++
                }
            }
            return LearningClearResult(failed, unconfirmed)
        }
    }
}
