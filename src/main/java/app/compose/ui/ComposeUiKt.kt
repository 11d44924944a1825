@file:JvmName("ComposeUiKt")

package app.compose.ui

import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.compose.Dimens
import app.compose.choiceRows
import app.compose.titledSection
import app.compose.toggleSetting
import app.galretix.GalreTixStore
import app.ime.Language
import app.ime.LanguageEngine
import app.ime.OneHandMode
import app.ui.AppText
import app.ui3.MenuKeyListener
import app.ui3.LoadLanguageCoroutine
import app.ui3.LoadResultCoroutine
import app.ui3.PackRow
import app.ui3.CoroutineLaunchAction
import app.ui3.StatusLabelContent
import cn.alsano.ime.R
import ime.bar.KeyboardTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The word packs page (ActionKind.WORDPACKS). */
@Composable
fun ContentScreen(graph: LanguageEngine) {
    DictionarySection(graph)
}

fun areAnimatorsEnabled(context: Context): Boolean {
    // ValueAnimator.areAnimatorsEnabled() needs API 26. Older releases read the global animator
    // duration scale, where 0 disables animators and a missing value counts as 1. A failed read
    // counts as enabled.
    return if (Build.VERSION.SDK_INT >= 26) {
        ValueAnimator.areAnimatorsEnabled()
    } else {
        runCatching {
            Settings.Global.getFloat(context.contentResolver, "animator_duration_scale", 1.0f) > 0.0f
        }.getOrDefault(true)
    }
}

/**
 * The word packs of one of the keyboard's languages: its hotwords, then the packs of the server's
 * list and those installed here, each downloaded, switched on or off in the engine, or removed.
 */
