// Stands in for the API server's accounts: sign-in tokens and the account's device list (/api/v1/account/login, /api/v1/devices).
package stubs.server

import java.util.UUID
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

class Accounts(private val notifier: Notifier) {
    private class Device(val id: String, var platform: String, var name: String, var model: String, var lastSeenAt: String) {
        var revoked = false
    }

    private val secret = UUID.randomUUID().toString()
    private val passwords = HashMap<String, String>()
    private val sessions = HashMap<String, Session>()
    private val devices = HashMap<String, LinkedHashMap<String, Device>>()

    /** The session of [token]; none once the device it was issued to is revoked. */
    fun session(token: String?): Session? =
        sessions[token]?.takeIf { it.deviceId == null || devices[it.account]?.get(it.deviceId)?.revoked != true }

    fun session(request: RecordedRequest): Session? =
        session(request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim())

    /**
     * Signs [phone] in: the first sign-in sets the password, later ones must repeat it (else null).
     * The token is derived from the credentials and the device (`device_id`, `platform`, `name`, `model` in [device]).
     */
    fun signIn(phone: String, password: String, device: JSONObject): String? {
        if (passwords.getOrPut(phone) { password } != password) return null
        val deviceId = device.optString("device_id").takeIf { it.isNotBlank() }
        val token = "st_" + sha256Hex("$secret|$phone|$password|${deviceId.orEmpty()}".toByteArray()).take(40)
        sessions[token] = Session(phone, deviceId)
        seen(phone, deviceId, device)
        return token
    }

    /** Records a call of [account] from [deviceId]: a new device is added (and announced), a known one updated. */
    fun seen(account: String, deviceId: String?, info: JSONObject = JSONObject()) {
        if (deviceId == null) return
        val list = devices.getOrPut(account) { LinkedHashMap() }
        val known = list[deviceId]
        val device = known ?: Device(deviceId, "android", "", "", now()).also { list[deviceId] = it }
        device.lastSeenAt = now()
        info.optString("platform").takeIf { it.isNotBlank() }?.let { device.platform = it }
        info.optString("name").takeIf { it.isNotBlank() }?.let { device.name = it }
        info.optString("model").takeIf { it.isNotBlank() }?.let { device.model = it }
        if (known == null) notifier.notify(account, "devices", list.size.toLong(), "", deviceId)
    }

    val routes = listOf(
        Route("POST", "/api/v1/account/login", auth = false) { call ->
            val body = call.json() ?: JSONObject()
            val phone = body.optString("phone").trim()
            val password = body.optString("password")
            when {
                phone.isEmpty() || password.isEmpty() -> errorReply(400, "phone and password are required")
                else -> signIn(phone, password, body)?.let { jsonReply(JSONObject().put("token", it)) }
                    ?: errorReply(401, "wrong phone or password")
            }
        },
        Route("GET", "/api/v1/devices") { call ->
            val items = JSONArray()
            for (d in devices[call.account].orEmpty().values) {
                items.put(
                    JSONObject().put("device_id", d.id).put("platform", d.platform).put("name", d.name).put("model", d.model)
                        .put("last_seen_at", d.lastSeenAt).put("current", d.id == call.deviceId).put("revoked", d.revoked),
                )
            }
            jsonReply(JSONObject().put("items", items))
        },
        Route("POST", "/api/v1/devices/<id>/revoke") { call ->
            val list = devices[call.account].orEmpty()
            val device = list[call.param("id")] ?: return@Route errorReply(404, "no such device")
            device.revoked = true
            notifier.notify(call.account, "devices", list.size.toLong(), "", call.deviceId)
            jsonReply(JSONObject().put("device_id", device.id).put("revoked", true))
        },
    )
}
