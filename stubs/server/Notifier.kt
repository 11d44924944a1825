// Stands in for the API server's sync WebSocket (/api/v1/sync/ws): change notifications to an account's other devices.
package stubs.server

import java.util.concurrent.ConcurrentHashMap
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject

class Notifier {
    private class Socket(val account: String, val deviceId: String?, val webSocket: WebSocket)

    private val sockets = ConcurrentHashMap.newKeySet<Socket>()

    /** The ids of the devices with an open socket. */
    val connected: List<String?> get() = sockets.map { it.deviceId }

    /** Upgrades the request of [session] (calling from [deviceId]) to a socket that receives its account's notifications. */
    fun upgrade(session: Session, deviceId: String?): MockResponse = MockResponse().withWebSocketUpgrade(
        object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                sockets += Socket(session.account, deviceId, webSocket)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                sockets.removeIf { it.webSocket === webSocket }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                sockets.removeIf { it.webSocket === webSocket }
            }
        },
    )

    /**
     * Sends `{"type", "rev", "lang", "origin_device"}` to the sockets of [account], except those of
     * [origin], the device that made the change ([type] is one of SyncNotification.allowedTypes).
     */
    fun notify(account: String, type: String, rev: Long, lang: String, origin: String?) {
        val text = JSONObject().put("type", type).put("rev", rev).put("lang", lang).put("origin_device", origin.orEmpty()).toString()
        for (socket in sockets) {
            if (socket.account == account && (origin == null || socket.deviceId != origin)) socket.webSocket.send(text)
        }
    }
}
