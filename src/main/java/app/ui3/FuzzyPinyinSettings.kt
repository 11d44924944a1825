/*
 * Renders the language-pack settings page and the fuzzy-pinyin rule switches. PinyinSettingsScreen
 * turns the engine's settings flow into Compose state and passes the current snapshot to one
 * languagePackRow per language. Each row watches its own pack state flow from the pack manager and
 * starts installs or removals through the engine. PinyinRuleList maps each rule in pinyinRules to
 * one bit of an integer mask and reports the whole new mask on each toggle, so the caller owns and
 * stores the mask. Installs are launched on the engine's scope, while removals use the
 * composition's scope, whose coroutines are cancelled when the row leaves composition.
 */
package app.ui3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.compose.Dimens
import app.compose.titledSection
import app.compose.toggleSetting
import app.ime.ImeSettingsSnapshot
import app.ime.Language
import app.ime.LanguageEngine
import app.pack.FailedOperation
import app.pack.InstalledAvailability
import app.pack.InvalidAvailability
import app.pack.PackAction
import app.pack.PackException
import app.pack.PackLoading
import app.pack.PackMissing
import app.pack.PackStage
import app.ui.AppText
import cn.alsano.ime.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

object FuzzyPinyinSettings {
    // 模糊规则显示文本列表。
    val pinyinRules = listOf("zh = z", "ch = c", "sh = s", "n = l", "f = h", "r = l", "an = ang", "en = eng", "in = ing", "ian = iang", "uan = uang")

