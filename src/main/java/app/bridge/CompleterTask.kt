package app.bridge

import androidx.concurrent.futures.CallbackToFutureAdapter
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The queued work of a [PermissionCallback] future: unless the future was cancelled first, runs
 * [block] and completes [completer] with its result or its failure.
 */
class CompleterTask(
    private val cancelled: AtomicBoolean,
    private val completer: CallbackToFutureAdapter.Completer<Any?>,
    private val block: () -> Any?,
    private val kind: Int = 1,
) : Runnable {
    override fun run() {
        if (cancelled.get()) return
        try {
            completer.set(block())
        } catch (t: Throwable) {
            completer.setException(t)
        }
    }
}
