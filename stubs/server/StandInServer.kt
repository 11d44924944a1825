// Stands in for the app's API server (the `api_base_url` setting): REST under /api/v1 and the sync WebSocket, on loopback.
package stubs.server

import android.content.Context
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject

/**
 * The API server on 127.0.0.1 and a free port, with what clients upload kept in memory:
 *
 *     val server = StandInServer().apply { start() }
 *     server.pointAppAt(context)   // api_base_url = server.baseUrl
 *     ...
 *     server.stop()
 *
 * Each area of the API is one class with its routes; a later area adds its class to [routes].
 */
class StandInServer(dataDir: File = File("stubs/server/data")) {
    private val web = MockWebServer()
    private val notifier = Notifier()
    private val accounts = Accounts(notifier)
    private val ai = AiRoutes()
    private val routes: List<Route> = listOf(
        accounts.routes,
        BackupRoutes().routes,
        WordPackRoutes(dataDir).routes,
        SyncRoutes(accounts, notifier).routes,
        ai.routes,
        BillingRoutes(ai).routes,
        OfflineRoutes().routes,
        CrashRoutes().routes,
    ).flatten()

    /** The devices connected to the sync WebSocket, by id. */
    val socketDevices: List<String?> get() = notifier.connected

    /** `http://127.0.0.1:<port>`, once started. */
    val baseUrl: String get() = "http://127.0.0.1:${web.port}"

    fun start(): String {
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = route(request)
        }
        web.start(InetAddress.getByName("127.0.0.1"), 0)
        return baseUrl
    }

    fun stop() = web.shutdown()

    /** Points the app at this server: `api_base_url` in the `ime_settings` preferences of [context]. */
    fun pointAppAt(context: Context) {
        context.getSharedPreferences("ime_settings", Context.MODE_PRIVATE).edit().putString("api_base_url", baseUrl).commit()
    }

    /** A token for [phone] (signed in with an SMS [code] as `POST /api/v1/account/login` does), for tests that need one. */
    fun signIn(phone: String, code: String = "000000", deviceId: String? = null): String =
        synchronized(this) { accounts.signIn(phone, code, JSONObject().put("device_id", deviceId ?: "")) }!!

    private fun route(request: RecordedRequest): MockResponse = synchronized(this) {
        val path = request.requestUrl?.pathSegments.orEmpty().joinToString("/", prefix = "/")
        for (route in routes) {
            val params = route.match(request.method.orEmpty(), path) ?: continue
            val session = accounts.session(request)
            if (route.auth && session == null) return errorReply(401, "sign-in required")
            val call = Call(request, params, session)
            if (session != null) accounts.seen(session.account, call.deviceId)
            return route.handle(call)
        }
        errorReply(404, "not found")
    }
}

/** One route: [method] and a path whose `<name>` parts each match one segment; [auth] asks for a valid Bearer token. */
class Route(val method: String, pattern: String, val auth: Boolean = true, val handle: (Call) -> MockResponse) {
    private val names = Regex("<(\\w+)>").findAll(pattern).map { it.groupValues[1] }.toList()
    private val regex = Regex(pattern.replace(Regex("<\\w+>"), "([^/]+)"))

    fun match(method: String, path: String): Map<String, String>? =
        if (method != this.method) null else regex.matchEntire(path)?.let { names.zip(it.groupValues.drop(1)).toMap() }
}

/** A signed-in caller: the account and the device the token was issued to. */
data class Session(val account: String, val deviceId: String?)

/** One request as a route sees it. */
class Call(val request: RecordedRequest, private val params: Map<String, String>, val session: Session?) {
    /** The signed-in account (routes with auth only). */
    val account: String get() = session!!.account

    /** The calling device: its X-Device-Id header, else the device of its token. */
    val deviceId: String? get() = header("X-Device-Id")?.takeIf { it.isNotBlank() } ?: session?.deviceId?.takeIf { it.isNotBlank() }

    val bytes: ByteArray by lazy { request.body.readByteArray() }

    /** The base URL the caller used (its Host header). */
    val baseUrl: String get() = "http://" + header("Host")

    fun param(name: String): String = params.getValue(name)

    fun query(name: String): String? = request.requestUrl?.queryParameter(name)

    fun header(name: String): String? = request.getHeader(name)

    /** The body as a JSON object, or null when it is not one. */
    fun json(): JSONObject? = runCatching { JSONObject(bytes.toString(Charsets.UTF_8)) }.getOrNull()
}

fun jsonReply(body: JSONObject, code: Int = 200): MockResponse =
    MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

/** An error reply as the clients read it: `{"detail": ...}`. */
fun errorReply(code: Int, detail: String): MockResponse = jsonReply(JSONObject().put("detail", detail), code)

fun bytesReply(body: ByteArray, type: String = "application/octet-stream"): MockResponse =
    MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(body))

fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

/** The time now as the clients write it, e.g. `2025-01-31T08:00:00Z`. */
fun now(): String = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).toString()