    /**
     * The keyboards page (ActionKind.KEYBOARDS): each language with its pack, installed from the
     * app's bundled packs or removed, and its switch on the keyboard.
     */
    @JvmStatic
    @Composable
    fun PinyinSettingsScreen(graph: LanguageEngine) {
        val settings = graph.settings
        // Starts from settings.snapshot(), so the first frame has values before the flow emits.
        val settingsFlow = remember(settings) { settings.settingsFlow() }
        // collectAsState recomposes the list on each emission, and every row receives the same
        // snapshot, so a change to the current or enabled languages reaches all rows together.
        val settingsState = settingsFlow.collectAsState(settings.snapshot())
        val padding = Dimens.screenPadding
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(padding, padding, padding, padding),
            verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
        ) {
            // Keying by language code keeps each row's remembered pack flow and removal error tied
            // to its language even if the list changes.
            items(Language.all, key = { it.code }) { language -> languagePackRow(graph, language, settingsState.value) }
        }
    }

    // 每条规则占掩码中的一位，开关切换对应位。
    @JvmStatic
    @Composable
    fun PinyinRuleList(mask: Int, onMaskChange: (Int) -> Unit) {
        Column(Modifier.fillMaxWidth()) {
            // Bit positions follow list order, so inserting or reordering rules in pinyinRules
            // changes which stored bit means which rule; with 11 rules only bits 0 to 10 are used.
            pinyinRules.forEachIndexed { index, rule ->
                val bit = 1 shl index
                // Example: with mask 0b101, rule 0 (zh = z) and rule 2 (sh = s) are on and rule 1
                // (ch = c) is off.
                val checked = (mask and bit) != 0
                // Turning rule 1 on gives 0b101 or 0b010 = 0b111, and turning rule 0 off gives
                // 0b101 and not 0b001 = 0b100; the lambda is rebuilt only when the callback, mask
                // or bit changes.
                val onCheckedChange = remember(onMaskChange, mask, bit) {
                    { on: Boolean -> onMaskChange(if (on) mask or bit else mask and bit.inv()) }
                }
                toggleSetting(rule, checked, onChange = onCheckedChange)
            }
        }
    }

    /**
     * One language: the state of its pack, the running install's step and progress or the last
     * error, and its actions. The current keyboard language can be neither removed nor switched
     * off, as the keyboard is using it.
     */
    @Composable
    private fun languagePackRow(graph: LanguageEngine, language: Language, settings: ImeSettingsSnapshot) {
        // remember(language) keeps the same flow across recompositions so collectAsState does not
        // resubscribe; the row recomposes whenever the pack's availability or operation changes.
        val state by remember(language) { graph.packManager.stateFor(language.code) }.collectAsState()
        val scope = rememberCoroutineScope()
        // Removal failures are caught in this row rather than reported through the pack state, so
        // they are kept here; the value is cleared before each new install or removal.
        val removeError = remember(language) { mutableStateOf<String?>(null) }
        val current = language == settings.currentLanguage
        val availability = state.availability
        val operation = state.operation
        titledSection(stringResource(language.labelRes())) {
            Column(
                Modifier.padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing),
            ) {
                // The when has no else branch, so these three cases cover every availability:
                // installed shows the manifest version, invalid shows its message, and missing
                // shows a fixed text.
                AppText(
                    when (availability) {
                        is InstalledAvailability -> stringResource(R.string.pack_installed, availability.manifest.version)
                        is InvalidAvailability -> stringResource(R.string.pack_invalid, availability.message)
                        PackMissing -> stringResource(R.string.pack_missing)
                    },
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The step text and the bar appear only while an operation is loading.
                if (operation is PackLoading) {
                    AppText(
                        stringResource(stageLabel(operation.stage)),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // An unknown progress (-1) shows a running bar.
                    if (operation.progress < 0f) {
                        LinearProgressIndicator(Modifier.fillMaxWidth())
                    } else {
                        // The known progress is passed as a lambda that the indicator reads at
                        // draw time; the indicator takes values from 0 to 1.
                        LinearProgressIndicator({ operation.progress }, Modifier.fillMaxWidth())
                    }
                }
                // A failed pack operation takes precedence over a local removal error, and the
                // wording depends on the failed action: any action other than UPDATE uses the
                // install text.
                val error = (operation as? FailedOperation)?.let {
                    stringResource(if (it.action == PackAction.UPDATE) R.string.pack_update_failed else R.string.pack_install_failed, it.message)
                } ?: removeError.value
                if (error != null) {
                    AppText(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
                // The two conditions exclude each other, so at most one button shows; the Row is
                // skipped when neither applies, for example for the installed current language or
                // while a missing pack is loading.
                val canInstall = availability !is InstalledAvailability && operation !is PackLoading
                val canRemove = availability is InstalledAvailability && !current
                if (canInstall || canRemove) Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing, Alignment.End),
                ) {
                    if (canInstall) {
                        // Installs run on the app's scope, so leaving the page does not stop them;
                        // a failure shows as the pack's failed operation.
                        Button(onClick = {
                            removeError.value = null
                            graph.scope.launch {
                                try {
                                    // Cancellation is rethrown so the launched job still ends as
                                    // cancelled rather than completing normally.
                                    graph.awaitPack(language.code)
                                } catch (e: CancellationException) {
                                    throw e
                                } catch (e: Exception) {
                                }
                            }
                        }) {
                            // Labelled reinstall for an invalid pack and install for a missing
                            // one; both run the same awaitPack call.
                            Text(stringResource(if (availability is InvalidAvailability) R.string.pack_reinstall else R.string.pack_install))
                        }
                    }
                    if (canRemove) {
                        TextButton(onClick = {
                            removeError.value = null
                            scope.launch {
                                try {
                                    // Only PackException is caught and shown under the row; a null
                                    // message leaves removeError null, so no error text appears.
                                    graph.removePack(language.code)
                                } catch (e: PackException) {
                                    removeError.value = e.message
                                }
                            }
                        }) { Text(stringResource(R.string.pack_remove)) }
                    }
                }
            }
            // The current language gets a fixed note instead of the on-keyboard switch, so it
            // cannot be switched off; other languages get the switch only once their pack is
            // installed.
            if (current) {
                AppText(
                    stringResource(R.string.pack_current_language),
                    modifier = Modifier.padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else if (availability is InstalledAvailability) {
                // The switch writes straight to settings; the checked state comes back through
                // settingsFlow and the snapshot passed in, not through local state.
                toggleSetting(
                    title = stringResource(R.string.pack_on_keyboard),
                    checked = language in settings.enabledLanguages,
                    onChange = { graph.settings.setLanguageEnabled(language, it) },
                )
            }
        }
    }

    /**
     * Maps each pack stage to its step text; the when has no else, so every PackStage value has a
     * label here.
     */
    private fun stageLabel(stage: PackStage): Int = when (stage) {
        PackStage.BUNDLED -> R.string.pack_stage_bundled
        PackStage.COPY -> R.string.pack_stage_copy
        PackStage.EXTRACT -> R.string.pack_stage_extract
        PackStage.VERIFY -> R.string.pack_stage_verify
    }
}
