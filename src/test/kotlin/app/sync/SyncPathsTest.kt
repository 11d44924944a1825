/*
 * Runs the phrase, sync and backup paths through the settings app and the keyboard's engine,
 * against a server that each test instance starts and points the app at. SyncHost signs in, drives
 * view pages and plays another device, while the assertions read the engine's phrase snapshot, the
 * sync queue and the server's view of connected devices. Page actions such as LoadBackupsTask,
 * DeviceListLoader and RevokeDeviceAction are invoked directly with Compose state holders, so
 * their results can be read off those holders. Each test ends in stop, which closes the sync
 * channel before the server goes away.
 */
package app.sync

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import app.account.BackupUploadCoroutine
import app.account.CloudBackup
import app.ime.ServiceLocator
import app.ime.ui.SyncScheduleTask
import app.ui3.DeviceListLoader
import app.ui3.LoadBackupsTask
import app.ui3.RevokeDeviceAction
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.app.App
import cn.alsano.ime.app.MainActivity
import cn.alsano.ime.app.SyncHost
import cn.alsano.ime.core.UserPhraseStore
import cn.alsano.ime.keyboard.PhotoHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer

/** The phrases, sync and backup paths as the settings app and the keyboard join them, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SyncPathsTest {
    @get:Rule val freshApp = FreshAppRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    private val engine = ServiceLocator.getInstance(app)
    /**
     * The server is started and the app pointed at it while the test instance is built, before any
     * test code runs.
     */
    private val server = StandInServer().apply { start(); pointAppAt(app) }
    /**
     * The texts of the phrases the engine holds, read fresh on each access.
     */
    private val texts get() = engine.imeCore.snapshot.value.map { it.text }

    @After fun stop() {
        // The channel is disabled first, so it no longer tries to reach the server once that is
        // stopped.
        engine.syncChannel.setEnabled(false)
        server.stop()
    }

    private fun openPage(screen: String) = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(app, MainActivity::class.java).putExtra("screen", screen),
    ).also {
        // This runs after the controller is built but before setup, so the flags are in place when
        // the activity is created.
        app.getSharedPreferences("ime_settings", Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_accepted", true).putBoolean("onboarding_completed", true).commit()
    }.setup()

    @Test
    fun aPhraseAddedInTheSettingsReachesTheKeyboardsPhrases() {
        val activity = openPage("phrases")
        val page = activity.get().window.decorView
        SyncHost.click(page, "添加常用语")
        // The first text field takes the phrase and the second its shortcut.
        SyncHost.type(page, 0, "我在路上")
        SyncHost.type(page, 1, "ZL")
        SyncHost.click(page, "保存")
        // the store the keyboard matches typed shortcuts against, lowercased as it matches them
        val phrase = engine.imeCore.snapshot.value.single()
        assertEquals("我在路上" to "zl", phrase.text to phrase.shortcut)
        // The page's own list shows the new phrase as well.
        assertTrue(SyncHost.await(2) { "我在路上" in SyncHost.texts(page) })
        activity.pause().stop().destroy()
    }

    @Test
    fun aPhrasePushedByAnotherDeviceAppearsAfterSync() {
        SyncHost.signIn(server)
        // The pushed phrase arrives over the sync channel, so the test first waits until the
        // server sees this device connected.
        assertTrue(SyncHost.await { engine.accountStore.deviceId in server.socketDevices })
        SyncHost.OtherDevice(server).pushPhrase("p_tablet0001", "今晚七点开会", "kh")
        assertTrue(SyncHost.await { "今晚七点开会" in texts })
    }

    @Test
    fun aBackupListThatFailsToLoadKeepsTheListShownAndSaysWhy() = runBlocking {
        SyncHost.signIn(server)
        BackupUploadCoroutine("latin", engine.cloudBackup).upload()
        val listed = mutableStateOf(emptyList<CloudBackup>())
        // The first load fills listed with the latin backup just uploaded.
        LoadBackupsTask(listed, engine, app)()
        // With the session invalid, the second load fails: the list keeps what it had, and one
        // toast explains why.
        engine.accountStore.invalidateSession()
        val toasts = ShadowToast.shownToastCount()
        LoadBackupsTask(listed, engine, app)()
        assertEquals(listOf("latin"), listed.value.map { it.lang })
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
    }

    @Test
    fun aRevokedDeviceDisappears() {
        SyncHost.signIn(server)
        val tablet = SyncHost.OtherDevice(server)
        val error = mutableStateOf<String?>(null)
        val devices = mutableStateOf<List<SyncDevice>>(emptyList())
        val loaded = mutableStateOf(false)
        runBlocking { DeviceListLoader(error, engine, devices, loaded, app)(this) }
        // Both this device and the other device signed in through SyncHost are listed.
        assertEquals(setOf(engine.accountStore.deviceId, tablet.deviceId), devices.value.map { it.deviceId }.toSet())
        // the list is loaded again on the page's scope after the revoke
        runBlocking { RevokeDeviceAction(engine, devices.value.single { it.deviceId == tablet.deviceId }, app, this, error, devices, loaded)(this) }
        assertEquals(listOf(engine.accountStore.deviceId), devices.value.map { it.deviceId })
        // Only the current device is left, and it is flagged as current.
        assertTrue(devices.value.single().current)
    }

    @Test
    fun syncWhileSignedOutIsSkipped() = runBlocking {
        // The phrase is added while nobody is signed in.
        engine.imeCore.addPhrase("未登录时的短语", "")
        // signed out, nothing is queued, pulled or seeded, and the channel stays closed
        assertTrue(engine.phraseSyncer.phraseCache.isEmpty())
        engine.phraseSyncer.syncPhrases()
        assertEquals(0L, engine.phraseSyncer.remoteApi.getLong("phrase_seeded"))
        SyncScheduleTask(engine, app).run(null)
        // The condition never holds, so this only waits out the time any sync work would need to
        // start.
        SyncHost.await(1) { false }
        // No device opened a socket and the server holds no phrases.
        assertEquals(emptyList<String?>(), server.socketDevices)
        assertEquals(emptyList<String>(), SyncHost.OtherDevice(server).phrases())
    }
}
