/*
 * Shows a sign-in prompt and stops when no account is logged in; otherwise it shows the sync
 * switches and the device list. Each switch keeps its own state, seeded once from graph.settings
 * and written back on change. The device list, its error line and its loaded flag are three states
 * that ComposeUiUtils.reloadDevices fills by running DeviceListLoader in this page's coroutine
 * scope. The same reload lambda runs once on entry and is registered as the phrase syncer's
 * onDevicesChanged while the page is shown. A revoke gets these same three states.
 */
package app.ui3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.compose.Dimens
import app.compose.toggleSetting
import app.ime.LanguageEngine
import app.sync.SyncDevice
import app.ui.AppText
import app.ui5.ComposeUiUtils
import cn.alsano.ime.R
import kotlinx.coroutines.launch

/**
 * The cloud sync page: what to sync, a sync now, and the account's devices (revoked ones hidden),
 * each other device with its revoke. A device change pushed over the sync channel reloads the list.
 */
@Composable
fun SyncPage(graph: LanguageEngine, onAccount: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The signed-out branch returns before any state below is remembered, so none of it exists
    // until the logged-in branch is composed.
    if (!graph.accountStore.isLoggedIn) {
        Column(Modifier.fillMaxWidth().padding(Dimens.screenPadding), verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
            AppText(stringResource(R.string.sync_sign_in_needed))
            Button(onClick = onAccount) { Text(stringResource(R.string.sync_sign_in)) }
        }
        return
    }
    val error = remember { mutableStateOf<String?>(null) }
    val devices = remember { mutableStateOf<List<SyncDevice>>(emptyList()) }
    val loaded = remember { mutableStateOf(false) }
    // Each switch state is seeded only when first remembered, so a later change to the stored
    // setting made elsewhere does not move the switch while this page stays composed.
    val phrases = remember { mutableStateOf(graph.settings.syncPhrases) }
    val lexicon = remember { mutableStateOf(graph.settings.syncLexicon) }
    val clipboard = remember { mutableStateOf(graph.settings.syncClipboard) }
    // This lambda is not remembered, so each recomposition makes a new one. The two effects below
    // are keyed on Unit and keep the instance from the first composition.
    val reload = { ComposeUiUtils.reloadDevices(scope, error, graph, devices, loaded, context) }
    // loaded starts false, so the loading line shows until the loader changes it.
    LaunchedEffect(Unit) { reload() }
    DisposableEffect(Unit) {
        graph.phraseSyncer.onDevicesChanged = reload
        // Clears the callback only while it is still this page's lambda (identity check). A page
        // that registered its own callback afterwards is then not unhooked when this one leaves.
        onDispose { if (graph.phraseSyncer.onDevicesChanged === reload) graph.phraseSyncer.onDevicesChanged = null }
    }
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing),
    ) {
        // The local state is set first so the switch moves at once; the stored value then goes
        // through SettingsCallback.
        toggleSetting(stringResource(R.string.sync_phrases_toggle), phrases.value) {
            phrases.value = it
            SettingsCallback(graph, 21)(it)
        }
        toggleSetting(stringResource(R.string.sync_lexicon_toggle), lexicon.value) {
            lexicon.value = it
            SettingsCallback(graph, 20)(it)
        }
        toggleSetting(stringResource(R.string.sync_clipboard_toggle), clipboard.value) {
            clipboard.value = it
            // Unlike the two switches above, clipboard sync is written straight to settings
            // without SettingsCallback.
            graph.settings.syncClipboard = it
        }
        // Starts a sync and returns. This button does not reload the device list itself.
        Button(onClick = { graph.phraseSyncer.launchSync() }) { Text(stringResource(R.string.sync_now)) }
        AppText(stringResource(R.string.sync_devices), style = MaterialTheme.typography.titleMedium)
        // A null error shows no line; the loader or a revoke may set it.
        error.value?.let { AppText(it, color = MaterialTheme.colorScheme.error) }
        if (!loaded.value) AppText(stringResource(R.string.sync_devices_loading))
        for (device in devices.value) {
            Row(Modifier.fillMaxWidth()) {
                Column(Modifier.weight(1f)) {
                    // Falls back from name to model to device id, each taken only when the one
                    // before is empty; for example an empty name with model "M2" shows "M2".
                    AppText(device.name.ifEmpty { device.model.ifEmpty { device.deviceId } })
                    // The current device gets the "this device" label and a separator first, then
                    // the platform and the last-seen value as the server gave it, joined by " · ".
                    AppText(
                        (if (device.current) stringResource(R.string.sync_this_device) + " · " else "") + device.platform + " · " + device.lastSeenAt,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The current device gets no revoke button, so the device in use cannot be revoked
                // from this list.
                if (!device.current) {
                    // Runs in the page's scope; RevokeDeviceAction gets the same error, devices
                    // and loaded states as the loader, plus its own coroutine scope as the call
                    // argument.
                    TextButton(onClick = {
                        scope.launch { RevokeDeviceAction(graph, device, context, scope, error, devices, loaded)(this) }
                    }) { Text(stringResource(R.string.sync_revoke)) }
                }
            }
        }
    }
}
