/*
 * Builds the settings home page of the input method app in Jetpack Compose. SettingsPanel lays out
 * one lazy column: a header, the account row, the activation card, an optional status card, the
 * keyboard status row and one section per group in navigationCategories. Taps on the entries, the
 * account row and the status card hand an ActionKind to the caller's onOpen, so navigation stays
 * outside this code. The status row instead sets a saveable flag that shows TypingTestSheet. That
 * bottom sheet picks a render mode from the snapshot's language and encoding mode, and asks for
 * focus and the keyboard once per opening.
 */
@file:JvmName("SettingsScreens")

package app.ui3

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AspectRatio
import androidx.compose.material.icons.outlined.CloudDownload
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.GTranslate
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.TouchApp
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.bridge.AppUiHelpers
import app.components.SettingsCard
import app.components.SettingsTile
import app.compose.Dimens
import app.compose.settingItem
import app.compose.titledSection
import app.icons.placeholderIcon
import app.ime.ImeSettingsSnapshot
import app.ime.Language
import app.ime.LanguageEngine
import app.ime.MongolianEncodingMode
import app.ime.ui.ActionKind
import app.status.ImeStatus
import app.theme.CardTone
import app.theme.RenderMode
import app.theme.Spacing
import app.translate.ui.planLabel
import app.ui.AppText
import ime.bar.FontRegistry
import cn.alsano.ime.R

/**
 * The settings entries shown on the main settings screen, grouped by category.
 */
val navigationCategories: List<SettingsGroup> = listOf(
    SettingsGroup(
        2131427637,
        listOf(
            SettingsGridEntry(placeholderIcon("SmartInput"), 2131427598, ActionKind.SMART_INPUT, 2131427597),
            SettingsGridEntry(placeholderIcon("AssistInput"), 2131427583, ActionKind.ASSIST_INPUT, 2131427582),
            SettingsGridEntry(placeholderIcon("Phrases"), 2131427596, ActionKind.PHRASES, 2131427595),
            SettingsGridEntry(placeholderIcon("Voice"), 2131427607, ActionKind.VOICE, 2131427606),
            SettingsGridEntry(placeholderIcon("Clipboard"), 2131427585, ActionKind.CLIPBOARD, 2131427584)
        )
    ),
    SettingsGroup(
        2131427638,
        listOf(
            SettingsGridEntry(placeholderIcon("Keyboards"), 2131427669, ActionKind.KEYBOARDS, 2131427589),
            SettingsGridEntry(Icons.Outlined.AspectRatio, 2131427592, ActionKind.LAYOUT_DISPLAY, 2131427591),
            SettingsGridEntry(Icons.Outlined.TouchApp, 2131427588, ActionKind.KEY_EFFECTS, 2131427587),
            SettingsGridEntry(Icons.Outlined.Palette, 2131427581, ActionKind.APPEARANCE, 2131427580),
            SettingsGridEntry(Icons.Outlined.Tune, 2131427601, ActionKind.TOOLBAR, 2131427600)
        )
    ),
    SettingsGroup(
        2131427640,
        listOf(
            SettingsGridEntry(Icons.Outlined.GTranslate, 2131427603, ActionKind.TRANSLATE, 2131427602),
            SettingsGridEntry(Icons.Outlined.CloudDownload, 2131427609, ActionKind.WORDPACKS, 2131427608),
            SettingsGridEntry(Icons.Outlined.Devices, 2131428144, ActionKind.SYNC, 2131427599),
            SettingsGridEntry(placeholderIcon("MongolShare"), 2131427787, ActionKind.MONGOL_SHARE, 2131427593),
            SettingsGridEntry(placeholderIcon("UiLanguage"), 2131427605, ActionKind.UI_LANGUAGE, 2131427604)
        )
    ),
    SettingsGroup(
        R.string.group_about,
        listOf(
            SettingsGridEntry(placeholderIcon("About"), 2131427789, ActionKind.ABOUT, R.string.entry_about_summary),
            SettingsGridEntry(placeholderIcon("Version"), 2131427338, ActionKind.VERSION, R.string.entry_version_summary)
        )
    )
)

