/*
 * Lets the user pick one of the enabled languages and edit the symbol bar for it, persisting the
 * result in shared preferences. keyboardScreen collects settings as a flow, loads the keyboard
 * layout of the chosen language and derives two lists from it. The defaults come from the first
 * row of the symbols layer. The candidates come from every other non-base, non-shift layer plus
 * PRESET_PUNCTUATION, reduced to punctuation-like labels. The chosen list is a MutableState held
 * per language, and taps in either bar hand that state to FilterListAction. saveSymbols updates
 * the state and stores a list only when it differs from the defaults.
 */
package app.ui3

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.compose.Dimens
import app.compose.fontFamilyFor
import app.ime.Language
import app.ime.LanguageEngine
import app.ime.SettingsStore
import cn.alsano.ime.keyboard.model.KeyType
import cn.alsano.ime.keyboard.model.KeyboardLayoutLoader
import ime.bar.KeyboardTheme
import ime.bar.resolveTheme

/**
 * Appended after the layout's own labels, so an entry that the layout already has is dropped later
 * by distinct and keeps the layout's position.
 */
val PRESET_PUNCTUATION = listOf(
    "\uff0c", "\u3002", "\u3001", "\uff1f", "\uff01", "\uff1a",
    "\uff1b", "\u201c", "\u201d", "\u2018", "\u2019", "\uff08", "\uff09", "\u300a", "\u300b", "\u3010",
    "\u3011", "\u2014", "\u2026", "\u00b7", ",", ".", "?", "!", ":", ";", "\"", "'", "(", ")", "[", "]", "{",
    "}", "<", ">", "@", "#", "\$", "%", "&", "*", "-", "+", "=", "/", "\\", "|", "_", "~", "^", "\uffe5",
    "\u20ac", "\u00a3", "\u00a2", "\u00b0", "\u00b1", "\u00d7", "\u00f7", "\u221a", "\u03c0", "\u2206",
    "\u00a7", "\u2022", "\u2030", "\u2103", "\u2116", "\u00ab", "\u00bb", "\u201e", "\u2020", "\u2016"
)

/**
 * The state is set before the write, so the bar shows the new list at once even though apply
 * commits the preferences asynchronously.
 */
fun saveSymbols(
    engine: LanguageEngine,
    language: Language,
    original: List<String>,
    symbols: MutableState<List<String>>,
    customSymbols: List<String>
) {
    symbols.value = customSymbols
    val settings = engine.settings
    // 与默认符号相同时不单独保存
    val stored = if (customSymbols == original) emptyList() else customSymbols
    val key = SettingsStore.customSymbolsKey(language)
    // Emptiness is tested after normalization, so whether the key is removed depends on what
    // normalizeCandidates returns, not on the raw list.
    val normalized = SettingsStore.normalizeCandidates(stored)
    val editor = settings.prefs.edit()
    // An empty result removes the key instead of storing an empty string. On the next read
    // loadCustomSymbols comes back empty, and the screen falls back to the layout defaults. Removing
    // every symbol therefore also restores the defaults.
    if (normalized.isEmpty()) {
        editor.remove(key)
    } else {
        // The separator is a control character, and the candidate filter in keyboardScreen rejects
        // control characters, so no symbol taken from the candidates list can contain it.
        editor.putString(key, normalized.joinToString("\u001f"))
    }
    editor.apply()
}

