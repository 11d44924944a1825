// Stands in for the API server's billing (/api/v1/pay): orders are made but never paid, and membership stays free.
package stubs.server

import org.json.JSONObject

class BillingRoutes {
    /** order id → (account, order as app.account.OrderParser reads it). */
    private val orders = HashMap<Long, Pair<String, JSONObject>>()

    val routes = listOf(
        Route("POST", "/api/v1/pay/orders") { call ->
            val body = call.json() ?: JSONObject()
            val id = orders.size + 1L
            val order = JSONObject().put("orderId", id).put("tradeNo", "SI%08d".format(id))
                .put("amountCents", body.optInt("amountCents")).put("method", body.optString("method", "h5"))
                .put("payUrl", "${call.baseUrl}/api/v1/pay/orders/$id").put("expireMinutes", 30).put("status", "PENDING")
            orders[id] = call.account to order
            jsonReply(order)
        },
        Route("GET", "/api/v1/pay/orders/<id>") { call ->
            val (owner, order) = orders[call.param("id").toLongOrNull()] ?: return@Route errorReply(404, "no such order")
            if (owner != call.account) errorReply(404, "no such order") else jsonReply(order)
        },
        Route("GET", "/api/v1/pay/membership") { _ ->
            jsonReply(JSONObject().put("plan", JSONObject().put("code", "free").put("name", "Free")).put("planExpiry", JSONObject.NULL))
        },
    )
}
