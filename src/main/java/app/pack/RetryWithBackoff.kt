/*
 * Runs the owner's installer for one language under the owner's mutex and reports each failure to
 * the listener. After a failure it waits and retries until it succeeds or is cancelled.
 */
package app.pack

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

class RetryWithBackoff(private val owner: PackLoader, private val lang: String) {
    suspend operator fun invoke() {
        var delayMillis = 2000L
        // Retry until the install succeeds, doubling the wait up to five minutes.
        while (true) {
            try {
                owner.mutex.withLock {
                    owner.installer(lang)
                }
                return
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (error: Exception) {
                owner.listener(lang, error)
            }
            delay(delayMillis)
            // Waits 2, 4, 8 … 256 seconds, then stays at 300 seconds.
            delayMillis = (delayMillis * 2).coerceAtMost(300_000L)
        }
    }
}
