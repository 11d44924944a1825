/*
 * Lists the user's phrases and edits them through a single dialog. The list is rebuilt on each
 * recomposition from the core's snapshot flow and ordered by UserPhraseStore.sortPhrases, so a
 * pin, edit or delete that changes the snapshot redraws it. Three states drive the dialog: editing
 * holds the phrase being changed (null for a new one), prefill holds starting text for a new one,
 * and dialogVisible shows it; every entry point sets all three. Saving goes to PhraseEditHandler,
 * which holds editing and dialogVisible; reordering goes to PhraseReorderAction, which gets the
 * sorted list.
 */
package app.ui3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.compose.Dimens
import app.ime.LanguageEngine
import app.phrase.PhraseLaunchState
import app.ui.AppText
import cn.alsano.ime.R
import cn.alsano.ime.core.UserPhrase
import cn.alsano.ime.core.UserPhraseStore

/**
 * The phrases page: the phrases as the keyboard shows them, each with pin, move, edit and delete,
 * and an editor for a new or changed phrase. Text that the keyboard hands over
 * ([PhraseLaunchState]) opens the editor prefilled, or on the phrase it names.
 */
@Composable
fun UserPhrasePage(graph: LanguageEngine) {
    val context = LocalContext.current
    val stored by graph.imeCore.snapshot.collectAsState()
    // Row indices below refer to this sorted list, not to the stored order.
    val phrases = UserPhraseStore.sortPhrases(stored, graph.settings.phraseRecentFirst)
    val editing = remember { mutableStateOf<UserPhrase?>(null) }
    val dialogVisible = remember { mutableStateOf(false) }
    val prefill = remember { mutableStateOf("") }
    // Runs once each time the page enters composition. The pending values are read and then
    // cleared, so a hand-over opens the editor only once, even if the page is shown again later.
    LaunchedEffect(Unit) {
        val id = PhraseLaunchState.pendingPhraseId
        val text = PhraseLaunchState.pendingPhrasePrefill
        PhraseLaunchState.pendingPhraseId = null
        PhraseLaunchState.pendingPhrasePrefill = null
        // An id that finds no phrase gives null. The editor then opens only if prefill text came
        // along, and it treats the text as a new phrase.
        val target = id?.let { graph.imeCore.findPhrase(it) }
        if (target != null || text != null) {
            editing.value = target
            // With an existing target the prefill is stored but not used, because the dialog
            // starts from the phrase's own text.
            prefill.value = text.orEmpty()
            dialogVisible.value = true
        }
    }
    // Resolved here because stringResource can only be called during composition; the handler gets
    // the plain text.
    val failure = stringResource(R.string.phrase_save_failed)
    val save = PhraseEditHandler(graph, context, failure, editing, dialogVisible)
    // Built from this pass's sorted list, so the indices it receives match the rows on screen.
    val move = PhraseReorderAction(graph, phrases)
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing),
    ) {
        // Clears editing and prefill so the dialog opens empty, as a new phrase.
        Button(onClick = { editing.value = null; prefill.value = ""; dialogVisible.value = true }) {
            Text(stringResource(R.string.phrase_add))
        }
        if (phrases.isEmpty()) AppText(stringResource(R.string.phrase_empty), color = MaterialTheme.colorScheme.onSurfaceVariant)
        phrases.forEachIndexed { index, phrase ->
            Column(Modifier.fillMaxWidth()) {
                AppText(phrase.text, style = MaterialTheme.typography.bodyLarge)
                // The shortcut line is drawn only when a shortcut is set.
                if (phrase.shortcut.isNotEmpty()) {
                    AppText(phrase.shortcut, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
                Row {
                    TextButton(onClick = { graph.imeCore.setPinned(phrase.id, !phrase.pinned) }) {
                        Text(stringResource(if (phrase.pinned) R.string.phrase_unpin else R.string.phrase_pin))
                    }
                    // Up is hidden on the first row and down on the last, so move never gets an
                    // index outside 0 until size - 1. With 3 phrases, row 0 shows only down and
                    // row 2 shows only up.
                    if (index > 0) TextButton(onClick = { move(index, index - 1) }) { Text(stringResource(R.string.phrase_move_up)) }
                    if (index < phrases.size - 1) TextButton(onClick = { move(index, index + 1) }) { Text(stringResource(R.string.phrase_move_down)) }
                    // prefill is cleared; the dialog takes its text from the phrase itself.
                    TextButton(onClick = { editing.value = phrase; prefill.value = ""; dialogVisible.value = true }) {
                        Text(stringResource(R.string.phrase_edit))
                    }
                    // Deletes through SettingsCallback with the phrase object itself; no
                    // confirmation is asked on this page.
                    TextButton(onClick = { SettingsCallback(graph, 6)(phrase) }) { Text(stringResource(R.string.phrase_delete)) }
                }
            }
        }
    }
    if (dialogVisible.value) {
        val target = editing.value
        // These states exist only while the dialog is composed, so each opening starts from the
        // target's text, or from prefill for a new phrase. Keying on target also resets them if
        // editing changes while the dialog is open.
        val text = remember(target) { mutableStateOf(target?.text ?: prefill.value) }
        val shortcut = remember(target) { mutableStateOf(target?.shortcut.orEmpty()) }
        // Dismissing or cancelling only hides the dialog; editing keeps its value until the next
        // opening sets it.
        AlertDialog(
            onDismissRequest = { dialogVisible.value = false },
            title = { Text(stringResource(if (target == null) R.string.phrase_add else R.string.phrase_edit)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                    OutlinedTextField(text.value, { text.value = it }, label = { Text(stringResource(R.string.phrase_text_hint)) })
                    OutlinedTextField(shortcut.value, { shortcut.value = it }, label = { Text(stringResource(R.string.phrase_shortcut_hint)) }, singleLine = true)
                }
            },
            confirmButton = { TextButton(onClick = { save(text.value, shortcut.value) }) { Text(stringResource(R.string.phrase_save)) } },
            dismissButton = { TextButton(onClick = { dialogVisible.value = false }) { Text(stringResource(R.string.phrase_cancel)) } },
        )
    }
}