/**
 * Shows the engine's live status and opens the SYNC page on tap. Collecting the status flow as
 * state recomposes the card on every status change, and badgeCount is fixed at 0.
 */
@Composable
private fun StatusCard(graph: LanguageEngine, onOpen: (ActionKind) -> Unit) {
    val state by graph.status.state.collectAsState()
    SettingsCard(
        highlighted = false,
        onClick = { onOpen(ActionKind.SYNC) },
        badgeCount = 0,
        contentPadding = PaddingValues(horizontal = Spacing.cardHorizontal, vertical = Spacing.cardVertical)
    ) {
        StatusContent(state)
    }
}

/**
 * Builds one click handler and shares it between the clickable tile and the panel inside it. Both
 * paths make the same activation.launch call with the current Context and onOpen.
 */
@Composable
private fun ActivationCard(activation: UiState, onOpen: (ActionKind) -> Unit) {
    val context = LocalContext.current
    val onClick = { activation.launch(context, onOpen) }
    SettingsTile(
        modifier = Modifier.clickable(role = Role.Button, onClick = onClick),
        tone = CardTone.PRIMARY
    ) {
        AppUiHelpers.ActivationPanel(activation, onClick)
    }
}

/** The signed-in account with its plan, or a prompt to sign in; it opens the account page. */
@Composable
private fun AccountRow(graph: LanguageEngine, onOpen: (ActionKind) -> Unit) {
    val account by graph.accountStore.account.collectAsState()
    // Copies the delegated state into a local val so the null checks below can smart-cast, which a
    // delegated property does not allow.
    val current = account
    SettingsTile(modifier = Modifier.clickable(role = Role.Button) { onOpen(ActionKind.ACCOUNT) }) {
        // The title falls back in order: a non-blank nickname, then phoneMasked, then a fixed
        // string. A blank nickname with a non-null phoneMasked shows phoneMasked. A null account
        // shows fixed strings for both the title and the subtitle.
        settingItem(
            title = current?.nickname?.takeIf { it.isNotBlank() } ?: current?.phoneMasked ?: stringResource(2131427631),
            icon = placeholderIcon("Account"),
            subtitle = if (current == null) stringResource(2131427632) else planLabel(current),
        )
    }
}

/**
 * Centers the page title and subtitle, then draws a 32 by 2 dp bar in the primary color under them
 * as a divider.
 */
@Composable
private fun SettingsHeader() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.headerPadding),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppText(
            text = stringResource(2131427452),
            style = MaterialTheme.typography.headlineLarge,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(Dimens.titleGap))
        AppText(
            text = stringResource(2131427641),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(Dimens.headerPadding))
        Surface(
            modifier = Modifier
                .width(32.dp)
                .height(2.dp),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.primary
        ) {}
    }
}

/**
 * The home page: the header, the account, the keyboard's setup state, the sync status card (while
 * its setting is on), the keyboard's status row, which opens the typing test, and the groups of
 * entries, each opening its page through [onOpen].
 */
@Composable
fun SettingsPanel(
    graph: LanguageEngine,
    activation: UiState,
    settings: ImeSettingsSnapshot,
    onOpen: (ActionKind) -> Unit
) {
    // rememberSaveable keeps the sheet open across configuration changes. The status row sets the
    // flag and dismissing the sheet clears it.
    var showTypingTest by rememberSaveable { mutableStateOf(false) }
    // Derived from the snapshot's primary and secondary codes, so the status follows a language
    // change on the next recomposition.
    val status = ImeStatus.create(LocalContext.current, settings.primaryCode, settings.secondaryCode)
    val showStatusCard = settings.showStatusCard
    // The sheet is composed outside the LazyColumn, and its place here does not shift any list
    // item.
    if (showTypingTest) {
        TypingTestSheet(settings, onDismiss = { showTypingTest = false })
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(Dimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing)
    ) {
        item { SettingsHeader() }
        item { AccountRow(graph, onOpen) }
        item { ActivationCard(activation, onOpen) }
        // The status card item is only added while the preference is on; the settings snapshot,
        // collected as state, updates the list when it changes.
        if (showStatusCard) {
            item { StatusCard(graph, onOpen) }
        }
        item { ImeStatusRow(status, settings, onClick = { showTypingTest = true }) }
        // Adds one item per group, in the order of navigationCategories, after the fixed items
        // above.
        navigationCategories.forEach { group ->
            item { SettingsGroupSection(group, onOpen) }
        }
    }
}

