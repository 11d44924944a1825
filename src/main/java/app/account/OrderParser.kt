/*
 * Maps a server order JSON object to PayOrder using org.json opt getters, so missing fields become
 * 0 or empty strings instead of throwing.
 */
package app.account

import org.json.JSONObject

object OrderParser {
    @JvmStatic
    fun parse(obj: JSONObject): PayOrder {
        val orderId = obj.optLong("orderId")
        val tradeNo = obj.optString("tradeNo")
        val amountCents = obj.optInt("amountCents")
        val method = obj.optString("method")
        // 优先 payUrl,为空时回退到 alipayUrl
        val payUrl = obj.optString("payUrl").takeUnless { it.isBlank() }
            ?: obj.optString("alipayUrl").takeUnless { it.isBlank() }
        // If payUrl and alipayUrl are both blank, payUrl is null; a missing expireMinutes becomes
        // 30.
        val expireMinutes = obj.optInt("expireMinutes", 30)
        // wechat stays a raw JSONObject, or null if it is absent.
        val wechat = obj.optJSONObject("wechat")
        val status = obj.optString("status")
        return PayOrder(orderId, tradeNo, amountCents, method, payUrl, expireMinutes, wechat, status)
    }
}