/** 可切换选中状态的符号按键 */
@Composable
fun keyButton(
    label: String,
    selected: Boolean,
    disabled: Boolean,
    fontFamily: FontFamily,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Selected keys pair primary with onPrimary and other keys pair surfaceContainerLow with
    // onSurface, so the text contrast follows the background.
    val containerColor = if (selected) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.surfaceContainerLow
    }
    Box(
        modifier = modifier
            .padding(3.dp)
            .heightIn(min = 48.dp)
            .alpha(if (disabled) 0.4f else 1f)
            .background(containerColor, RoundedCornerShape(8.dp))
            .toggleable(value = selected, enabled = !disabled, role = Role.Checkbox, onValueChange = { onClick() }),
        contentAlignment = Alignment.Center,
    ) {
        val textColor = if (selected) {
            MaterialTheme.colorScheme.onPrimary
        } else {
            MaterialTheme.colorScheme.onSurface
        }
        Text(
            text = label,
            color = textColor,
            style = MaterialTheme.typography.titleMedium.copy(fontFamily = fontFamily),
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Every key in the bar gets the same selected flag and is never disabled, so a whole bar reads as
 * either chosen or offered.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun symbolBar(
    theme: KeyboardTheme,
    symbols: List<String>,
    fontFamily: FontFamily,
    selected: Boolean,
    onSelect: (String) -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = Color(theme.background),
    ) {
        FlowRow(modifier = Modifier.padding(Dimens.sectionSpacing)) {
            symbols.forEach { symbol ->
                keyButton(symbol, selected, false, fontFamily, Modifier) { onSelect(symbol) }
            }
        }
    }
}

/** 按语言编辑符号栏 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun keyboardScreen(graph: LanguageEngine) {
    val context = LocalContext.current
    val settings = graph.settings
    val settingsFlow = remember(settings) { settings.settingsFlow() }
    val snapshot by settingsFlow.collectAsState(settings.snapshot())
    val theme = resolveTheme(context, snapshot.theme, snapshot.skin)
    val layoutLoader = remember { KeyboardLayoutLoader(context) }
    // The language survives configuration changes and starts from the current language in the
    // settings snapshot at first composition.
    val languageState = rememberSaveable { mutableStateOf(graph.settings.snapshot().currentLanguage) }
    val languages = snapshot.enabledLanguages
    // If the saved language is no longer enabled, the first enabled language is shown instead,
    // while languageState itself stays unchanged.
    val selectedLanguage = if (languageState.value in languages) languageState.value else languages.first()
    // The layout is reloaded only when the effective language changes.
    val layout = remember(selectedLanguage) { layoutLoader.loadKeyboard(selectedLanguage.code) }
    val fontFamily = fontFamilyFor(context, selectedLanguage) ?: FontFamily.Default
    // 符号层第一行的字符键作为默认符号
    val defaultSymbols = remember(layout) {
        // Only CHAR keys of the first row count, and a layout without a symbols layer or without
        // rows gives an empty default list.
        layout.layers["symbols"]?.rows?.firstOrNull()?.keys
            ?.filter { it.type == KeyType.CHAR }
            ?.map { it.getDisplayLabel() }
            ?: emptyList()
    }
    val candidates = remember(layout) {
        // Layers are matched by key, so any layer named other than base or shift, symbols
        // included, adds its CHAR labels.
        layout.layers.filterKeys { it != "base" && it != "shift" }.values
            .flatMap { it.rows }
            .flatMap { it.keys }
            .filter { it.type == KeyType.CHAR }
            .map { it.getDisplayLabel() }
            .plus(PRESET_PUNCTUATION)
            .filter { symbol ->
                symbol.isNotEmpty() &&
                    symbol.none { it.isDigit() } &&
                    symbol.none { it.isLetter() } &&
                    // 排除空白、未分配、组合记号以及控制和格式字符
                    symbol.none { char ->
                        char.isWhitespace() || Character.getType(char).let { type ->
                            type == Character.UNASSIGNED.toInt() ||
                                type == Character.NON_SPACING_MARK.toInt() ||
                                type == Character.SPACE_SEPARATOR.toInt() ||
                                type == Character.CONTROL.toInt() ||
                                type == Character.FORMAT.toInt()
                        }
                    }
            }
            .distinct()
    }
    // Keyed only on the language, so the stored list is reread when the language changes. An empty
    // stored list falls back to the defaults of the layout loaded at that moment.
    val customSymbols = remember(selectedLanguage) {
        mutableStateOf(settings.loadCustomSymbols(selectedLanguage).ifEmpty { defaultSymbols })
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(Dimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
    ) {
        item {
            FlowRow {
                languages.forEach { option ->
                    keyButton(option.code, option == selectedLanguage, false, fontFamily, Modifier) {
                        // Setting the state recomputes selectedLanguage, which in turn reloads the
                        // layout, the default list and the custom list.
                        languageState.value = option
                    }
                }
            }
        }
        item {
            // A tap removes the symbol, while more than 4 are chosen.
            symbolBar(theme, customSymbols.value, fontFamily, true) { symbol ->
                FilterListAction(true, symbol, customSymbols, graph, selectedLanguage, defaultSymbols).invoke()
            }
        }
        item {
            // A tap adds the symbol at the end, while fewer than 12 are chosen. Removing a default
            // symbol and adding it back changes the order, so the list no longer equals the
            // defaults and is stored as custom.
            symbolBar(theme, candidates.filterNot { it in customSymbols.value }, fontFamily, false) { symbol ->
                FilterListAction(false, symbol, customSymbols, graph, selectedLanguage, defaultSymbols).invoke()
            }
        }
    }
}