@Composable
fun DictionarySection(graph: LanguageEngine) {
    val settingsFlow = remember(graph) { graph.settings.settingsFlow() }
    val settings by settingsFlow.collectAsState(graph.settings.snapshot())
    val coroutineScope = rememberCoroutineScope()
    val syncMessage = stringResource(2131427578)
    val downloadMessage = stringResource(R.string.wordpack_download_failed)
    val enabledLanguages = settings.enabledLanguages
    val selectedState = rememberSaveable(graph) { mutableStateOf(graph.settings.getCurrentLanguage()) }
    // When the remembered language is not among the enabled ones, the choice falls to the first
    // enabled one, and to ZH when there is none. selectedState itself is not rewritten.
    val selected = if (selectedState.value in enabledLanguages) selectedState.value else enabledLanguages.firstOrNull() ?: Language.ZH
    val languageCode = selected.code
    val manager = graph.galreTixRepository
    val catalog by manager.packLists.collectAsState()
    val revision by manager.installCount.collectAsState()
    val available = catalog[languageCode]
    val store = manager.store
    // The installed list and the hotwords summary are re-read from the store only when the
    // repository's revision or the language code changes.
    val installed = remember(revision, languageCode) { store.listPacks(languageCode) }
    val summary = remember(revision, languageCode) { store.loadHotState(languageCode) }
    // Keyed on revision and the available list: listed packs whose installed copy is older or has
    // another checksum. Equal versions still count when the checksums differ.
    val outdatedSet = remember(revision, available) {
        val byId = store.listPacks(languageCode).associateBy { it.id }
        available.orEmpty().filter { remote ->
            val local = byId[remote.id]
            local != null && (local.version < remote.version || local.sha256 != remote.sha256)
        }.map { it.id }.toSet()
    }
    // Installed ids that the server's list no longer holds; none while no list was fetched.
    val orphanedSet = remember(revision, available) {
        val remoteIds = available?.map { it.id }?.toSet() ?: return@remember emptySet()
        store.listPacks(languageCode).map { it.id }.filter { it !in remoteIds }.toSet()
    }
    // The loading, message and three target states start as false or null and live as long as
    // this page. None of them is keyed on the language.
    val loadingState = remember { mutableStateOf(false) }
    val messageState = remember { mutableStateOf<String?>(null) }
    val downloadTargetState = remember { mutableStateOf<String?>(null) }
    val toggleTargetState = remember { mutableStateOf<String?>(null) }
    val removalTargetState = remember { mutableStateOf<GalreTixStore.Installed?>(null) }
    val offlineMode = settings.offlineMode
    // Online, the list of a language is fetched when it is first shown, and its hotwords are
    // brought up to date (or taken out of the engine while they are switched off).
    LaunchedEffect(languageCode, offlineMode) {
        launchDictionaryDownload(offlineMode || available != null, coroutineScope, graph, languageCode, syncMessage, loadingState, messageState)
        if (!offlineMode) manager.refreshLanguage(languageCode)
    }
    // Listed packs in the server's order, then those installed here that the list lacks.
    val rows = remember(available, installed) {
        val local = installed.associateBy { it.id }
        val listed = available.orEmpty().map { PackRow(it.id, it.name, it.category, it.entryCount, it, local[it.id]) }
        listed + installed.filter { pack -> listed.none { it.id == pack.id } }
            .map { PackRow(it.id, it.name, it.category, it.entryCount, null, it) }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(Dimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
    ) {
        if (offlineMode) {
            item {
                AppText(
                    stringResource(R.string.wordpack_offline),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        // The language selector only appears when there is more than one language.
        if (enabledLanguages.size > 1) {
            item {
                val choices = enabledLanguages.map { it to stringResource(it.labelRes()) }
                choiceRows(choices, selected, 4) { selectedState.value = it }
            }
        }
        item {
            titledSection(stringResource(R.string.hotwords_title)) {
                toggleSetting(
                    title = stringResource(R.string.hotwords_switch),
                    checked = settings.hotwordsEnabled,
                    subtitle = if (summary == null) stringResource(R.string.hotwords_none)
                    else stringResource(R.string.hotwords_summary, summary.entryCount),
                    onChange = { enabled ->
                        graph.settings.hotwordsEnabled = enabled
                        // Switched on, the hotwords are fetched and imported; off, they leave the
                        // engine.
                        coroutineScope.launch { manager.refreshLanguage(languageCode) }
                    },
                )
            }
        }
        item {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                AppText(
                    stringResource(R.string.wordpack_list_title),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleSmall,
                )
                if (loadingState.value) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                TextButton(
                    onClick = {
                        MenuKeyListener(offlineMode, coroutineScope, graph, languageCode, syncMessage, loadingState, messageState, 0).invoke()
                    },
                    enabled = !offlineMode && !loadingState.value,
                ) { Text(stringResource(R.string.wordpack_refresh)) }
            }
            messageState.value?.let { AppText(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            if (rows.isEmpty() && !loadingState.value) {
                AppText(
                    stringResource(R.string.wordpack_empty),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        items(rows, key = { it.id }) { row ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
            ) {
                DictionaryRow(
                    row,
                    busy = downloadTargetState.value == row.id || toggleTargetState.value == row.id,
                    outdated = row.id in outdatedSet,
                    orphaned = row.id in orphanedSet,
                    // A row without a listing has nothing to download (CoroutineLaunchAction kind 1).
                    onDownload = {
                        CoroutineLaunchAction(row, coroutineScope, graph, languageCode, downloadMessage, downloadTargetState, messageState).invoke()
                    },
                    onToggle = { enabled ->
                        coroutineScope.launch {
                            toggleTargetState.value = row.id
                            try {
                                manager.setPackEnabled(languageCode, row.id, enabled)
                            } finally {
                                toggleTargetState.value = null
                            }
                        }
                    },
                    onRemove = { removalTargetState.value = row.local },
                )
            }
        }
    }
    // A non-null removal target opens the confirmation; confirming acts on the pack named in it.
    val pendingRemoval = removalTargetState.value
    if (pendingRemoval != null) {
        AlertDialog(
            onDismissRequest = { removalTargetState.value = null },
            title = { AppText(stringResource(2131428292)) },
            text = { AppText(stringResource(2131428291, pendingRemoval.name)) },
            confirmButton = {
                TextButton(onClick = {
                    coroutineScope.launch(block = LoadLanguageCoroutine(graph, languageCode, pendingRemoval))
                    removalTargetState.value = null
                }) { Text(stringResource(2131428290)) }
            },
            dismissButton = {
                TextButton(onClick = { removalTargetState.value = null }) { Text(stringResource(2131427527)) }
            },
        )
    }
}

/**
 * One word pack: its name with its status, its description and size, and its actions: download
 * while not installed; once installed, its switch, update when outdated and remove.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DictionaryRow(
    state: PackRow,
    busy: Boolean,
    outdated: Boolean,
    orphaned: Boolean,
    onDownload: () -> Unit,
    onToggle: (Boolean) -> Unit,
    onRemove: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing),
    ) {
        Row(Modifier.fillMaxWidth().heightIn(min = Dimens.itemMinHeight), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.titleGap),
                    verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing),
                    content = { StatusLabelContent(state, orphaned, outdated)(this) },
                )
                // The description and the " · " separator are added only when the description is
                // not blank. The entry count always follows.
                val description = state.meta?.description ?: state.local?.description.orEmpty()
                val count = stringResource(2131428280, state.entryCount)
                AppText(
                    if (description.isBlank()) count else "$description \u00b7 $count",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Spacer(Modifier.width(Dimens.titleGap))
            val installedEntry = state.local
            if (installedEntry == null) {
                // Download is enabled only when not busy and the pack is listed.
                ActionButton(stringResource(2131428278), onDownload, tonal = true, enabled = !busy && state.meta != null, busy = busy)
            } else {
                val name = state.name
                Switch(
                    checked = installedEntry.enabled,
                    onCheckedChange = onToggle,
                    modifier = Modifier.semantics { contentDescription = name },
                    enabled = !busy,
                )
            }
        }
        if (state.local != null) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.titleGap, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The update button shows only for an outdated entry that is not also orphaned. It
                // reuses onDownload and is disabled while busy.
                if (outdated && !orphaned) {
                    ActionButton(stringResource(2131428295), onDownload, tonal = true, enabled = !busy, busy = busy)
                }
                // The remove button is never disabled and never shows busy.
                ActionButton(stringResource(2131428290), onRemove, tonal = false, enabled = true, busy = false)
            }
        }
    }
}

@Composable
private fun ActionButton(label: String, onClick: () -> Unit, tonal: Boolean, enabled: Boolean, busy: Boolean) {
    val content: @Composable () -> Unit = {
        if (busy) {
            CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(Dimens.titleGap))
        }
        Text(label)
    }
    if (tonal) {
        FilledTonalButton(onClick = onClick, enabled = enabled) { content() }
    } else {
        TextButton(onClick = onClick, enabled = enabled) { content() }
    }
}

/** Fetches the word pack list of [languageCode] in [scope], unless [skip]. */
fun launchDictionaryDownload(
    skip: Boolean,
    scope: CoroutineScope,
    graph: LanguageEngine,
    languageCode: String,
    message: String,
    loadingState: MutableState<Boolean>,
    messageState: MutableState<String?>,
) {
    // When skip is true, nothing is launched. Otherwise the task is started in scope and given
    // loadingState and messageState.
    if (!skip) {
        scope.launch { LoadResultCoroutine(graph, languageCode, message, loadingState, messageState) }
    }
}

/**
 * A sample of what a setting does to typed text: [text] as the keyboard writes it, after
 * [original] (what was typed) when the setting changes it; [text] in [fontFamily] when one is given.
 */
@Composable
fun previewText(text: String, modifier: Modifier = Modifier, original: String? = null, fontFamily: androidx.compose.ui.text.font.FontFamily? = null, softWrap: Boolean = true) {
    androidx.compose.material3.Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.surfaceContainerHighest,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (original != null) {
                AppText(original, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                AppText("→", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
            Text(text, style = MaterialTheme.typography.bodyMedium.copy(fontFamily = fontFamily ?: app.compose.typographyLocal.current), softWrap = softWrap)
        }
    }
}

/**
 * A small picture of the keyboard in [theme]'s colors, [height] dp tall: three rows of letter keys
 * and the bottom row, with a number row on top when [numberRow] is set, an emoji key beside the
 * space bar when [emojiKey] is set, and narrowed to one side for a one-handed [oneHandMode].
 */
@Composable
fun keyboardPreview(
    theme: KeyboardTheme,
    modifier: Modifier = Modifier,
    height: Float,
    numberRow: Boolean = false,
    oneHandMode: OneHandMode? = null,
    emojiKey: Boolean = false,
) {
    androidx.compose.foundation.Canvas(modifier.fillMaxWidth().height(height.dp)) {
        drawRect(Color(theme.background))
        val keyRows = if (numberRow) 5 else 4
        val gap = size.height * 0.03f
        // A one-handed keyboard takes 3/4 of the width on its side.
        val keysWidth = if (oneHandMode == null || oneHandMode == OneHandMode.OFF) size.width else size.width * 0.75f
        val left = if (oneHandMode == OneHandMode.RIGHT) size.width - keysWidth else 0f
        val rowHeight = (size.height - gap) / keyRows
        val radius = CornerRadius(gap, gap)
        for (row in 0 until keyRows) {
            val top = row * rowHeight + gap
            val bottomRow = row == keyRows - 1
            // The bottom row: a function key, the emoji key when shown, the space bar, a function key.
            val widths = if (bottomRow) {
                if (emojiKey) listOf(1.5f, 1f, 5f, 1.5f) else listOf(1.5f, 6f, 1.5f)
            } else {
                List(10) { 1f }
            }
            val unit = (keysWidth - gap) / widths.sum()
            var x = left + gap
            widths.forEachIndexed { index, weight ->
                val function = bottomRow && (index == 0 || index == widths.lastIndex || (emojiKey && index == 1))
                drawRoundRect(
                    color = Color(if (function) theme.keyFillFunction else theme.keyFill),
                    topLeft = Offset(x, top),
                    size = Size(unit * weight - gap, rowHeight - gap),
                    cornerRadius = radius,
                )
                x += unit * weight
            }
        }
    }
}
