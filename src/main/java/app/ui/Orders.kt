package app.ui

import app.account.BackupService
import app.account.OrderParser
import app.account.PayOrder
import app.account.VoiceDurationPack
import org.json.JSONObject

/**
 * Orders the voice-minute [pack], to be paid by [method] ("app", "h5" or "alipay"). [token] stays
 * the same while the same pack and method are tapped again; it goes with the order as its request
 * id, so the server can tell a repeated tap from a new order.
 */
suspend fun createOrder(service: BackupService, pack: VoiceDurationPack, method: String, token: String): PayOrder {
    val body = JSONObject().put("product", "voice").put("skuId", pack.skuId).put("method", method).put("requestId", token)
    return OrderParser.parse(service.httpClient.post("/api/v1/pay/orders", body))
}
