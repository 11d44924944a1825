package app.ai

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * The socket side of an [AsrSession]. Once open, the frames waiting in the sender go out. The
 * server answers with text messages: `{"status": 1, "text"}` for the utterance heard so far,
 * `{"status": 2, "text"}` for its final text (after which the session finishes), or
 * `{"code", "message"}` for a failure. A refused upgrade (401, 402 …) fails the session with its
 * HTTP status and the reply's `detail`.
 */
class AsrSocketListener(private val session: AsrSession) : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) {
        session.frameSender.open()
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val message = runCatching { JSONObject(text) }.getOrNull() ?: return
        val code = message.optInt("code", 0)
        if (code != 0) {
            session.onFatal(code, message.optString("message").ifBlank { session.resContext.getString(2131427458) })
            return
        }
        if (session.closing.get()) return
        val result = message.optString("text")
        when (message.optInt("status")) {
            1 -> session.listener.onPartial(result)
            2 -> {
                session.listener.onFinal(result)
                AsrSession.finish(session, webSocket)
            }
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        // The server closing before its final result ends the session as a failure.
        session.onFatal(0, session.resContext.getString(2131427458))
        webSocket.close(1000, null)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        val status = response?.code ?: 0
        val detail = response?.body?.string()?.let { body ->
            runCatching { JSONObject(body).optString("detail").ifBlank { JSONObject(body).optString("message") } }.getOrNull()
        }
        session.onFatal(status, detail?.takeIf { it.isNotBlank() } ?: session.resContext.getString(2131427458))
    }
}
