package app.support

import android.os.SystemClock

/**
 * The main thread's answer to the watchdog's ping number [tick]: kind 0 runs on the main thread
 * and hands the answer back to the watchdog's thread (kind 1), which records it.
 */
internal class WatchdogTask(
    private val watchdog: RuntimeWatchdog,
    private val tick: Long,
    private val kind: Int,
) : Runnable {
    override fun run() {
        if (kind == 0) {
            watchdog.workerHandler.post(WatchdogTask(watchdog, tick, 1))
        } else if (watchdog.tickCount == tick) {
            // Answered: the next tick pings again.
            watchdog.lastResponseMs = SystemClock.uptimeMillis()
            watchdog.started = false
        }
    }
}
