/*
 * Checks what the App sets up when Robolectric builds it for each test: the engine singleton, the
 * keyboard subtype registration, the crash handler, dictionary warm-up, WorkManager schedules for
 * auto-backup and the sync poll, and the main-thread watchdog. Much of this runs on other threads,
 * so the states, eventually and run helpers idle the main looper and poll with short sleeps until
 * WorkManager or the engine reaches the expected state. RecordingInputMethodManager stands in for
 * the framework's input method service and keeps the registration in a static field that the first
 * test reads.
 */
package cn.alsano.ime.app

import android.view.inputmethod.InputMethodManager
import org.junit.Rule
import cn.alsano.ime.FreshAppRule
import android.view.inputmethod.InputMethodSubtype
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.account.Account
import app.ime.BackupItem
import app.bridge.AppUiHelpers
import app.ime.LanguageEngine
import app.ime.ServiceLocator
import app.support.CrashHandler
import app.support.ApiErrorReporter
import app.support.CrashReporter
import app.support.RuntimeWatchdog
import cn.alsano.ime.core.account.AutoBackupWorker
import cn.alsano.ime.core.sync.SyncWorker
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppStartTest.RecordingInputMethodManager::class])
class AppStartTest {
    @get:Rule val freshApp = FreshAppRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * The first test checks that this is the same object LanguageEngine.getInstance returns.
     */
    private val engine = ServiceLocator.getInstance(app)

    private fun states(name: String): List<WorkInfo.State> {
        // Idling first lets main-looper work, such as a schedule call's enqueue, reach WorkManager
        // before the query. One name can list several entries, which is why one check reads the
        // last.
        ShadowLooper.idleMainLooper()
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().map { it.state }
    }

    /** The sign-in observer runs on the engine's scope: wait for its effect. */
    private fun eventually(check: () -> Boolean) {
        // Each round idles the main looper, checks, then sleeps 50 ms; after 200 rounds, about ten
        // seconds of sleep, it fails with an error.
        repeat(200) { ShadowLooper.idleMainLooper(); if (check()) return; Thread.sleep(50) }
        error("condition not met")
    }

    /** Runs [worker] once through WorkManager and returns how it ended. */
    private fun run(worker: Class<out ListenableWorker>): WorkInfo.State {
        // A fresh one-time request outside any unique name, so running the worker leaves the
        // observed schedules' entries alone.
        val request = OneTimeWorkRequest.Builder(worker).build()
        WorkManager.getInstance(app).enqueue(request).result.get()
        repeat(200) {
            ShadowLooper.idleMainLooper()
            val state = WorkManager.getInstance(app).getWorkInfoById(request.id).get()!!.state
            // Returns on the first finished state: SUCCEEDED, FAILED or CANCELLED.
            if (state.isFinished) return state
            Thread.sleep(50)
        }
        error("$worker did not finish")
    }

    @Test
    fun onCreateInstallsCrashReportingAndRegistersTheKeyboardSubtype() {
        assertSame(engine, LanguageEngine.getInstance(app))
        // Set by the shadow when setAdditionalInputMethodSubtypes is called, so null here means it
        // never was.
        val (ime, subtypes) = RecordingInputMethodManager.registered!!
        assertEquals("cn.alsano.ime/.keyboard.ImeService", ime)
        assertEquals("lang=zh", subtypes.single().extraValue)

        // The cast fails unless CrashHandler is the default handler; calling it directly with a
        // nested cause keeps the test thread alive.
        val handler = Thread.getDefaultUncaughtExceptionHandler() as CrashHandler
        handler.uncaughtException(Thread.currentThread(), IllegalStateException("boom", RuntimeException("cause")))
        assertTrue(File(app.filesDir, "logs/crash.log").readText().contains("IllegalStateException: boom"))
        // single requires exactly one crash- file in the queue.
        val report = CrashReporter.getQueueDir(app).listFiles()!!.single { it.name.startsWith("crash-") }
        assertTrue(report.readText().contains("RuntimeException"))
        // signed out: the queue stays for a later upload
        assertEquals(0, runBlocking { engine.uploadCrashReports() })
        assertTrue(report.exists())
    }

