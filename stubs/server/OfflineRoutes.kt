// Stands in for the API server's offline licences (client app.offline.LicenseApi): every request is refused.
package stubs.server

class OfflineRoutes {
    private val refuse = { _: Call ->
        errorReply(403, "offline licences are not available").setHeader("X-Ezen-Code", "offline_unavailable")
    }

    val routes = listOf(
        Route("POST", "/api/v1/offline/device/activate", auth = false, handle = refuse),
        Route("POST", "/api/v1/offline/device/verify", auth = false, handle = refuse),
        Route("POST", "/api/v1/offline/license/issue", auth = false, handle = refuse),
        Route("GET", "/api/v1/offline/status", auth = false, handle = refuse),
        Route("GET", "/api/v1/offline/config", auth = false, handle = refuse),
    )
}
