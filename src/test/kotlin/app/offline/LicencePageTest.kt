/*
 * Covers the offline licence flow: the licence screen reached from the account page,
 * OfflineSdkManager's sync and states, and the checks verifyInstalledLicense and
 * verifyActivationToken run on licences. The StandInServer refuses every licence request, so the
 * tests assert how the refusal shows in the page and in uiState, and that no licence file is
 * written. A forged, well-formed licence is used to show that a stored file alone does not
 * activate the device. Signing in through packDownloader comes first wherever a test needs the
 * status to be fetched.
 */
package app.offline

import android.content.Context
import android.content.Intent
import android.util.Base64
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import app.ezn.verifyActivationToken
import app.ezn.verifyInstalledLicense
import app.ime.ServiceLocator
import app.ocr.LicenseGate
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.app.App
import cn.alsano.ime.app.MainActivity
import com.google.crypto.tink.subtle.Ed25519Sign
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StandInServer

/** The offline licence page and its sync against the licence server's stand-in, which refuses everything. */
@RunWith(RobolectricTestRunner::class)
class LicencePageTest {
    @get:Rule val freshApp = FreshAppRule()

    /**
     * Running the rule's effects on Dispatchers.Main requires opting in to ExperimentalTestApi.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(Dispatchers.Main)

    private val app = ApplicationProvider.getApplicationContext<App>()
    private val server = StandInServer().apply { start(); pointAppAt(app) }
    /**
     * Both are getters, so each access asks ServiceLocator or builds the file path anew.
     */
    private val graph get() = ServiceLocator.getInstance(app)
    private val licenceFile get() = File(app.filesDir, "ezen.lic")

    @After fun stop() = server.stop()

    /**
     * Waits up to 5 seconds for any node whose text contains text.
     */
    private fun awaitText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theLicencePageShowsTheServersRefusalAndNoLicenceIsWritten() {
        // Signing in first lets the sync get as far as the server's status request.
        runBlocking { graph.packDownloader.login("13800001234", "123456") }
        app.getSharedPreferences("ime_settings", Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_accepted", true).putBoolean("onboarding_completed", true).commit()
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("screen", "account")).setup()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("离线授权"))
        compose.onNodeWithText("离线授权").performClick()
        // The sync that opening the page starts is refused at the status.
        awaitText("offline licences are not available")
        compose.onNodeWithText("尚未取得离线授权").assertExists()
        compose.onNodeWithText("激活本设备").performClick()
        // Activation is refused too, and the page shows the server's error code in parentheses.
        awaitText("(offline_unavailable)")

        // The error state keeps the code and the state it replaced, which is NotIssued.
        val state = OfflineSdkManager.get(app).uiState.value as ErrorStatus
        assertEquals("offline_unavailable", state.code)
        assertSame(NotIssued.INSTANCE, state.previous)
        assertFalse(licenceFile.exists())
    }

    @Test
    fun signedOutTheSyncAsksNothingAndShowsSignedOut() {
        val manager = OfflineSdkManager.get(app)
        // Not signed in, the sync ends in SignedOut once the manager is ready, and statusFetched
        // stays false because no status was requested.
        manager.launchSync()
        compose.waitUntil(5_000) { manager.isReady }
        assertSame(SignedOut.INSTANCE, manager.uiState.value)
        assertFalse(manager.sessionState.value.statusFetched)
    }

    /** A licence signed by a key this build does not trust, as a forger would write it. */
    private fun forgedLicence(): String {
        // Each part is URL-safe base64 without padding or line breaks, joined as
        // header.payload.signature.
        val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        val header = Base64.encodeToString(JSONObject().put("alg", "EdDSA").put("kid", "k1").toString().toByteArray(), flags)
        val payload = Base64.encodeToString(
            JSONObject().put("exp", System.currentTimeMillis() / 1000 + 86_400).put("feat", listOf("ocr")).toString().toByteArray(), flags,
        )
        // A new key pair is made on every call, so the signature matches no key the build checks
        // against.
        val signature = Ed25519Sign(Ed25519Sign.KeyPair.newKeyPair().privateKey).sign("$header.$payload".toByteArray())
        return "$header.$payload." + Base64.encodeToString(signature, flags)
    }

    @Test
    fun noWrittenLicencePassesTheChecks() {
        // No file gives -1. The forged file gives -3. A token that is malformed or blank gives -2.
        assertEquals(-1, verifyInstalledLicense(app).code)
        LicenseGate.saveLicense(app, forgedLicence())
        assertEquals(-3, verifyInstalledLicense(app).code)
        assertEquals(-2, verifyActivationToken("not.a.licence.at-all").code)
        assertEquals(-2, verifyActivationToken("  ").code)
        // Signed in with the forged file in place, the device still counts as not activated.
        runBlocking { graph.packDownloader.login("13800001234", "123456") }
        // computeState still returns NotIssued even while signed in with the forged file saved.
        assertSame(NotIssued.INSTANCE, OfflineSdkManager.get(app).computeState())
    }
}
