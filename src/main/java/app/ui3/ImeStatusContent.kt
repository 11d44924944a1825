/*
 * Builds three pieces of the home page: the cloud sync status row, the keyboard status row and the
 * typing test sheet. The two rows derive their subtitle from the state passed in and draw it as a
 * single settingItem. The sheet writes every edit back into the caller's text state and hides the
 * keyboard before calling onDismiss.
 */
package app.ui3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import app.compose.ComposingStateCompanion
import app.compose.Dimens
import app.compose.settingItem
import app.icons.placeholderIcon
import app.ime.ImeSettingsSnapshot
import app.ime.Language
import app.ime.MongolianEncodingMode
import app.status.ImeStatus
import app.sync.SyncGates
import app.theme.RenderMode
import app.ui.AppText
import cn.alsano.ime.R

/** The cloud sync's state on the home page's status card: signed out, offline, or what it syncs. */
@Composable
fun StatusContent(state: SyncGates) {
    // Labels of the enabled sync kinds in the fixed order phrases, lexicon, clipboard; takeIf
    // gives null for a disabled kind and listOfNotNull drops it, so with only phrases and
    // clipboard on the subtitle joins those two labels with " · ".
    val synced = listOfNotNull(
        R.string.sync_phrases_toggle.takeIf { state.phrases },
        R.string.sync_lexicon_toggle.takeIf { state.lexicon },
        R.string.sync_clipboard_toggle.takeIf { state.clip },
    ).map { stringResource(it) }
    settingItem(
        title = stringResource(2131428144),
        icon = placeholderIcon("Sync"),
        subtitle = when {
            // The first true branch wins: signed out hides the offline state and the toggles, and
            // offline hides the toggles.
            !state.loggedIn -> stringResource(R.string.sync_sign_in_needed)
            state.offline -> stringResource(R.string.offline_mode)
            // All three kinds off leaves nothing to list, so a fixed off text is shown instead of
            // an empty subtitle.
            synced.isEmpty() -> stringResource(R.string.sync_status_off)
            else -> synced.joinToString(" · ")
        },
    )
}

/**
 * The home page's keyboard status row: the keyboard's language (with the encoding it types
 * traditional Mongolian in), whether the system has it enabled and selected, and the language the
 * globe key moves to next.
 */
@Composable
fun ImeStatusSummary(status: ImeStatus, settings: ImeSettingsSnapshot) {
    // Used as a value with no else branch, so the four branches must cover every encoding mode.
    val encoding = when (settings.mongolianEncodingMode) {
        MongolianEncodingMode.UNICODE -> R.string.mongolian_encoding_unicode
        MongolianEncodingMode.GB2010 -> R.string.mongolian_encoding_gb2010
        MongolianEncodingMode.ANDROID -> R.string.mongolian_encoding_android
        MongolianEncodingMode.MENKSOFT -> R.string.mongolian_encoding_menksoft
    }
    // Selection is checked first, so a selected keyboard shows the select-done text whatever
    // enabled says; only an unselected one falls through to enabled, then to the disabled title.
    val state = when {
        status.selected -> R.string.setup_select_done
        status.enabled -> R.string.setup_enable_done
        else -> R.string.activation_disabled_title
    }
    // The encoding is appended only for MVF, so an MVF keyboard in GB2010 reads as its label, " ·
    // " and the GB2010 label; with a null secondary the subtitle has only the state text.
    settingItem(
        title = stringResource(status.primary.labelRes()) + if (status.primary == Language.MVF) " · " + stringResource(encoding) else "",
        icon = placeholderIcon("Keyboard"),
        subtitle = listOfNotNull(
            stringResource(state),
            status.secondary?.let { stringResource(R.string.ime_status_next, stringResource(it.labelRes())) },
        ).joinToString(" · "),
    )
}

/**
 * The typing test sheet: its title, the field the keyboard types into, drawn as [renderMode] says,
 * and a button that hides the keyboard and closes the sheet.
 */
@Composable
fun TypingTestContent(
    text: MutableState<TextFieldValue>,
    renderMode: RenderMode,
    language: Language,
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
    onDismiss: () -> Unit,
    settings: ImeSettingsSnapshot,
) {
    Column(
        Modifier.fillMaxWidth().padding(Dimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing),
    ) {
        AppText(stringResource(2131427891), style = MaterialTheme.typography.titleMedium)
        // Every change replaces the whole TextFieldValue in the caller's state, selection
        // included; the focus requester lets the caller move focus into the field.
        ComposingStateCompanion.ComposingTextField(
            text.value,
            { text.value = it },
            renderMode,
            language,
            stringResource(R.string.typing_test_hint),
            Modifier.focusRequester(focusRequester),
        )
        // The keyboard is hidden before onDismiss runs; with a null controller only onDismiss
        // runs.
        TextButton(
            onClick = {
                keyboardController?.hide()
                onDismiss()
            },
            modifier = Modifier.align(Alignment.End),
        ) {
            Text(stringResource(R.string.typing_test_done))
        }
    }
}
