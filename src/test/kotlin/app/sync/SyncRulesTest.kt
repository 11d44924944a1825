/*
 * Pins down the rules the sync paths depend on, each checked on its own against a server started
 * per test. SyncScheduler's companion is called directly to parse notifications and to handle a
 * closed socket, and a TestScope's virtual clock drives the reconnect delays. The phrase syncer's
 * queue (phraseCache), its upload and its pull are called step by step, with the background
 * syncJob cancelled first so it cannot do the same work meanwhile. The remaining tests call page
 * actions for reordering and for loading the device list, and read their results from the store
 * and from Compose state holders.
 */
package app.sync

import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import app.ime.ServiceLocator
import app.ui3.DeviceListLoader
import app.ui3.PhraseReorderAction
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.app.App
import cn.alsano.ime.app.SyncHost
import cn.alsano.ime.core.UserPhraseStore
import cn.alsano.ime.keyboard.PhotoHost
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import okhttp3.Request
import okhttp3.WebSocket
import okio.ByteString
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StandInServer

/** The rules the sync paths rest on: notifications, reconnecting, the change queue, reordering and the device list. */
@RunWith(RobolectricTestRunner::class)
class SyncRulesTest {
    @get:Rule val freshApp = FreshAppRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    private val engine = ServiceLocator.getInstance(app)
    private val server = StandInServer().apply { start(); pointAppAt(app) }
    private val texts get() = engine.imeCore.snapshot.value.map { it.text }

    @After fun stop() = server.stop()

    private fun notice(type: String, origin: String) =
        JSONObject().put("type", type).put("rev", 1).put("lang", "").put("origin_device", origin).toString()

