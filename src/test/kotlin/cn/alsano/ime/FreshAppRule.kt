package cn.alsano.ime

import app.ime.LanguageEngine
import app.support.ApiErrorReporter
import kotlinx.coroutines.cancel
import org.junit.rules.ExternalResource

/**
 * Robolectric makes a new Application for each test while static state lives on: after each test
 * this drops the process-wide engine and stops the watchdog's thread, so the next App starts clean.
 */
class FreshAppRule : ExternalResource() {
    override fun after() {
        LanguageEngine.instance?.scope?.cancel()
        LanguageEngine.instance = null
        ApiErrorReporter.watchdog?.workerHandler?.looper?.quit()
    }
}
