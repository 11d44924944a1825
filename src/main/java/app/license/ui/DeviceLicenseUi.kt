package app.license.ui

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.compose.Dimens
import app.compose.settingItem
import app.compose.titledSection
import app.ime.LanguageEngine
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
import cn.alsano.ime.R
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

        /** Frame of the layout and display page (ActionKind.LAYOUT_DISPLAY); its content comes with that page. */
        @JvmStatic
        @Composable
        fun ModuleCard(graph: LanguageEngine, onSymbols: () -> Unit) {
        }

        /** Frame of the toolbar page (ActionKind.TOOLBAR); its content comes with that page. */
        @JvmStatic
        @Composable
        fun DrawerContent(graph: LanguageEngine) {
        }

        /** Frame of the version page (ActionKind.VERSION); its content comes with that page. */
        @JvmStatic
        @Composable
        fun AppVersionText(unlocked: Boolean, onTap: (() -> Unit)?) {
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
