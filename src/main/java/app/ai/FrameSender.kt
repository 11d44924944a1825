package app.ai

/**
 * Audio frames of a recognition session on their way to the socket: frames sent before the
 * socket opened wait in [pending] and go out, with a deferred end, when it opens. Callers lock on
 * this object.
 */
class FrameSender(
    private val sendFrame: (ByteArray) -> Boolean,
    private val sendEnd: () -> Boolean,
    private val onError: (Int, String?) -> Unit,
) {
    var closed = false
    var ended = false
    var opened = false
    val pending: MutableList<ByteArray> = ArrayList()

    fun sendFrame(frame: ByteArray): Boolean = sendFrame.invoke(frame)

    fun sendEnd(): Boolean = sendEnd.invoke()

    /** The socket refused a frame: the session fails as a network failure. */
    fun onSendFailed() {
        closed = true
        pending.clear()
        onError(0, null)
    }

    /** The socket is open: the waiting frames go out in order, then the end if it was asked for. */
    fun open() = synchronized(this) {
        if (closed || opened) return
        opened = true
        for (frame in pending) {
            if (!sendFrame(frame)) return onSendFailed()
        }
        pending.clear()
        if (ended && !sendEnd()) onSendFailed()
    }

    fun close() = synchronized(this) {
        closed = true
        pending.clear()
    }
}
