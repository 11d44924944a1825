package app.license.ui

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.compose.Dimens
import app.compose.settingItem
import app.compose.titledSection
import app.ime.BackupItem
import app.ime.LanguageEngine
import app.ime.ToolbarItem
import app.ime.findLanguageOption
import app.keyboard.ui.layoutPicker
import app.keyboard.ui.versionName
import app.offline.Activated
import app.offline.ErrorStatus
import app.offline.Expired
import app.offline.Issued
import app.offline.LicenseException
import app.offline.NeedsPurchase
import app.offline.NotIssued
import app.offline.OfflineSdkManager
import app.offline.Ready2
import app.offline.SignedOut
import app.offline.Unsupported
import app.ui.AppText
import app.ui3.PreferenceChangeHandler
import app.ui3.SettingsItemContent
import app.ui3.TranslateContentLambda
import cn.alsano.ime.R
import ime.bar.resolveTheme
import java.nio.charset.StandardCharsets
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.ECGenParameterSpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A state of this device's offline licence as the licence page shows it (the states are in
 * app.offline: SignedOut, Unsupported, NotIssued, Issued, Expired, Activated, Ready, NeedsPurchase,
 * Error). The companion holds the licence page, the device-key helpers of the activation proof,
 * and frames of other pages.
 */
abstract class DeviceLicenseUi {
    companion object {
        private const val SIGNING_ALIAS = "com.ezen.license.device.ecdsa.p256.v1"
        private const val AGREEMENT_ALIAS = "com.ezen.license.device.ecdh.p256.v1"

        /**
         * The layout and display page (ActionKind.LAYOUT_DISPLAY): the current language's layout, key
         * height, number row, emoji key, one-handed mode, transliteration hint, the candidates' text size
         * and, through [onSymbols], the symbol bar page. The previews use the keyboard's current colors.
         */
        @JvmStatic
        @Composable
        fun ModuleCard(graph: LanguageEngine, onSymbols: () -> Unit) {
            val context = LocalContext.current
            val settings = graph.settings
            // Starts from settings.snapshot(), so the first frame has values before the flow emits.
            val settingsFlow = remember(settings) { settings.settingsFlow() }
            val settingsState = settingsFlow.collectAsState(settings.snapshot())
            val theme = resolveTheme(context, settingsState.value.theme, settingsState.value.skin)
            val padding = Dimens.screenPadding
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(padding, padding, padding, padding),
                verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
            ) {
                item {
                    titledSection(stringResource(R.string.layout_section_layouts)) {
                        val value = settingsState.value
                        // The option depends on the current language, the layout mode and the Latin
                        // keyboard flag together.
                        val option = BackupItem.findLanguageOption(value.currentLanguage, value.zhLayoutMode, value.mvfLatinKeyboard)
                        val onSelect = remember(graph, context) {
                            val handler = PreferenceChangeHandler(graph, context, 1)
                            val onSelect: (BackupItem) -> Unit = { handler(it) }
                            onSelect
                        }
                        layoutPicker(option, onSelect)
                    }
                }
                for (index in 0..4) {
                    item { SettingsItemContent(graph, theme, settingsState, index) }
                }
                item {
                    titledSection(stringResource(R.string.layout_section_candidate_scale)) {
                        TranslateContentLambda(graph, theme, settingsState.value.currentLanguage, LocalContext.current, settingsState, 0)()
                    }
                }
                item {
                    titledSection(stringResource(R.string.layout_section_symbols)) {
                        settingItem(
                            title = stringResource(2131428061),
                            subtitle = stringResource(R.string.layout_symbols_summary),
                            onClick = onSymbols,
                        )
                    }
                }
            }
        }

