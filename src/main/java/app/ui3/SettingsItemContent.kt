package app.ui3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import app.compose.titledSection
import app.ime.ImeSettingsSnapshot
import app.ime.LanguageEngine
import ime.bar.KeyboardTheme

/**
 * A list item that wraps the SettingsContent block of the same index in a titled section. Any
 * index outside 0 to 3 gives the transliteration hint toggle.
 */
@Composable
fun SettingsItemContent(
    viewModel: LanguageEngine,
    callback: KeyboardTheme,
    languageState: State<ImeSettingsSnapshot>,
    index: Int,
) {
    val title = when (index) {
        0 -> 2131428021
        1 -> 2131427689
        2 -> 2131427688
        3 -> 2131428042
        else -> 2131428068
    }
    titledSection(stringResource(title)) {
        SettingsContent(viewModel, callback, languageState, if (index in 0..3) index else 4)
    }
}
