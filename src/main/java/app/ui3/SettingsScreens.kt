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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.bridge.AppUiHelpers
import app.components.SettingsTile
import app.compose.Dimens
import app.compose.settingItem
import app.compose.titledSection
import app.icons.placeholderIcon
import app.ime.ImeSettingsSnapshot
import app.ime.LanguageEngine
import app.ime.ui.ActionKind
import app.theme.CardTone
import app.translate.ui.planLabel
import app.ui.AppText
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
            SettingsGridEntry(placeholderIcon("Outlined.AspectRatio"), 2131427592, ActionKind.LAYOUT_DISPLAY, 2131427591),
            SettingsGridEntry(placeholderIcon("Outlined.TouchApp"), 2131427588, ActionKind.KEY_EFFECTS, 2131427587),
            SettingsGridEntry(placeholderIcon("Outlined.Palette"), 2131427581, ActionKind.APPEARANCE, 2131427580),
            SettingsGridEntry(placeholderIcon("Outlined.Tune"), 2131427601, ActionKind.TOOLBAR, 2131427600)
        )
    ),
    SettingsGroup(
        2131427640,
        listOf(
            SettingsGridEntry(placeholderIcon("Outlined.GTranslate"), 2131427603, ActionKind.TRANSLATE, 2131427602),
            SettingsGridEntry(placeholderIcon("Outlined.CloudDownload"), 2131427609, ActionKind.WORDPACKS, 2131427608),
            SettingsGridEntry(placeholderIcon("Outlined.Devices"), 2131428144, ActionKind.SYNC, 2131427599),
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

@Composable
private fun ActivationCard(activation: UiState, onOpen: (ActionKind) -> Unit) {
    val context = LocalContext.current
    // The same handler is passed to the tile and its content, so both launch the activation the
    // same way.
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
    val current = account
    SettingsTile(modifier = Modifier.clickable(role = Role.Button) { onOpen(ActionKind.ACCOUNT) }) {
        settingItem(
            title = current?.nickname?.takeIf { it.isNotBlank() } ?: current?.phoneMasked ?: stringResource(2131427631),
            icon = placeholderIcon("Account"),
            subtitle = if (current == null) stringResource(2131427632) else planLabel(current),
        )
    }
}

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

/**
 * The home page: the header, the keyboard's setup state and the groups of entries, each opening
 * its page through [onOpen]. The status card and the IME status row with its typing test
 * (src/pending/app/ui3/SettingsScreens.kt) join the list once they compile.
 */
@Composable
fun SettingsPanel(
    graph: LanguageEngine,
    activation: UiState,
    settings: ImeSettingsSnapshot,
    onOpen: (ActionKind) -> Unit
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(Dimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing)
    ) {
        item { SettingsHeader() }
        item { AccountRow(graph, onOpen) }
        item { ActivationCard(activation, onOpen) }
        // Each group becomes a single lazy item, so a group's tiles are composed together.
        navigationCategories.forEach { group ->
            item { SettingsGroupSection(group, onOpen) }
        }
    }
}

@Composable
private fun SettingsGroupSection(group: SettingsGroup, onOpen: (ActionKind) -> Unit) {
    titledSection(stringResource(group.titleRes)) {
        for (entry in group.entries) {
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
