/*
 * Builds one of two translation-panel bodies from a single holder whose six untyped fields are
 * cast differently depending on switchId. With 0, the fields are read as engine, keyboard theme,
 * language, context and a settings State, and the code draws a candidate preview with
 * language-specific sample words, then a slider over the candidate text scales that writes back
 * through the engine. With any other value, they are read as an optional bitmap, the current text,
 * a text-change callback, a text style and a click callback, and the code draws a header row, the
 * image beside an editable text box, and a tonal button. The caller must fill the fields for the
 * branch it selects, or the casts fail at runtime.
 */
package app.ui3

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import cn.alsano.ime.R
import app.ime.CandidateTextScale
import app.ime.ImeSettingsSnapshot
import app.ime.Language
import app.ime.LanguageEngine
import ime.bar.KeyboardTheme
import app.keyboard.StackedContentPreviewCandidate
import app.theme.ButtonVariant
import app.compose.Dimens
import app.compose.sliderSetting
import app.compose.fontFamilyFor
import app.paper.PaperButton

/** 翻译面板内容：0 = 候选字预览与候选字号滑块；其他 = 图片与文本编辑区及按钮 */
class TranslateContentLambda(
    val engineOrBitmap: Any?, val themeOrText: Any?, val languageOrOnTextChange: Any?, val contextOrTextStyle: Any?,
    val settingsOrOnClick: Any?, val switchId: Int,
) {
    /**
     * The State and function-type casts check only the raw type, so a mismatched type argument
     * fails later, where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
      // Only 0 selects the preview-and-slider branch; every other value selects the editor branch.
      when(switchId) {
        0 -> {
          val language = languageOrOnTextChange as Language
          val settings = settingsOrOnClick as State<ImeSettingsSnapshot>
          Column(Modifier.padding(horizontal = Dimens.paddingLarge, vertical = Dimens.paddingMedium)) {
            // 示例语随输入法语言变化，未列出的语言用英文
            val samples = when (language.code) {
              "mn_cyrl" -> listOf("\u0441\u0430\u0439\u043d", "\u0431\u0430\u0439\u043d\u0430", "\u0443\u0443")
              "mvf" -> listOf("\u1830\u1820\u1822\u1828", "\u182a\u1820\u1822\u1828\u180e\u1820", "\u1824\u1824")
              "zh" -> listOf("\u4f60\u597d", "\u8c22\u8c22", "\u597d\u7684")
              "ug" -> listOf("\u064a\u0627\u062e\u0634\u0649", "\u0631\u06d5\u06be\u0645\u06d5\u062a", "\u0633\u0627\u0644\u0627\u0645")
              "bo" -> listOf(
                "\u0f56\u0f40\u0fb2\u0f0b\u0f64\u0f72\u0f66\u0f0b",
                "\u0f56\u0f51\u0f7a\u0f0b\u0f63\u0f7a\u0f42\u0f66\u0f0b",
                "\u0f61\u0f42\u0f0b\u0f54\u0f7c\u0f0b",
              )
              "kk_arab" -> listOf("\u062c\u0627\u0642\u0633\u0649", "\u0631\u0627\u062d\u0645\u06d5\u062a", "\u0633\u0627\u0644\u06d5\u0645")
              else -> listOf("hello", "thanks", "good")
            }
            // Reading settings.value during composition subscribes this composable, so a scale
            // chosen on the slider below redraws the preview at the new size.
            val candScale = settings.value.candidateTextScale
            // The font family is resolved from the context together with the input language, and
            // the last argument is that language's own label resource.
            StackedContentPreviewCandidate(
              themeOrText as KeyboardTheme,
              samples,
              candScale.scale,
              null,
              fontFamilyFor(contextOrTextStyle as Context, language),
              stringResource(language.labelRes()),
            )
          }
          // 候选字号档位（键盘候选词文字大小）
          val candidateScales = CandidateTextScale.entries
          val title = stringResource(R.string.settings_candidate_scale_subtitle)
          // Since entries holds every constant, indexOf always finds the current scale, and the
          // index equals its position in entries.
          val currentIndex = candidateScales.indexOf(settings.value.candidateTextScale)
          val range = 0..candidateScales.lastIndex
          // steps counts the stops strictly between the two ends, so the slider snaps once per
          // scale: with the four scales named below, range is 0..3 and steps is 2.
          val steps = candidateScales.size - 2
          // This when is exhaustive and names one label per scale, so adding a scale constant
          // requires a new branch here.
          val valueLabel = stringResource(
            when (settings.value.candidateTextScale) {
              CandidateTextScale.SMALL -> 2131427510
              CandidateTextScale.DEFAULT -> 2131427509
              CandidateTextScale.LARGE -> 2131427508
              CandidateTextScale.XLARGE -> 2131427511
            }
          )
          // The end labels reuse the same resources as the SMALL and XLARGE value labels.
          val rangeLabels = Pair(stringResource(2131427510), stringResource(2131427511))
          val engine = engineOrBitmap as LanguageEngine
          // Remembered on engine and the entries list, the callback keeps one instance across
          // recompositions and maps the slider index back to a scale before handing it to the
          // engine.
          val onScaleChange = remember(engine, candidateScales) {
            { index: Int -> engine.setCandidateTextScale(candidateScales[index]) }
          }
          sliderSetting(
            title,
            currentIndex,
            range,
            valueLabel = valueLabel,
            steps = steps,
            rangeLabels = rangeLabels,
            onChange = onScaleChange,
          )
        }
        else -> {
          // 标题行
          Row(verticalAlignment = Alignment.Bottom) {
            // The weighted title takes the remaining width, which pushes the second label to the
            // right end of the row.
            Text(
              stringResource(2131428197),
              Modifier.weight(1f),
              color = MaterialTheme.colorScheme.primary,
              style = MaterialTheme.typography.titleSmall,
            )
            Text(
              stringResource(2131428198),
              color = MaterialTheme.colorScheme.onSurfaceVariant,
              style = MaterialTheme.typography.labelMedium,
            )
          }
          Spacer(Modifier.height(Dimens.spacing))
          // 可选图片 + 文本编辑框
          Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spacing),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            // A null bitmap omits the thumbnail, and the weighted text box then spans the whole
            // row.
            val bitmap = engineOrBitmap as Bitmap?
            if (bitmap != null) {
              // The ImageBitmap conversion is remembered per bitmap instance, so it is not redone
              // on each recomposition.
              val image = remember(bitmap) { bitmap.asImageBitmap() }
              // The image is shown as a 64 dp square, cropped to fill it, with small-shape corners
              // and no content description.
              Image(
                image,
                null,
                Modifier.size(64.dp)
                  .clip(MaterialTheme.shapes.small)
                  .border(Dimens.borderWidth, MaterialTheme.colorScheme.outlineVariant, MaterialTheme.shapes.small),
                contentScale = ContentScale.Crop,
              )
            }
            Box(
              Modifier.weight(1f)
                .background(MaterialTheme.colorScheme.surfaceDim, MaterialTheme.shapes.small)
                .border(Dimens.borderWidth, MaterialTheme.colorScheme.outlineVariant, MaterialTheme.shapes.small)
                .padding(Dimens.paddingMedium)
            ) {
              // The field is controlled: it shows the passed text and reports edits only through
              // the callback, so the display changes only when the caller supplies a new string.
              BasicTextField(
                value = themeOrText as String,
                onValueChange = languageOrOnTextChange as (String) -> Unit,
                modifier = Modifier.fillMaxWidth(),
                textStyle = contextOrTextStyle as TextStyle,
                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
              )
            }
          }
          Spacer(Modifier.height(Dimens.spacing))
          // The full-width box aligns the compact button to the end of the row.
          Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
            PaperButton(
              stringResource(2131428199),
              settingsOrOnClick as () -> Unit,
              variant = ButtonVariant.TONAL,
              compact = true,
            )
          }
        }
      }
    }
}
