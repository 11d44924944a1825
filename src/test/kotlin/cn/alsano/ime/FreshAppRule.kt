package cn.alsano.ime

import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import app.ime.LanguageEngine
import app.offline.OfflineSdkManager
import app.support.ApiErrorReporter
import kotlinx.coroutines.cancel
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper

/**
 * Robolectric makes a new Application for each test while static state lives on: after each test
 * this drops the process-wide engine and offline licence manager, empties WorkManager, stops the
 * watchdog's thread, forgets FileProvider's roots (the last test's data directory) and runs what is
 * left on the main looper, so the next App starts clean.
 */
class FreshAppRule : ExternalResource() {
    override fun after() {
        LanguageEngine.instance?.scope?.cancel()
        LanguageEngine.instance = null
        OfflineSdkManager.instance = null
        // WorkManager lives on too: a test that signed in leaves its sync poll, which goes with it.
        if (WorkManager.isInitialized()) {
            WorkManager.getInstance(ApplicationProvider.getApplicationContext()).apply {
                cancelAllWork().result.get()
                pruneWork().result.get()
            }
        }
        ApiErrorReporter.watchdog?.workerHandler?.looper?.quit()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Robolectric drops what is still queued on the main looper; Compose's UI dispatcher, which
        // lives on, would then wait for its dropped message for good: it runs here first.
        ShadowLooper.idleMainLooper()
    }
}
