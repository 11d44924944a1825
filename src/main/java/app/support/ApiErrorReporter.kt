/*
 * Filters failed versioned API calls and posts reports to the current watchdog's worker thread;
 * with no watchdog set, nothing is reported.
 */
package app.support

import android.content.ContextWrapper
import app.tasks.HttpFailureTask

internal object ApiErrorReporter {

    @Volatile var watchdog: RuntimeWatchdog? = null

    val knownOperations = setOf(
        "account", "ai", "pay", "iap",
        "sync", "offline", "backup", "config", "packs",
    )

    fun reportHttpFailure(statusCode: Int, path: String) {
        if (!path.startsWith("/api/v1/")) return
        // The unsigned comparison also sends negative status codes on as failures.
        if (statusCode.toUInt() in 200u..399u) return
        // For example, "/api/v1/pay/charge" yields "pay" and becomes "HTTP pay"; an unlisted
        // segment becomes "HTTP API".
        val operation = path.substringAfter("/api/v1/").substringBefore('/')
        if (operation == "client") return
        val type = if (operation in knownOperations) "HTTP $operation" else "HTTP API"
        watchdog?.let { it.workerHandler.post(HttpFailureTask(it, type, statusCode)) }
    }

    fun reportConnectivity(wrapper: ContextWrapper, flag: Boolean) {
        watchdog?.let { it.workerHandler.post(ConnectivityTask(it, flag, wrapper)) }
    }
}
