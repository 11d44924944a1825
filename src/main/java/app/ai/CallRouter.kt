package app.ai

import android.util.Log
import app.sync.SyncScheduler
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * kind 0 means target is a PostJsonContinuation (speech; still in src/pending); any other kind
 * treats it as a SyncScheduler, whose socket events this forwards.
 */
class CallRouter(
    val kind: Int,
    val target: Any?,
) : WebSocketListener() {

    override fun onOpen(webSocket: WebSocket, response: Response) {
        if (kind != 0) (target as SyncScheduler).reconnectAttempts = 0
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        if (kind == 1) (target as SyncScheduler).onText(text)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        if (kind == 1) SyncScheduler.handleSocket(target as SyncScheduler, webSocket)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        if (kind != 0) {
            Log.d("SyncWs", "同步通道断开:" + t.message)
            SyncScheduler.handleSocket(target as SyncScheduler, webSocket)
        }
    }
}
