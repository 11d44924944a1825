/*
 * Watches the main thread from a worker thread and queues rate-limited crash reports. run reposts
 * itself on workerHandler every second. Its first pass marks the watchdog started and posts a
 * WatchdogTask to the main looper carrying the tick number. Later passes measure the time since
 * lastResponseMs. periodicTask runs on the same worker.
 */
package app.support

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock

internal class RuntimeWatchdog(
    val context: Context,
    val periodicTask: () -> Unit,
) : Runnable {
    val workerHandler = Handler(HandlerThread("NovaRuntimeIssues").apply { start() }.looper)
    val mainHandler = Handler(Looper.getMainLooper())
    val pendingKeys = LinkedHashSet<Any>()
    val recentReports = LinkedHashMap<String, Long>()

    var started = false
    var tickCount = 0L
    var lastTickMs = 0L
    var lastResponseMs = 0L
    var anrReported = false
    var nextCheckMs = 0L

    fun report(kind: String, summary: String, detail: String) {
        val now = SystemClock.uptimeMillis()
        // Keys older than a minute are pruned first, so a repeat is dropped only within 60 s, and
        // at most 128 keys are held.
        recentReports.entries.removeAll { now - it.value >= 60_000L }
        // Stall reports are deduplicated by summary alone, all others by summary and detail
        val dedupe = if (kind != "watchdog") summary + detail else summary
        if (dedupe in recentReports || recentReports.size >= 128) return
        recentReports[dedupe] = now
        // A queue directory that cannot be listed counts as empty; 128 queued files block new
        // reports, and enqueue failures are swallowed.
        if (CrashReporter.getQueueDir(context).listFiles()?.size.orZero() >= 128) return
        runCatching {
            CrashReporter.enqueueReport(context.applicationContext, kind, summary, detail)
        }
    }

    override fun run() {
        val now = SystemClock.uptimeMillis()

        if (!started) {
            started = true
            lastResponseMs = now
            anrReported = false
            tickCount++
            val expected = tickCount
            // Ping the main thread with the number of this tick
            mainHandler.post(WatchdogTask(this, expected, 0))
        } else {
            val sinceLast = now - lastTickMs
            when {
                // A gap of more than 2.5 s between ticks means this worker was itself paused, so
                // the stall clock restarts instead of blaming the main thread.
                sinceLast > PAUSE_GRACE_MS -> lastResponseMs = now
                !anrReported -> {
                    val missed = now - lastResponseMs
                    if (missed >= ANR_THRESHOLD_MS) {
                        anrReported = true
                        report(
                            "watchdog",
                            "\u4e3b\u7ebf\u7a0b\u65e0\u54cd\u5e94",
                            "observed_ms=$missed",
                        )
                    }
                }
            }
        }

        lastTickMs = now
        // nextCheckMs starts at 0, so periodicTask runs on the first tick and then at least 60 s
        // apart.
        if (now >= nextCheckMs) {
            nextCheckMs = now + PERIODIC_CHECK_MS
            periodicTask()
        }

        workerHandler.postDelayed(this, TICK_INTERVAL_MS)
    }

    private companion object {
        const val TICK_INTERVAL_MS = 1_000L
        const val PAUSE_GRACE_MS = TICK_INTERVAL_MS * 5 / 2
        // A stall is reported once it lasts 5 s, Android's own input timeout, not after one late tick.
        const val ANR_THRESHOLD_MS = 5_000L
        const val PERIODIC_CHECK_MS = 60_000L

        private fun Int?.orZero(): Int = this ?: 0
    }
}
