package app.ui3

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.compose.BackupSpacing
import app.compose.TaggedContent
import app.compose.optionSelector
import app.compose.sliderSetting
import app.compose.switchSetting
import app.compose.ui.keyboardPreview
import app.compose.ui.previewText
import app.icons.SettingsIcons
import app.ime.ImeSettingsSnapshot
import app.ime.LanguageEngine
import app.ime.OneHandMode
import ime.bar.KeyboardTheme

/**
 * Renders one layout setting chosen by index, with previews of the keyboard drawn in [callback]'s
 * colors. Each block reads its current value from [languageState] and writes changes through a
 * SettingsCallback remembered against [viewModel]. Indexes 0 to 3 sit in a padded column; any other
 * index renders the transliteration hint toggle directly.
 */
@Composable
fun SettingsContent(
    viewModel: LanguageEngine,
    callback: KeyboardTheme,
    languageState: State<ImeSettingsSnapshot>,
    index: Int,
) {
    when (index) {
        0 -> {
            Column(Modifier.padding(horizontal = BackupSpacing.sidePadding, vertical = BackupSpacing.bottomPadding)) {
                // The preview height scales the base row height by 92/54, so a base of 54 gives
                // 92.0 and a base of 27 gives 46.0.
                val rowHeight = languageState.value.keyboardRowBaseDp * 92.0f / 54
                keyboardPreview(callback, height = rowHeight)
            }
            // The column closes after the preview, so the slider is drawn after it.
            val rowBase = languageState.value.keyboardRowBaseDp
            sliderSetting(
                title = stringResource(2131428021),
                value = rowBase,
                range = 44..62,
                valueLabel = stringResource(2131428024, rowBase),
                steps = 0,
                rangeLabels = Pair(stringResource(2131428023), stringResource(2131428022)),
                onChange = rememberCallback(viewModel, 0),
            )
        }
        1 -> {
            Column(Modifier.padding(horizontal = BackupSpacing.sidePadding, vertical = BackupSpacing.bottomPadding)) {
                val options = listOf(
                    TaggedContent(false, stringResource(2131428038), rememberComposableLambda(159039691, true, ToolbarIconContent(callback, 0))),
                    TaggedContent(true, stringResource(2131428039), rememberComposableLambda(1789005546, true, ToolbarIconContent(callback, 1))),
                )
                // The choice writes numberRowEnabled (callback 1), so it shows that flag.
                optionSelector(options, languageState.value.numberRowEnabled, onChange = rememberCallback<Boolean>(viewModel, 1))
            }
        }
        2 -> {
            Column(Modifier.padding(horizontal = BackupSpacing.sidePadding, vertical = BackupSpacing.bottomPadding)) {
                val options = listOf(
                    TaggedContent(false, stringResource(2131428004), rememberComposableLambda(-544823284, true, ToolbarIconContent(callback, 2))),
                    TaggedContent(true, stringResource(2131428005), rememberComposableLambda(1085142571, true, ToolbarIconContent(callback, 3))),
                )
                // The choice writes emojiKey (callback 2), so it shows that flag.
                optionSelector(options, languageState.value.emojiKey, onChange = rememberCallback<Boolean>(viewModel, 2))
            }
        }
        3 -> {
            Column(Modifier.padding(horizontal = BackupSpacing.sidePadding, vertical = BackupSpacing.bottomPadding)) {
                val options = listOf(
                    TaggedContent(OneHandMode.OFF, stringResource(2131428044), rememberComposableLambda(-1952549234, true, ToolbarIconContent(callback, 4))),
                    TaggedContent(OneHandMode.LEFT, stringResource(2131428043), rememberComposableLambda(-322583379, true, ToolbarIconContent(callback, 5))),
                    TaggedContent(OneHandMode.RIGHT, stringResource(2131428045), rememberComposableLambda(1307382476, true, ToolbarIconContent(callback, 6))),
                )
                optionSelector(options, languageState.value.oneHandMode, onChange = rememberCallback<OneHandMode>(viewModel, 3))
            }
        }
        else -> {
            val checked = languageState.value.translitHint
            switchSetting(
                title = stringResource(2131428068),
                checked = checked,
                icon = SettingsIcons.toggleIcon(),
                onChange = rememberCallback(viewModel, 4),
            ) {
                // The Cyrillic hint under a traditional Mongolian candidate, as the bar shows it.
                previewText(if (checked) "ᠮᠣᠩᠭᠣᠯ  монгол" else "ᠮᠣᠩᠭᠣᠯ")
            }
        }
    }
}

// Reuses the callback remembered for this engine, or creates and remembers a new one, so a stored
// callback never keeps an outdated engine.
@Composable
private fun <T> rememberCallback(viewModel: LanguageEngine, callbackIndex: Int): (T) -> Unit =
    remember<(T) -> Unit>(viewModel) {
        val callback = SettingsCallback(viewModel, callbackIndex)
        val onChange: (T) -> Unit = { value -> callback(value) }
        onChange
    }
