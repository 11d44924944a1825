package app.tasks

import app.support.RuntimeWatchdog

/** Reports a failed API call of kind [type] with its HTTP [statusCode] (0: no answer), on the watchdog's thread. */
internal class HttpFailureTask(
    private val watchdog: RuntimeWatchdog,
    private val type: String,
    private val statusCode: Int,
) : Runnable {
    override fun run() {
        watchdog.report(type, "$type $statusCode", "status=$statusCode")
    }
}
