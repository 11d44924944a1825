package app.account

import org.json.JSONObject

/** 创建支付订单结果。 */
data class PayOrder(
    val orderId: Long,
    val tradeNo: String,
    val amountCents: Int,
    val method: String,
    val payUrl: String?,
    val expireMinutes: Int,
    val wechat: JSONObject?,
    val status: String,
)
