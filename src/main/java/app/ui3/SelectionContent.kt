/*
 * Renders one of three selection layouts chosen by kind: a per-language list of cloud backup rows
 * (0), a selected-symbol summary with a count, a minimum hint and a reset action (1), or a
 * seven-column grid of toggleable symbol keys (any other value, which the secondary constructor
 * sets to 2). The constructor slots are loosely typed and each branch casts them to what it needs,
 * so one slot means different things per kind, and a mismatched kind and argument set fails with a
 * cast error during composition. itemsState is read by every branch, and the symbol handlers built
 * in kinds 1 and 2 receive it.
 */
package app.ui3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudDone
import androidx.compose.material.icons.outlined.Restore
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import cn.alsano.ime.R
import app.account.CloudBackup
import app.bridge.AppUiHelpers
import app.compose.BackupSpacing
import app.compose.settingItem
import app.ime.Language
import app.ime.LanguageEngine
import ime.bar.KeyboardTheme
import androidx.compose.ui.unit.Dp
import app.keyboard.ui.cloudOffIcon
import app.ui5.ComposeUiUtils

/** Lambda body of the selection content. Dispatches on [kind]. */
class SelectionContent(
    private val itemsState: MutableState<Any?>,
    private val expandedState: Any?,
    private val selectedState: Any?,
    private val pendingState: Any?,
    private val hiddenState: Any?,
    private val queueState: Any?,
    private val kind: Int
) {
    /**
     * Sets kind to 2 and moves the arguments into the primary slots: expandedState is the full
     * symbol list laid out in the grid, selectedState is the font for the keys, itemsState is the
     * current selection, pendingState is the engine, hiddenState is the language and queueState is
     * the list handed to each click action.
     */
    constructor(expandedState: List<*>, selectedState: FontFamily, itemsState: MutableState<Any?>, pendingState: LanguageEngine, hiddenState: Language, queueState: List<*>) : this(itemsState, expandedState, selectedState, pendingState, hiddenState, queueState, 2)

    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                for (language in Language.entries) {
                    // In this branch itemsState holds a map from language code to that language's
                    // backup, and null means there is no backup for the language.
                    val backup = (itemsState.value as Map<*, *>)[language.code] as CloudBackup?
                    val title = stringResource(language.labelRes())
                    // Keeps the first 16 characters of createdAt and swaps 'T' for a space, so an
                    // ISO-style timestamp shows the date, hours and minutes without seconds; the
                    // formatted size is shown next to it.
                    val lastBackup = if (backup == null) null else stringResource(R.string.ime_keyboard_cloud_last, backup.createdAt.take(16).replace('T', ' '), AppUiHelpers.formatFileSize(backup.sizeBytes))
                    // With no backup, the tap-to-refresh hint shows only while expandedState's
                    // boolean is false; when it is true the summary is null.
                    val summary = lastBackup ?: if ((expandedState as MutableState<*>).value as Boolean) null else stringResource(R.string.ime_keyboard_cloud_tap_refresh)
                    val icon = if (backup == null) cloudOffIcon() else Icons.Outlined.CloudDone
                    // The TextFieldState built from the title, language, backup and four shared
                    // states is passed as settingItem's last argument for this row.
                    settingItem(
                        title, Modifier, icon, summary,
                        TextFieldState(
                            title, language, backup,
                            selectedState as MutableState<*>,
                            pendingState as MutableState<*>,
                            hiddenState as MutableState<*>,
                            queueState as MutableState<*>
                        )
                    )
                }
            }
            1 -> {
                val engine = expandedState as LanguageEngine
                val language = selectedState as Language
                val list = pendingState as List<*>
                Column(
                    modifier = Modifier.padding(BackupSpacing.horizontalPadding, BackupSpacing.contentPadding),
                    verticalArrangement = Arrangement.spacedBy(BackupSpacing.itemSpacing),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Removal is allowed only above the minimum of four symbols, so with exactly
                    // four canRemove is false; canRemove is a remember key, so the remover is
                    // rebuilt when the size crosses that bound.
                    val canRemove = (itemsState.value as List<*>).size > 4
                    val value = itemsState.value as List<String>
                    val onRemove = remember(canRemove, itemsState, engine, language, list) { ListItemRemover(canRemove, itemsState, engine, language, list) }
                    SymbolBarPlaceholder(hiddenState as KeyboardTheme, value, queueState as FontFamily, canRemove, onRemove)
                    // Shows the current count against the fixed maximum of 12.
                    val countText = stringResource(R.string.app_symbol_selected_count, (itemsState.value as List<*>).size, 12)
                    ComposeUiUtils.renderText(countText, Modifier, Color.Unspecified, MaterialTheme.typography.labelLarge)
                    // The minimum hint, in the error colour, appears at four or fewer, the same
                    // bound that disables removal.
                    if ((itemsState.value as List<*>).size <= 4) {
                        val hint = stringResource(R.string.app_symbol_minimum_hint)
                        ComposeUiUtils.renderText(hint, Modifier, MaterialTheme.colorScheme.error, MaterialTheme.typography.bodySmall, Dp.Unspecified, 200)
                    }
                }
                val resetTitle = stringResource(R.string.app_symbol_reset_to_default)
                // Calls saveSymbols with list and itemsState; remember keeps the lambda the same
                // across recompositions until one of its keys changes.
                val onReset = remember(itemsState, engine, language, list) { { saveSymbols(engine, language, list as List<String>, itemsState as MutableState<List<String>>, list) } }
                settingItem(resetTitle, Modifier, Icons.Outlined.Restore, null, onReset)
            }
            else -> {
                Column(modifier = Modifier.padding(BackupSpacing.contentPadding)) {
                    // Symbols are laid out seven to a row; a short last row is filled with weighted spacers.
                    for (row in (expandedState as List<String>).chunked(7)) {
                        Row(modifier = Modifier.fillMaxWidth(1.0f), verticalAlignment = Alignment.Top) {
                            for (symbol in row) {
                                val symbols = itemsState.value as List<*>
                                val selected = symbols.contains(symbol)
                                // A selected symbol is locked when only four remain, and an
                                // unselected one is locked once twelve are chosen; for example,
                                // with 12 selected every unselected key is disabled while the
                                // selected keys stay enabled.
                                val disabled = selected && symbols.size <= 4 ||
                                        !selected && symbols.size >= 12
                                val modifier = Modifier.weight(1.0f)
                                val engine = pendingState as LanguageEngine
                                val language = hiddenState as Language
                                val list = queueState as List<*>
                                // selected is a remember key, so the click action is rebuilt when
                                // this symbol's state flips instead of keeping the old flag.
                                val onClick = remember(selected, itemsState, engine, language, list, symbol) { FilterListAction(selected, symbol, itemsState, engine, language, list) }
                                keyButton(symbol, selected, disabled, selectedState as FontFamily, modifier, onClick)
                            }
                            // For example, 17 symbols split into rows of 7, 7 and 3, and the last
                            // row gets 7 - 3 = 4 spacers so its keys keep the width of keys in
                            // full rows.
                            for (index in 0 until 7 - row.size) {
                                Spacer(Modifier.weight(1.0f).fillMaxWidth())
                            }
                        }
                    }
                }
            }
        }
    }
}