    @Test
    fun notificationsOfUnknownTypesAndOfThisDeviceStartNoSync() {
        // Text that is not JSON and a type the scheduler does not handle both give null.
        assertNull(SyncScheduler.parseNotification("not json"))
        assertNull(SyncScheduler.parseNotification(notice("settings", "d-tablet")))
        assertEquals(SyncNotification("lexicon", 1, "", "d-tablet"), SyncScheduler.parseNotification(notice("lexicon", "d-tablet")))
        // signed in with the channel closed, so only the messages handed over here arrive
        PhotoHost.signIn(server.signIn("13800000000", deviceId = engine.accountStore.deviceId))
        SyncHost.OtherDevice(server).pushPhrase("p_tablet0001", "今晚七点开会")
        // A notice whose origin is this device starts no pull, so the phrase already on the server
        // stays unseen.
        engine.syncChannel.onText(notice("phrases", engine.accountStore.deviceId))
        SyncHost.await(1) { false }
        assertEquals(emptyList<String>(), texts)
        // The same notice from another device starts a sync that pulls the phrase.
        engine.syncChannel.onText(notice("phrases", "d-tablet"))
        assertTrue(SyncHost.await { texts == listOf("今晚七点开会") })
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun aClosedSocketIsRetriedAfterADoublingDelayOnlyWhileEnabled() {
        val scope = TestScope()
        val scheduler = SyncScheduler(scope, { null }) {}
        // A socket that does nothing; handleSocket only needs an instance to react to as closed.
        val socket = object : WebSocket {
            override fun request() = Request.Builder().url("http://127.0.0.1/").build()
            override fun queueSize() = 0L
            override fun send(text: String) = false
            override fun send(bytes: ByteString) = false
            override fun close(code: Int, reason: String?) = false
            override fun cancel() {}
        }
        // disabled, a closed socket schedules nothing
        SyncScheduler.handleSocket(scheduler, socket)
        // reconnectAttempts counts the retries scheduled so far.
        assertEquals(0, scheduler.reconnectAttempts)
        scheduler.setEnabled(true)
        SyncScheduler.handleSocket(scheduler, socket)
        assertEquals(1, scheduler.reconnectAttempts)
        // a second close while the retry waits schedules no other
        SyncScheduler.handleSocket(scheduler, socket)
        assertEquals(1, scheduler.reconnectAttempts)
        // The first retry waits 1 s, so at 1001 ms it has run, and the next close schedules
        // attempt 2.
        scope.advanceTimeBy(1_001)
        SyncScheduler.handleSocket(scheduler, socket)
        assertEquals(2, scheduler.reconnectAttempts)
        // the next waits 2 s, not 1 s
        scope.advanceTimeBy(1_500)
        SyncScheduler.handleSocket(scheduler, socket)
        assertEquals(2, scheduler.reconnectAttempts)
        // 1500 + 600 = 2100 ms after attempt 2 was scheduled, its 2 s wait has passed, so this
        // close schedules attempt 3.
        scope.advanceTimeBy(600)
        SyncScheduler.handleSocket(scheduler, socket)
        assertEquals(3, scheduler.reconnectAttempts)
        // Turning sync off drops the waiting retry and resets the count to 0.
        scheduler.setEnabled(false)
        assertEquals(0, scheduler.reconnectAttempts)
        // Runs whatever is still due on the test scope, so nothing is left pending when the test
        // ends.
        scope.runCurrent()
    }

    @Test
    fun theLatestChangeOfAPhraseIsQueuedAndAFailedUploadKeepsIt() = runBlocking {
        PhotoHost.signIn(server.signIn("13800000000", deviceId = engine.accountStore.deviceId))
        val syncer = engine.phraseSyncer
        // The same phrase is added, pinned and then removed; the queue keeps only its latest
        // change.
        val phrase = engine.imeCore.addPhrase("我在路上", "zl")!!
        engine.imeCore.setPinned(phrase.id, true)
        engine.imeCore.removePhrase(phrase.id)
        // one entry for the phrase: the deletion, which carries no text and is not pinned
        val queued = syncer.phraseCache.values.single()
        assertEquals(Triple("", false, true), Triple(queued.text, queued.pinned, queued.deleted))
        // The background sync job is cancelled so it cannot upload the queue before the failure is
        // set up.
        syncer.syncJob?.cancel()
        // With the server stopped the upload fails, and the entry stays queued under the phrase's
        // id.
        server.stop()
        syncer.uploadPendingPhrases()
        assertEquals(listOf(phrase.id), syncer.phraseCache.keys.toList())
    }

    @Test
    fun aPhrasePushedByAnotherDeviceBeforeThisDevicesUploadIsStillPulled() = runBlocking {
        PhotoHost.signIn(server.signIn("13800000000", deviceId = engine.accountStore.deviceId))
        val syncer = engine.phraseSyncer
        // A first sync runs before the other device pushes anything.
        syncer.syncPhrases()
        SyncHost.OtherDevice(server).pushPhrase("p_tablet0001", "今晚七点开会")
        engine.imeCore.addPhrase("我在路上", "zl")
        syncer.syncJob?.cancel()
        // This device's own upload lands after the other device's push; the pull that follows must
        // still bring the pushed phrase.
        syncer.uploadPendingPhrases()
        syncer.syncPhrases()
        assertEquals(setOf("今晚七点开会", "我在路上"), texts.toSet())
    }

    @Test
    fun aMoveFollowsTheOrderThePageShows() {
        // With recent-first off, sortPhrases is called with false to give the same order the page
        // shows.
        engine.settings.phraseRecentFirst = false
        engine.imeCore.addPhrase("甲", "")
        engine.imeCore.addPhrase("乙", "")
        // a new phrase is shown first while it is stored last
        val shown = UserPhraseStore.sortPhrases(engine.imeCore.snapshot.value, false)
        assertEquals(listOf("乙", "甲"), shown.map { it.text })
        // Moving index 0 to 1 in the shown order [乙, 甲] gives [甲, 乙], and the store sorts back to
        // that order.
        PhraseReorderAction(engine, shown)(0, 1)
        assertEquals(listOf("甲", "乙"), UserPhraseStore.sortPhrases(engine.imeCore.snapshot.value, false).map { it.text })
    }

    @Test
    fun aFailedDeviceLoadKeepsTheListAndShowsWhy() = runBlocking {
        PhotoHost.signIn(server.signIn("13800000000", deviceId = engine.accountStore.deviceId))
        val error = mutableStateOf<String?>(null)
        val devices = mutableStateOf<List<SyncDevice>>(emptyList())
        val loaded = mutableStateOf(false)
        DeviceListLoader(error, engine, devices, loaded, app)(this)
        // Signed in alone, the list holds this device only.
        assertEquals(1, devices.value.size)
        server.stop()
        // Reset so the second load shows whether it marks the list loaded even when it fails.
        loaded.value = false
        DeviceListLoader(error, engine, devices, loaded, app)(this)
        // With the server stopped the load fails, keeps the one device, marks the list loaded and
        // sets an error message.
        assertEquals(1, devices.value.size)
        assertTrue(loaded.value)
        assertFalse(error.value.isNullOrBlank())
    }
}