        /**
         * The toolbar page (ActionKind.TOOLBAR): the buttons the candidate bar's toolbar shows, in their
         * order, each movable and removable; the buttons that can be added, up to the toolbar's six; and a
         * button that restores the default set.
         */
        @JvmStatic
        @Composable
        fun DrawerContent(graph: LanguageEngine) {
            val settings = graph.settings
            // Starts from settings.snapshot(), so the first frame has values before the flow emits.
            val settingsFlow = remember(settings) { settings.settingsFlow() }
            val settingsState = settingsFlow.collectAsState(settings.snapshot())
            val items = settingsState.value.toolbarItems
            // The encoding button is placed by the keyboard itself, so it is never offered here.
            val available = ToolbarItem.all.filter { it != ToolbarItem.ENCODING && it !in items }
            val padding = Dimens.screenPadding
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(padding, padding, padding, padding),
                verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
            ) {
                item {
                    titledSection(stringResource(R.string.toolbar_section_shown)) {
                        if (items.isEmpty()) {
                            settingItem(stringResource(R.string.toolbar_empty))
                        }
                        items.forEachIndexed { index, item ->
                            toolbarRow(stringResource(toolbarLabel(item))) {
                                IconButton(onClick = { settings.saveToolbarItems(items.move(index, index - 1)) }, enabled = index > 0) {
                                    Icon(Icons.Filled.KeyboardArrowUp, stringResource(R.string.toolbar_move_up))
                                }
                                IconButton(onClick = { settings.saveToolbarItems(items.move(index, index + 1)) }, enabled = index < items.lastIndex) {
                                    Icon(Icons.Filled.KeyboardArrowDown, stringResource(R.string.toolbar_move_down))
                                }
                                IconButton(onClick = { settings.saveToolbarItems(items - item) }) {
                                    Icon(Icons.Filled.Close, stringResource(R.string.toolbar_remove))
                                }
                            }
                        }
                    }
                }
                item {
                    titledSection(stringResource(R.string.toolbar_section_available)) {
                        // The toolbar holds at most six buttons; a full toolbar takes no more.
                        val full = items.size >= 6
                        if (full) {
                            settingItem(stringResource(R.string.toolbar_full))
                        }
                        for (item in available) {
                            toolbarRow(stringResource(toolbarLabel(item))) {
                                IconButton(onClick = { settings.saveToolbarItems(items + item) }, enabled = !full) {
                                    Icon(Icons.Filled.Add, stringResource(R.string.toolbar_add))
                                }
                            }
                        }
                    }
                }
                item {
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                        // Enabled only while the buttons differ from the default set.
                        TextButton(onClick = { settings.saveToolbarItems(ToolbarItem.defaults) }, enabled = items != ToolbarItem.defaults) {
                            Text(stringResource(2131428176))
                        }
                    }
                }
            }
        }

        /**
         * The version page (ActionKind.VERSION): the app's version; each tap on it goes to [onTap] while
         * there is one. Once [unlocked], the build number shows as well.
         */
        @JvmStatic
        @Composable
        fun AppVersionText(unlocked: Boolean, onTap: (() -> Unit)?) {
            val context = LocalContext.current
            val info = remember(context) { runCatching { context.packageManager.getPackageInfo(context.packageName, 0) }.getOrNull() }
            val padding = Dimens.screenPadding
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(padding, padding, padding, padding),
                verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
            ) {
                item {
                    titledSection(stringResource(2131427452)) {
                        settingItem(
                            title = stringResource(R.string.about_version),
                            subtitle = versionName(context),
                            modifier = if (onTap != null) Modifier.clickable(onClick = onTap) else Modifier,
                        )
                        if (unlocked) {
                            settingItem(title = stringResource(R.string.version_build), subtitle = info?.longVersionCode?.toString().orEmpty())
                        }
                    }
                }
            }
        }

        /**
         * The offline licence page: this device's id, the licence state and the licence server's
         * last answer, with buttons to refresh the status and to activate this device. Opening the
         * page, and each change of account, starts the licence sync.
         */
        @JvmStatic
        @Composable
        fun LicenseCard(graph: LanguageEngine) {
            val context = LocalContext.current
            val manager = remember(context) { OfflineSdkManager.get(context) }
            val account by graph.accountStore.account.collectAsState()
            val state by manager.uiState.collectAsState()
            val info by manager.sessionState.collectAsState()
            val scope = rememberCoroutineScope()
            val busy = remember { mutableStateOf(false) }
            LaunchedEffect(account?.id) { manager.launchSync() }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(Dimens.screenPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
            ) {
                item {
                    titledSection(stringResource(R.string.license_title)) {
                        settingItem(
                            title = stringResource(R.string.license_device_id),
                            subtitle = info.deviceId ?: graph.accountStore.deviceId,
                        )
                        val current = state
                        val shown = if (current is ErrorStatus) current.previous else current
                        settingItem(title = stringResource(R.string.license_status), subtitle = stateLabel(shown))
                        if (current is ErrorStatus) {
                            settingItem(
                                title = stringResource(R.string.license_refused),
                                subtitle = current.message + (current.code?.let { " ($it)" } ?: ""),
                            )
                        }
                        info.license?.let { license ->
                            settingItem(
                                title = stringResource(R.string.license_key),
                                subtitle = license.licenseKey + (license.expiresAt?.let { " · $it" } ?: ""),
                            )
                        }
                    }
                }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                        val signedIn = account != null
                        OutlinedButton(onClick = { reloadLicense(manager, scope, busy) }, enabled = signedIn && !busy.value) {
                            Text(stringResource(R.string.license_reload))
                        }
                        Button(
                            onClick = {
                                busy.value = true
                                scope.launch {
                                    try {
                                        manager.activate()
                                    } catch (e: LicenseException) {
                                        // The refusal is in the published state.
                                    } finally {
                                        busy.value = false
                                    }
                                }
                            },
                            enabled = signedIn && !busy.value,
                        ) {
                            Text(stringResource(R.string.license_activate))
                        }
                    }
                }
            }
        }

        @Composable
        private fun stateLabel(state: DeviceLicenseUi): String = when (state) {
            is SignedOut -> stringResource(R.string.license_state_signed_out)
            is Unsupported -> stringResource(R.string.license_state_unsupported)
            is NotIssued -> stringResource(R.string.license_state_not_issued)
            is Issued -> stringResource(R.string.license_state_issued)
            is Expired -> stringResource(R.string.license_state_expired)
            is Activated -> stringResource(R.string.license_state_activated)
            is Ready2 -> stringResource(R.string.license_state_ready)
            is NeedsPurchase -> stringResource(R.string.license_state_needs_purchase, state.reason)
            else -> state.toString()
        }

        /** Refreshes the licence status from the server; [busy] while it runs. A refusal lands in the manager's state. */
        @JvmStatic
        fun reloadLicense(manager: OfflineSdkManager, scope: CoroutineScope, busy: MutableState<Boolean>) {
            if (busy.value) return
            busy.value = true
            scope.launch {
                try {
                    manager.reload()
                } catch (e: LicenseException) {
                } finally {
                    busy.value = false
                }
            }
        }

        /**
         * Makes this device's two EC P-256 keys in the Android Keystore once: one signs the device
         * proof, the other is the key the licence server wraps the device key to.
         */
        @JvmStatic
        fun createDeviceKeys() {
            val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            if (!ks.containsAlias(SIGNING_ALIAS)) {
                generate(SIGNING_ALIAS, KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY)
            }
            if (!ks.containsAlias(AGREEMENT_ALIAS)) {
                generate(AGREEMENT_ALIAS, KeyProperties.PURPOSE_AGREE_KEY)
            }
        }

        private fun generate(alias: String, purposes: Int) {
            val spec = KeyGenParameterSpec.Builder(alias, purposes)
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .build()
            KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore").apply { initialize(spec) }.generateKeyPair()
        }

        @JvmStatic
        fun getPrivateKeyEntry(alias: String, ks: KeyStore): PrivateKey =
            (ks.getEntry(alias, null) as KeyStore.PrivateKeyEntry).privateKey

        @JvmStatic
        fun getPublicKeyFromCert(alias: String, ks: KeyStore): PublicKey = ks.getCertificate(alias).publicKey

        /** The text's UTF-8 bytes in unpadded URL-safe Base64, as each line of the device proof. */
        @JvmStatic
        fun encodeBase64Utf8(text: String): String =
            Base64.encodeToString(text.toByteArray(StandardCharsets.UTF_8), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
}

@Composable
private fun toolbarRow(label: String, actions: @Composable () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.itemMinHeight)
            .padding(start = Dimens.horizontalPadding, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        actions()
    }
}

/** [this] with the item at [from] moved to [to]. */
private fun List<ToolbarItem>.move(from: Int, to: Int): List<ToolbarItem> =
    toMutableList().apply { add(to, removeAt(from)) }

/** The label of a toolbar button, as the keyboard's toolbar names it. */
private fun toolbarLabel(item: ToolbarItem): Int = when (item) {
    ToolbarItem.CLIPBOARD -> 2131428160
    ToolbarItem.EMOJI -> 2131428163
    ToolbarItem.VOICE -> 2131427412
    ToolbarItem.TRANSLATE -> 2131427411
    ToolbarItem.EDIT -> 2131428162
    ToolbarItem.ASSISTANT -> 2131428158
    ToolbarItem.PHOTO -> 2131427410
    ToolbarItem.PHRASE -> 2131428174
    ToolbarItem.THEME -> 2131427900
    ToolbarItem.HEIGHT -> 2131427899
    ToolbarItem.ONE_HAND -> 2131427790
    // Never listed here; the keyboard names it by the encoding in use.
    ToolbarItem.ENCODING -> 2131428169
}
