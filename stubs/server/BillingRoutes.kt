// Stands in for the API server's billing (/api/v1/pay) and usage (client app.billing.BillingManager): plans and voice packs
// are listed, orders are made but never paid, and membership stays free.
package stubs.server

import org.json.JSONArray
import org.json.JSONObject

class BillingRoutes(private val ai: AiRoutes) {
    private class Plan(val code: String, val name: String, val monthCents: Int, val yearCents: Int, val aiCalls: Int, val voiceMinutes: Int)

    private val plans = listOf(Plan("basic", "基础版", 1200, 9900, 300, 60), Plan("pro", "专业版", 2500, 19900, -1, -1))

    /** voice pack sku → (seconds, cents). */
    private val voicePacks = linkedMapOf("voice_600" to (600 to 600), "voice_3600" to (3600 to 3000))

    private val methods = JSONArray(listOf("wechat", "alipay"))

    /** order id → (account, order as app.account.OrderParser reads it). */
    private val orders = LinkedHashMap<Long, Pair<String, JSONObject>>()

    private fun feature(limit: Int) =
        if (limit < 0) JSONObject().put("included", true) else JSONObject().put("included", false).put("limit", limit)

    /** The amount of what [body] orders (a plan and its period, or a voice pack), or null when it names nothing sold. */
    private fun amountOf(body: JSONObject): Int? = when (body.optString("product")) {
        "plan" -> plans.firstOrNull { it.code == body.optString("planCode") }?.let {
            when (body.optString("period")) {
                "month" -> it.monthCents
                "year" -> it.yearCents
                else -> null
            }
        }
        "voice" -> voicePacks[body.optString("skuId")]?.second
        else -> null
    }

    val routes = listOf(
        Route("GET", "/api/v1/pay/plans", auth = false) { _ ->
            val items = JSONArray()
            for (p in plans) {
                items.put(
                    JSONObject().put("code", p.code).put("name", p.name).put("monthCents", p.monthCents).put("yearCents", p.yearCents)
                        .put("recommended", p.code == "pro")
                        .put("features", JSONObject().put("ai", feature(p.aiCalls)).put("voice", feature(p.voiceMinutes))),
                )
            }
            jsonReply(JSONObject().put("plans", items).put("methods", methods))
        },
        Route("GET", "/api/v1/pay/voice-packs", auth = false) { _ ->
            val packs = JSONArray(voicePacks.map { (sku, p) -> JSONObject().put("skuId", sku).put("seconds", p.first).put("cents", p.second) })
            jsonReply(JSONObject().put("packs", packs).put("methods", methods))
        },
        Route("POST", "/api/v1/pay/orders") { call ->
            val body = call.json() ?: JSONObject()
            val amount = amountOf(body) ?: return@Route errorReply(400, "no such plan, period or pack")
            val method = body.optString("method", "h5")
            if (method !in listOf("h5", "app", "alipay")) return@Route errorReply(400, "no such payment method")
            val id = orders.size + 1L
            val page = "${call.baseUrl}/pay/$id"
            val order = JSONObject().put("orderId", id).put("tradeNo", "SI%08d".format(id)).put("amountCents", amount)
                .put("method", method).put(if (method == "alipay") "alipayUrl" else "payUrl", page).put("expireMinutes", 30)
                .put("status", "PENDING")
            orders[id] = call.account to order
            jsonReply(order)
        },
        Route("GET", "/api/v1/pay/orders") { call ->
            jsonReply(JSONObject().put("items", JSONArray(orders.values.filter { it.first == call.account }.map { it.second }.reversed())))
        },
        Route("GET", "/api/v1/pay/orders/<id>") { call ->
            val (owner, order) = orders[call.param("id").toLongOrNull()] ?: return@Route errorReply(404, "no such order")
            if (owner != call.account) errorReply(404, "no such order") else jsonReply(order)
        },
        Route("GET", "/api/v1/pay/membership") { _ ->
            jsonReply(JSONObject().put("plan", JSONObject().put("code", "free").put("name", "Free")).put("planExpiry", JSONObject.NULL))
        },
        // Usage of the free plan: the AI calls counted by AiRoutes; no voice time is bought.
        Route("GET", "/api/v1/account/quota") { call ->
            val used = ai.used(call.account)
            val ai = JSONObject().put("used", used).put("monthly", AiRoutes.FREE_CALLS).put("unlimited", false)
                .put("remaining", (AiRoutes.FREE_CALLS - used).coerceAtLeast(0))
            val voice = JSONObject().put("usedSeconds", 0).put("availableSeconds", 0).put("skuId", "voice_600")
                .put("freeUtterancesAllowance", 10).put("freeUtterancesRemaining", 10)
            jsonReply(
                JSONObject().put("planCode", "free").put("planName", "免费版").put("expired", false)
                    .put("items", JSONObject().put("ai", ai)).put("cyrillicVoice", voice),
            )
        },
    )
}
