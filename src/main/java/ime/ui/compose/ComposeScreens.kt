@file:JvmName("ComposeScreens")

package ime.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.compose.BackupSpacing
import app.compose.Dimens
import app.compose.TaggedContent
import app.compose.optionSelector
import app.compose.titledSection
import app.ime.LanguageEngine
import app.ui3.SectionContent
import app.ui3.SettingsPrefSetter
import cn.alsano.ime.R
import ime.bar.KeyboardStyle
import ime.bar.KeyboardThemeLookup

/**
 * The appearance page (ActionKind.APPEARANCE): the keyboard's light or dark theme (or the
 * system's), each shown in the current style's colors, and the keyboard styles as cards.
 */
@Composable
fun ScreenContent(graph: LanguageEngine) {
    val settings = graph.settings
    // Starts from settings.snapshot(), so the first frame has values before the flow emits.
    val settingsFlow = remember(settings) { settings.settingsFlow() }
    val settingsState = settingsFlow.collectAsState(settings.snapshot())
    val keyboardStyle = KeyboardThemeLookup.fromId(settingsState.value.skin)
    val padding = Dimens.screenPadding
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(padding, padding, padding, padding),
        verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
    ) {
        item {
            titledSection(stringResource(R.string.appearance_section_theme)) {
                val systemContent: @Composable () -> Unit = { SectionContent(keyboardStyle, 0) }
                val lightContent: @Composable () -> Unit = { SectionContent(keyboardStyle, 1) }
                val darkContent: @Composable () -> Unit = { SectionContent(keyboardStyle, 2) }
                // The tags "system", "light" and "dark" are passed with the theme mode to the
                // selector; each is paired with its own SectionContent kind, 0, 1 and 2 in that
                // order. List order is the order the options are offered.
                val list = listOf(
                    TaggedContent("system", stringResource(2131428065), rememberComposableLambda(-1442395074, true, systemContent)),
                    TaggedContent("light", stringResource(2131428064), rememberComposableLambda(1041005021, true, lightContent)),
                    TaggedContent("dark", stringResource(2131428063), rememberComposableLambda(-770562180, true, darkContent)),
                )
                // Setter 0 is the one wired to this selector; it writes the theme.
                val onChange = remember(graph) {
                    val setter = SettingsPrefSetter(graph, 0)
                    val onChange: (String) -> Unit = { setter(it) }
                    onChange
                }
                optionSelector(list, settingsState.value.theme, Modifier.padding(BackupSpacing.sectionPadding), onChange)
            }
        }
        item {
            titledSection(stringResource(2131427457)) {
                Column(
                    Modifier.padding(BackupSpacing.sectionPadding),
                    verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
                ) {
                    // For example, five styles give rows of 2, 2 and 1, and the single-card last row
                    // gets the filler below.
                    for (row in KeyboardStyle.entries.chunked(2)) {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.itemSpacing)) {
                            for (style in row) {
                                // Every style whose id equals the stored skin is drawn as selected.
                                val selected = settingsState.value.skin == style.id
                                val onClick = remember(graph, style) {
                                    { graph.settings.prefs.edit().putString("keyboard_skin", style.id).apply() }
                                }
                                EntryFactory.keyboardStyleCard(style, selected, true, Modifier.weight(1f), onClick)
                            }
                            // Fill the empty second cell of an odd last row.
                            if (row.size == 1) {
                                Spacer(Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }
    }
}
