/*
 * Shows the cloud backup page, or a sign-in prompt with a button to the account page when no one
 * is signed in. The list of backups lives in remembered state that LoadBackupsTask fills whenever
 * the reload flag flips. Upload, restore and delete all start from buttons in each language's
 * block, and a non-null busy value disables every button on the page. Deleting goes through a
 * confirmation dialog driven by the confirm and deleting states, and its task gets the same flags
 * so it can close the dialog and trigger a reload.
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
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.account.BackupUploadCoroutine
import app.account.CloudBackup
import app.bridge.AppUiHelpers
import app.bridge.showToast
import app.compose.Dimens
import app.compose.toggleSetting
import app.ime.Language
import app.ime.LanguageEngine
import app.ui.AppText
import app.util.toMessage
import cn.alsano.ime.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * The cloud backup page: the auto-backup switch and, per language, its backup in the cloud with
 * upload, restore and delete (after a confirmation).
 */
@Composable
fun BackupPage(graph: LanguageEngine, onAccount: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The early return comes before every remember below, so these states are only created once
    // the page composes signed in.
    if (!graph.accountStore.isLoggedIn) {
        Column(Modifier.fillMaxWidth().padding(Dimens.screenPadding), verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
            AppText(stringResource(R.string.backup_sign_in_needed))
            Button(onClick = onAccount) { Text(stringResource(R.string.sync_sign_in)) }
        }
        return
    }
    // Backups as loaded from the cloud; a language with no entry here shows the no-backup text.
    val backups = remember { mutableStateOf<List<CloudBackup>>(emptyList()) }
    // Code of the language being uploaded, or null when nothing is running; any non-null value
    // disables all buttons on the page.
    val busy = remember { mutableStateOf<String?>(null) }
    // Only its flips matter: toggling it changes the LaunchedEffect key, which restarts the effect
    // and loads the list again.
    val reload = remember { mutableStateOf(false) }
    // confirm shows the delete dialog, and deleting holds the language it is about.
    val confirm = remember { mutableStateOf(false) }
    val deleting = remember { mutableStateOf<Language?>(null) }
    val overwrite = remember { mutableStateOf(false) }
    // A local copy seeded from the stored setting only on first composition, so the switch redraws
    // at once when toggled.
    val auto = remember { mutableStateOf(graph.settings.autoBackup) }
    // Runs on first composition and again on every reload flip; a key change cancels a load that
    // is still running.
    LaunchedEffect(reload.value) { LoadBackupsTask(backups, graph, context)() }
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing),
    ) {
        toggleSetting(stringResource(R.string.backup_auto), auto.value) {
            auto.value = it
            // The stored setting and the scheduled work both follow the switch, in that order.
            graph.settings.autoBackup = it
            AppUiHelpers.scheduleAutoBackup(context, it)
        }
        // One block per language in Language.all, matched to its backup by language code; with
        // duplicate entries the first one wins.
        for (language in Language.all) {
            val backup = backups.value.firstOrNull { it.lang == language.code }
            val idle = busy.value == null
            Column(Modifier.fillMaxWidth()) {
                AppText(stringResource(language.labelRes()), style = MaterialTheme.typography.bodyLarge)
                AppText(
                    if (backup == null) stringResource(R.string.backup_none) else stringResource(R.string.backup_info, backup.createdAt, backup.sizeBytes.toInt()),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Row {
                    TextButton(enabled = idle, onClick = {
                        scope.launch {
                            // busy is set inside the coroutine and cleared before the result is
                            // looked at, so both success and failure end with the buttons enabled
                            // again.
                            busy.value = language.code
                            // runCatching also catches cancellation, which is why the failure
                            // branch rethrows it rather than showing it as an error toast.
                            val result = runCatching { BackupUploadCoroutine(language.code, graph.cloudBackup).upload() }
                            busy.value = null
                            // Flipping reload fetches the list again so the new backup's date and
                            // size appear.
                            result.onSuccess { context.showToast(context.getString(R.string.backup_upload_success)); reload.value = !reload.value }
                                .onFailure {
                                    if (it is CancellationException) throw it
                                    context.showToast(toMessage(context, it))
                                }
                        }
                    }) { Text(stringResource(R.string.backup_upload)) }
                    // Restore and delete appear only for a language that already has a backup.
                    if (backup != null) {
                        TextButton(enabled = idle, onClick = {
                            scope.launch { BackupRestoreTask(language, busy, graph, overwrite, context)() }
                        }) { Text(stringResource(R.string.backup_restore)) }
                        // The click only records the language and opens the dialog; the deletion
                        // itself runs from the dialog's confirm button.
                        TextButton(enabled = idle, onClick = { deleting.value = language; confirm.value = true }) {
                            Text(stringResource(R.string.phrase_delete))
                        }
                    }
                }
            }
        }
    }
    // Read once into a local so the non-null check below holds inside the dialog's lambdas.
    val target = deleting.value
    // Needs both flags; cancelling clears only confirm and leaves deleting set until the next
    // delete click replaces it.
    if (confirm.value && target != null) {
        AlertDialog(
            onDismissRequest = { confirm.value = false },
            text = { Text(stringResource(R.string.phrase_delete) + " · " + stringResource(target.labelRes())) },
            confirmButton = {
                TextButton(onClick = { scope.launch { DeleteBackupTask(target, busy, graph, context, confirm, reload)() } }) {
                    Text(stringResource(R.string.phrase_delete))
                }
            },
            dismissButton = { TextButton(onClick = { confirm.value = false }) { Text(stringResource(R.string.phrase_cancel)) } },
        )
    }
}
