// Stands in for the API server's accounts (client app.account.BackupService): SMS sign-in, profile, sign-out and the
// account's device list (/api/v1/account, /api/v1/devices).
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
    private val sessions = HashMap<String, Session>()
    private val devices = HashMap<String, LinkedHashMap<String, Device>>()

    /** The session of [token]; none once the device it was issued to is revoked. */
    fun session(token: String?): Session? =
        sessions[token]?.takeIf { it.deviceId == null || devices[it.account]?.get(it.deviceId)?.revoked != true }

    fun session(request: RecordedRequest): Session? =
        session(request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim())

    /**
     * Signs [phone] in with an SMS [code]: any well-formed pair (11 digits starting with 1, 6 digits) is accepted, else
     * null. The token is derived from the phone and the device (`device_id`, `platform`, `name`, `model` in [device]).
     */
    fun signIn(phone: String, code: String, device: JSONObject): String? {
        if (!wellFormedPhone(phone) || !code.matches(Regex("\\d{6}"))) return null
        val deviceId = device.optString("device_id").takeIf { it.isNotBlank() }
        val token = "st_" + sha256Hex("$secret|$phone|${deviceId.orEmpty()}".toByteArray()).take(40)
        sessions[token] = Session(phone, deviceId)
        seen(phone, deviceId, device)
        return token
    }

    /** The profile of [phone] as app.account.AccountParser reads it, computed from the number; the plan is always free. */
    fun profile(phone: String): JSONObject = JSONObject()
        .put("id", phone.takeLast(9).toLong())
        .put("phoneMasked", phone.take(3) + "****" + phone.takeLast(4))
        .put("nickname", "用户" + phone.takeLast(4))
        .put("avatarUrl", "")
        .put("plan", JSONObject().put("code", "free").put("name", "免费版"))
        .put("planExpiry", JSONObject.NULL)
        .put("inviteCode", sha256Hex("invite|$phone".toByteArray()).take(8).uppercase())

    private fun wellFormedPhone(phone: String) = phone.matches(Regex("1\\d{10}"))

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
        Route("POST", "/api/v1/account/sms", auth = false) { call ->
            val phone = call.json()?.optString("phone").orEmpty().trim()
            if (!wellFormedPhone(phone)) errorReply(400, "a mobile number of 11 digits is required")
            else jsonReply(JSONObject().put("sent", true).put("resendAfter", 60))
        },
        Route("POST", "/api/v1/account/login", auth = false) { call ->
            val body = call.json() ?: JSONObject()
            val phone = body.optString("phone").trim()
            val code = body.optString("code").trim()
            when {
                phone.isEmpty() || code.isEmpty() -> errorReply(400, "phone and code are required")
                else -> signIn(phone, code, body)?.let { jsonReply(JSONObject().put("token", it).put("account", profile(phone))) }
                    ?: errorReply(401, "wrong phone or code")
            }
        },
        // The carrier's one-key sign-in needs its SDK on the phone, which the app does not have.
        Route("POST", "/api/v1/account/login/onekey", auth = false) { _ -> errorReply(400, "one-key sign-in is not available") },
        Route("GET", "/api/v1/account/profile") { call -> jsonReply(profile(call.account)) },
        Route("POST", "/api/v1/account/logout") { call ->
            sessions.values.removeIf { it === call.session }
            jsonReply(JSONObject())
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