    @Test
    fun warmUpLoadsTheCurrentLanguageAndASwitchLoadsTheNext() {
        // Warm-up loads off the main thread, so the test polls until the zh dictionary is ready
        // before checking the pack manager.
        eventually { engine.dictLoader.getReadyDictionary("zh") != null }
        assertTrue(engine.packManager.isLoaded("zh"))
        // Saving another keyboard is the switch; the engine then loads the latin dictionary.
        engine.settings.saveKeyboard(BackupItem.LATIN)
        eventually { engine.dictLoader.getReadyDictionary("latin") != null }
    }

    @Test
    fun autoBackupIsScheduledWhileItsSettingIsOnAndTheWorkerSkipsWhileSignedOut() {
        assertTrue(states("ime_auto_backup").isEmpty())
        engine.settings.autoBackup = true
        AppUiHelpers.scheduleAutoBackup(app, true)
        // One unfinished entry means the periodic request is enqueued.
        assertFalse(states("ime_auto_backup").single().isFinished)
        assertEquals(WorkInfo.State.SUCCEEDED, run(AutoBackupWorker::class.java))
        // The worker succeeds while signed out yet writes no last_auto_backup_at, which shows it
        // skipped the backup.
        assertFalse(engine.settings.prefs.contains("last_auto_backup_at"))
        AppUiHelpers.scheduleAutoBackup(app, false)
        assertEquals(listOf(WorkInfo.State.CANCELLED), states("ime_auto_backup"))
        // once the setting is off, the worker cancels its own schedule
        AppUiHelpers.scheduleAutoBackup(app, true)
        engine.settings.autoBackup = false
        assertEquals(WorkInfo.State.SUCCEEDED, run(AutoBackupWorker::class.java))
        // last() is the newest entry, the re-enabled schedule that the worker cancelled.
        assertEquals(WorkInfo.State.CANCELLED, states("ime_auto_backup").last())
    }

    @Test
    fun signingInSchedulesTheSyncPollAndSigningOutCancelsIt() {
        assertTrue(states("ime_sync_poll").isEmpty())
        // Setting a profile is the sign-in; the observer reacts on the engine's scope, so the poll
        // appears only later.
        engine.accountStore.profile = Account(1, "138****0000", "n", "", "free", "Free", null, "")
        eventually { states("ime_sync_poll").singleOrNull()?.isFinished == false }
        // Signing out makes the observer cancel the poll.
        engine.accountStore.invalidateSession()
        eventually { states("ime_sync_poll") == listOf(WorkInfo.State.CANCELLED) }
        // the poll's worker skips the sync while signed out
        assertEquals(WorkInfo.State.SUCCEEDED, run(SyncWorker::class.java))
    }

    @Test
    fun aMainThreadStallIsReportedOnlyOnceItLastsSeconds() {
        // the app's own watchdog stops; this one's ticks run here, with its ping left unanswered
        ApiErrorReporter.watchdog!!.workerHandler.looper.quit()
        // Its own looper is quit too, so it ticks only on the explicit run() calls below.
        val watchdog = RuntimeWatchdog(app) {}.apply { workerHandler.looper.quit() }
        // Counts queued report files whose text contains the quoted word watchdog.
        val stallReports = { CrashReporter.getQueueDir(app).listFiles().orEmpty().count { it.readText().contains("\"watchdog\"") } }
        // Trace: ticks 1 to 4 seconds after this first run queue nothing; the tick at 5 seconds
        // queues exactly one report, so the threshold lies between 4 and 5 seconds.
        watchdog.run()
        repeat(4) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            watchdog.run()
            assertEquals(0, stallReports())
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        watchdog.run()
        assertEquals(1, stallReports())
    }

    /** Records the subtypes the app registers; the framework's service is not there under Robolectric. */
    @Implements(InputMethodManager::class)
    class RecordingInputMethodManager : ShadowInputMethodManager() {
        @Implementation
        fun setAdditionalInputMethodSubtypes(imiId: String, subtypes: Array<InputMethodSubtype>) {
            // Keeps only the last call's arguments, in the companion, so tests read them without
            // the shadow instance.
            registered = imiId to subtypes.toList()
        }

        companion object {
            var registered: Pair<String, List<InputMethodSubtype>>? = null
        }
    }
}
