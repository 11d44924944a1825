package app.ui3

// The home page's status card and its IME status row with the typing test. SettingsPanel in
// src/main/java/app/ui3/SettingsScreens.kt adds them to its list once they compile.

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
