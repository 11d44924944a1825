package engine

import java.io.Closeable

/** Kind 0: while open, [listener] receives [events]; close() detaches it. */
class Subscription(
    private val events: SettingsEvents,
    private val kind: Int,
    private val listener: SettingsListener,
) : Closeable {
    override fun close() {
        when (kind) {
            else -> events.listeners.remove(listener)
        }
    }
}
