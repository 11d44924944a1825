package app.bridge

import java.util.concurrent.atomic.AtomicBoolean

/** The cancellation listener of a [PermissionCallback] task: marks the shared flag so the queued task does not run. */
class CancellationFlag(private val cancelled: AtomicBoolean, private val kind: Int) : Runnable {
    override fun run() {
        cancelled.set(true)
    }
}
