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
import app.components.AppText
import app.components.SettingsCard
import app.components.SettingsTile
import app.ime.AppGraph
import app.ime.FontChoice
import app.ime.ImeSettingsSnapshot
import app.ime.Language
import app.ime.ui.ActionKind
import app.status.ImeStatus
import app.theme.CardTone
import app.theme.RenderMode
import app.theme.Spacing

/**
 * The settings entries shown on the main settings screen, grouped by category.
 */
val navigationCategories: List<SettingsGroup> = listOf(
    SettingsGroup(
        2131427637,
        listOf(
            SettingItem(C1.x_2.B(), 2131427598, ActionKind.SMART_INPUT, 2131427597),
            SettingItem(a.a_2.B(), 2131427583, ActionKind.ASSIST_INPUT, 2131427582),
            SettingItem(R1.f_2.u(), 2131427596, ActionKind.PHRASES, 2131427595),
            SettingItem(a.a_2.y(), 2131427607, ActionKind.VOICE, 2131427606),
            SettingItem(B1.I_2.s0(), 2131427585, ActionKind.CLIPBOARD, 2131427584)
        )
    ),
    SettingsGroup(
        2131427638,
        listOf(
            SettingItem(z3.l_2.C(), 2131427669, ActionKind.KEYBOARDS, 2131427589),
            SettingItem(Icons.Outlined.AspectRatio, 2131427592, ActionKind.LAYOUT_DISPLAY, 2131427591),
            SettingItem(Icons.Outlined.TouchApp, 2131427588, ActionKind.KEY_EFFECTS, 2131427587),
            SettingItem(Icons.Outlined.Palette, 2131427581, ActionKind.APPEARANCE, 2131427580),
            SettingItem(Icons.Outlined.Tune, 2131427601, ActionKind.TOOLBAR, 2131427600)
        )
    ),
    SettingsGroup(
        2131427640,
        listOf(
            SettingItem(Icons.Outlined.GTranslate, 2131427603, ActionKind.TRANSLATE, 2131427602),
            SettingItem(Icons.Outlined.CloudDownload, 2131427609, ActionKind.WORDPACKS, 2131427608),
            SettingItem(Icons.Outlined.Devices, 2131428144, ActionKind.SYNC, 2131427599),
            SettingItem(K1.f_2.M(), 2131427787, ActionKind.MONGOL_SHARE, 2131427593),
            SettingItem(C1.x_2.C(), 2131427605, ActionKind.UI_LANGUAGE, 2131427604)
        )
    )
)

@Composable
private fun StatusCard(graph: AppGraph, onOpen: (ActionKind) -> Unit) {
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

@Composable
private fun ActivationCard(activation: ActivationState, onOpen: (ActionKind) -> Unit) {
    val context = LocalContext.current
    // The same handler is passed to the tile and its content, so both launch the activation the
    // same way.
    val onClick = { activation.launch(context, onOpen) }
    SettingsTile(
        modifier = Modifier.clickable(role = Role.Button, onClick = onClick),
        tone = CardTone.PRIMARY
    ) {
        ActivationContent(onClick)
    }
}

@Composable
private fun SettingsHeader() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.headerPadding),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppText(
            text = stringResource(2131427452),
            style = MaterialTheme.typography.headlineLarge,
            textAlign = TextAlign.Center,
            maxWidth = 220
        )
        Spacer(Modifier.height(Spacing.titleGap))
        AppText(
            text = stringResource(2131427641),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            maxWidth = 180
        )
        Spacer(Modifier.height(Spacing.headerPadding))
        // An empty Surface serves as a short rounded accent bar under the header text.
        Surface(
            modifier = Modifier
                .width(32.dp)
                .height(2.dp),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.primary
        ) {}
    }
}

@Composable
fun SettingsScreen(
    graph: AppGraph,
    activation: ActivationState,
    settings: ImeSettingsSnapshot,
    onOpen: (ActionKind) -> Unit
) {
    // Saveable so an open typing test sheet stays open after the activity is recreated.
    var showTypingTest by rememberSaveable { mutableStateOf(false) }
    val status = ImeStatus.create(LocalContext.current, settings.primaryCode, settings.secondaryCode)
    val showStatusCard by graph.preferences.showStatusCard.collectAsState()
    if (showTypingTest) {
        TypingTestSheet(settings, onDismiss = { showTypingTest = false })
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(Spacing.screenPadding),
        verticalArrangement = Arrangement.spacedBy(Spacing.itemSpacing)
    ) {
        item { SettingsHeader() }
        item { ActivationCard(activation, onOpen) }
        // The status card item is only added while the preference is on; collecting it as state
        // updates the list when it changes.
        if (showStatusCard) {
            item { StatusCard(graph, onOpen) }
        }
        item { ImeStatusRow(status, settings, onClick = { showTypingTest = true }) }
        // Each group becomes a single lazy item, so a group's tiles are composed together.
        navigationCategories.forEach { group ->
            item { SettingsGroupSection(group, onOpen) }
        }
    }
}

@Composable
private fun ImeStatusRow(status: ImeStatus, settings: ImeSettingsSnapshot, onClick: () -> Unit) {
    // The label is resolved here because the semantics block is not composable and cannot call
    // stringResource.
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
    // Saved with TextFieldValue.Saver so the typed text and its selection survive configuration
    // changes.
    val text = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue()) }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val language = settings.language
    val font = settings.font
    // Only MVF is rendered vertically, and its renderer depends on the chosen font.
    val renderMode = when {
        language != Language.MVF ->
            if (language.packagedFont != null) RenderMode.PACKAGED_HORIZONTAL else RenderMode.SYSTEM_PLAIN
        font == FontChoice.MENKSOFT -> RenderMode.MENKSOFT_VERTICAL
        font == FontChoice.ANDROID -> RenderMode.SYSTEM_PLAIN
        else -> RenderMode.MONGOL_VERTICAL
    }
    // Set to false after the first focus request so a later change of render mode does not reopen
    // the keyboard.
    var requestFocus by remember { mutableStateOf(true) }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        TypingTestContent(text, renderMode, language, focusRequester, keyboardController, onDismiss, settings)
    }
    // Runs again whenever the render mode changes, but the flag limits focus and keyboard requests
    // to the first run. The flag uses plain remember, so it resets when the sheet leaves
    // composition and a reopened sheet asks again.
    LaunchedEffect(renderMode) {
        if (requestFocus) {
            focusRequester.requestFocus()
            // The keyboard controller can be null; focus is still requested, but the keyboard is
            // not shown explicitly.
            keyboardController?.show()
            requestFocus = false
        }
    }
}
