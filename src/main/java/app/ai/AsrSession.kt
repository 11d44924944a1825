package app.ai

import android.content.Context
import android.util.Base64
import app.network.LanguageProvider
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import org.json.JSONObject

/** Online speech recognition session over a websocket; audio frames go through [FrameSender]. */
class AsrSession(
    http: OkHttpClient,
    wsUrl: String,
    token: String?,
    val asrCode: String,
    val resContext: Context,
    val listener: AsrListener,
) : AsrEngine {

    var stopped = false
    val closing = AtomicBoolean(false)
    /**
     * Frames and the end go out through [sendFrame] and [sendEnd], and sender errors are routed
     * to onFatal.
     */
    val frameSender = FrameSender(
        { frame -> sendFrame(frame) },
        { sendEnd() },
        { code, message -> onFatal(code, message ?: resContext.getString(2131427458)) },
    )

    val isMw = asrCode == "mw"
    /**
     * Must be initialized before the connecting init block below, which synchronizes on it.
     * Properties and init blocks run in declaration order.
     */
    val lock = Any()

    @Volatile
    var webSocket: WebSocket? = null

    init {
        val request = Request.Builder().apply {
            url(wsUrl)
            header("X-Ezen-UI-Language", LanguageProvider.defaultDispatcher())
            // Authorization is sent only for a non-blank token.
            token?.takeIf { it.isNotBlank() }?.let { header("Authorization", "Bearer $it") }
        }.build()
        // The listener receives this session before construction has finished.
        val socket = http.newWebSocket(request, AsrSocketListener(this))
        // If disposeSocket ran before the socket was stored, it had nothing to cancel, so the call
        // is cancelled here instead.
        synchronized(lock) {
            webSocket = socket
            if (stopped) {
                socket.cancel()
            }
        }
    }

    /** Sends one audio frame, base64 in a status 1 message; false when closing or the socket refuses it. */
    fun sendFrame(frame: ByteArray): Boolean {
        val message = JSONObject().put("service", "asr")
            .put("data", JSONObject().put("status", 1).put("audio", Base64.encodeToString(frame, Base64.NO_WRAP)))
        val socket = webSocket
        return !closing.get() && socket != null && socket.send(message.toString())
    }

    /** Sends the end-of-audio frame on the live socket. */
    fun sendEnd(): Boolean {
        val message = JSONObject().put("service", "asr")
            .put("data", JSONObject().put("status", 2).put("audio", ""))
        // Stays false when the session is already closing or no socket has been stored yet.
        var sent = false
        if (!closing.get()) {
            val socket = webSocket
            if (socket != null) {
                sent = socket.send(message.toString())
            }
        }
        return sent
    }

    override fun endStream() {
        if (closing.get()) {
            return
        }
        val sender = frameSender
        synchronized(sender) {
            if (!sender.closed && !sender.ended) {
                // ended is set before sending, so later calls do nothing even if sending fails. If
                // the sender is not opened yet, only the flag is set.
                sender.ended = true
                if (sender.opened && !sender.sendEnd()) {
                    sender.onSendFailed()
                }
            }
        }
    }

    /** Cancels the underlying websocket call once; safe to call repeatedly. */
    fun disposeSocket() {
        synchronized(lock) {
            if (!stopped) {
                stopped = true
                val socket = webSocket
                if (socket != null) {
                    socket.cancel()
                }
            }
        }
    }

    override fun sendAudio(size: Int, pcm: ByteArray): Boolean {
        if (closing.get()) {
            return false
        }
        val sender = frameSender
        val accepted = synchronized(sender) {
            if (!sender.closed && !sender.ended) {
                // Copies the first size bytes. A size above pcm.size pads with zeros, and a
                // negative size throws.
                val frame = pcm.copyOf(size)
                if (sender.opened) {
                    if (!sender.sendFrame(frame)) {
                        sender.onSendFailed()
                        return@synchronized false
                    }
                } else {
                    // Queued until the socket is open.
                    sender.pending.add(frame)
                }
                !sender.closed && !sender.ended
            } else {
                false
            }
        }
        // Also false when a cancel or failure started while the frame was being handled.
        return accepted && !closing.get()
    }

    override fun cancel() {
        // Only the first of cancel, onFatal and finish proceeds. cancel notifies the listener of
        // neither failure nor completion.
        if (closing.compareAndSet(false, true)) {
            frameSender.close()
            disposeSocket()
        }
    }

    fun onFatal(code: Int, message: String?) {
        if (!closing.compareAndSet(false, true)) {
            return
        }
        frameSender.close()
        disposeSocket()
        listener.onFailure(code, message)
    }

    companion object {
        /** Ends [session] normally and closes [socket]; close failures are ignored. */
        @JvmStatic
        fun finish(session: AsrSession, socket: WebSocket) {
            // 1000 is the websocket normal-closure code.
            if (session.closing.compareAndSet(false, true)) {
                session.frameSender.close()
                session.listener.onFinished()
                runCatching {
                    socket.close(1000, "done")
                }
            }
        }
    }
}
