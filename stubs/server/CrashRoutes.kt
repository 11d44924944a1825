// Stands in for the API server's crash report intake (client app.support.CrashReporter.uploadQueuedReports).
package stubs.server

import org.json.JSONObject

class CrashRoutes {
    private val reports = ArrayList<JSONObject>()

    val routes = listOf(
        // Signed in or not; a report is well-formed when it is an object with a summary.
        Route("POST", "/api/v1/client/crash", auth = false) { call ->
            val sent = call.json()?.optJSONArray("reports") ?: return@Route errorReply(400, "reports are required")
            val accepted = (0 until sent.length()).mapNotNull { sent.optJSONObject(it) }.filter { it.optString("summary").isNotBlank() }
            reports += accepted
            jsonReply(JSONObject().put("accepted", accepted.size))
        },
    )
}
