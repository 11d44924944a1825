package app.ai

import android.content.Context
import app.network.LanguageProvider
import common.ShowMessageTask
import messages.MessageCenter
import net.HttpClient
import request.HttpRequestBuilder
import websocket.WebSocket
import java.util.concurrent.atomic.AtomicBoolean

/** Online speech recognition session over a websocket; audio frames go through [FrameSender]. */
class AsrSession(
    http: HttpClient,
    wsUrl: String,
    token: String?,
    val asrCode: String,
    resContext: Context,
    val listener: AsrListener,
) : AsrEngine {

    var stopped = false
    val config = AsrConfig(resContext, 0)
    val closing = AtomicBoolean(false)
    /**
     * sendEnd is bound through branch 0 of ReferenceInvoker, and sender errors are routed to
     * onFatal.
     */
    val frameSender = FrameSender(
        UnaryReferenceInvoker(1, this, AsrSession::class.java, "sendFrame", "sendFrame([B)Z", 0, 0),
        ReferenceInvoker(0, this, AsrSession::class.java, "sendEnd", "sendEnd()Z", 0, 0),
        { code, message -> onFatal(code, message) },
    )

    init {
        // Read for its class-initialization side effect.
        AsrRegistry.items
    }

    val isMw = asrCode == "mw"
    /**
     * Must be initialized before the connecting init block below, which synchronizes on it.
     * Properties and init blocks run in declaration order.
     */
    val lock = Any()

    @Volatile
    var webSocket: WebSocket? = null

    init {
        val request = HttpRequestBuilder(4).apply {
            url(wsUrl)
            header("X-Ezen-UI-Language", LanguageProvider.interfaceCode())
            // Authorization is sent only for a non-blank token.
            token?.takeIf { it.isNotBlank() }?.let { header("Authorization", "Bearer $it") }
        }.build()
        // ApiCompanion receives this session before construction has finished.
        val socket = http.connect(request, ApiCompanion(0, this))
        // If disposeSocket ran before the socket was stored, it had nothing to cancel, so the call
        // is cancelled here instead.
        synchronized(lock) {
            webSocket = socket
            if (stopped) {
                socket.call!!.cancel()
            }
        }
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
                if (sender.opened && !(sender.sendEnd() as Boolean)) {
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
                    socket.call!!.cancel()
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
                    if (!(sender.sendFrame(frame) as Boolean)) {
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
        val host = MessageCenter.current
        if (host != null) {
            host.handler.post(ShowMessageTask(host, "在线语音识别", code))
        }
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
