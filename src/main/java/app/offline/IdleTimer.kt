package app.offline

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Idle timer: after 10 min without [touch] it runs [unloadAction] once.
 */
internal class IdleTimer(
    private val scope: CoroutineScope,
    private val clock: () -> Long,
    private val unloadAction: suspend () -> Unit,
) {
    @Volatile private var lastActivityMillis: Long = 0
    private var job: Job? = null
    private val lock = Any()

    /** Record activity and start the idle watcher if none is running. */
    fun touch() {
        // Written outside the lock. @Volatile lets the watcher see the newest time.
        lastActivityMillis = clock()
        synchronized(lock) {
            if (job?.isActive != true) job = scope.launch { awaitIdle() }
        }
    }

    private suspend fun awaitIdle() {
        while (true) {
            // If the last touch was 4 minutes ago, this sleeps 6 minutes and then recomputes,
            // because later touches may have moved the time.
            val remaining = 600_000L - (clock() - lastActivityMillis)
            if (remaining > 0) {
                delay(remaining)
                continue
            }
            // Rechecking and clearing job under the same lock as touch means a racing touch either
            // extends the idle time or launches a fresh watcher.
            val expired = synchronized(lock) {
                if (clock() - lastActivityMillis >= 600_000L) {
                    job = null
                    true
                } else false
            }
            if (expired) {
                // Runs outside the lock, so a touch during the unload can start a new watcher.
                unloadAction()
                return
            }
            // Activity arrived meanwhile — recheck.
        }
    }
}