/**
 * The label read from resources becomes the tile's content description, so accessibility services
 * announce that label for the whole button.
 */
@Composable
private fun ImeStatusRow(status: ImeStatus, settings: ImeSettingsSnapshot, onClick: () -> Unit) {
    val label = stringResource(2131427891)
    SettingsTile(
        modifier = Modifier
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { contentDescription = label }
    ) {
        ImeStatusSummary(status, settings)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TypingTestSheet(settings: ImeSettingsSnapshot, onDismiss: () -> Unit) {
    // TextFieldValue.Saver lets the typed text and selection survive recreation, while the focus
    // flag below resets.
    val text = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue()) }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val language = settings.currentLanguage
    val font = settings.mongolianEncodingMode
    // Only MVF is rendered vertically, and its renderer depends on the chosen font.
    val renderMode = when {
        // The language is checked first, so the encoding mode only matters for MVF. Other
        // languages use PACKAGED_HORIZONTAL when FontRegistry has an asset for them and
        // SYSTEM_PLAIN otherwise. For MVF, ANDROID mode gives SYSTEM_PLAIN, and any mode other
        // than MENKSOFT or ANDROID gives MONGOL_VERTICAL.
        language != Language.MVF ->
            if (FontRegistry.assetOf(language) != null) RenderMode.PACKAGED_HORIZONTAL else RenderMode.SYSTEM_PLAIN
        font == MongolianEncodingMode.MENKSOFT -> RenderMode.MENKSOFT_VERTICAL
        font == MongolianEncodingMode.ANDROID -> RenderMode.SYSTEM_PLAIN
        else -> RenderMode.MONGOL_VERTICAL
    }
    var requestFocus by remember { mutableStateOf(true) }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // Passes the state object, not its value, so edits made inside the content write back to
        // the saveable state here.
        TypingTestContent(text, renderMode, language, focusRequester, keyboardController, onDismiss, settings)
        // Runs again whenever the render mode changes, but the flag limits focus and keyboard requests
        // to the first run. The flag uses plain remember, so it resets when the sheet leaves
        // composition and a reopened sheet asks again. It runs in the sheet's content, which composes
        // in the sheet's own window after the page, so that the field's focus requester is attached.
        LaunchedEffect(renderMode) {
            if (requestFocus) {
                focusRequester.requestFocus()
                // keyboardController is null when no software keyboard controller is available;
                // focus is still requested in that case.
                keyboardController?.show()
                requestFocus = false
            }
        }
    }
}

/**
 * Renders one group as a titled section with one setting item per entry, in list order. An entry
 * with a null subtitleRes gets a null subtitle, and each tap passes that entry's destination to
 * onOpen.
 */
@Composable
private fun SettingsGroupSection(group: SettingsGroup, onOpen: (ActionKind) -> Unit) {
    titledSection(stringResource(group.titleRes)) {
        for (entry in group.entries) {
            // The cast lets the entry's fields be read as a SettingsGridEntry. An entry of any
            // other type makes this line throw ClassCastException.
            entry as SettingsGridEntry
            settingItem(
                title = stringResource(entry.titleRes),
                icon = entry.icon,
                subtitle = entry.subtitleRes?.let { stringResource(it) },
                onClick = { onOpen(entry.destination) }
            )
        }
    }
}
