package app.billing

import app.account.OrderParser
import app.account.PayOrder
import app.account.QuotaParser
import app.account.VoiceDurationCatalog
import app.account.VoiceDurationPack
import app.network.ApiClient
import org.json.JSONObject

/** Membership plans, voice-minute packs and their orders (/api/v1/pay). */
class BillingManager(private val api: ApiClient) {
    /** Plans with a blank code are dropped; an unknown feature is kept but no card lists it. */
    suspend fun fetchPlans(): PlanCatalog {
        val reply = api.get("/api/v1/pay/plans", false)
        val plans = ArrayList<Plan>()
        val array = reply.optJSONArray("plans")
        for (i in 0 until (array?.length() ?: 0)) {
            val obj = array!!.optJSONObject(i) ?: continue
            val code = obj.optString("code")
            if (code.isBlank()) continue
            val features = LinkedHashMap<String, PlanFeature>()
            obj.optJSONObject("features")?.let { map ->
                for (key in map.keys()) {
                    val f = map.optJSONObject(key) ?: continue
                    features[key] = PlanFeature(f.optBoolean("included"), f.optInt("limit"))
                }
            }
            plans.add(
                Plan(code, obj.optString("name").ifBlank { code }, obj.optInt("monthCents"), obj.optInt("yearCents"), obj.optBoolean("recommended"), features),
            )
        }
        return PlanCatalog(plans, QuotaParser.parseCatalog(reply).methods)
    }

    suspend fun fetchVoiceCatalog(): VoiceDurationCatalog = QuotaParser.parseCatalog(api.get("/api/v1/pay/voice-packs", false))

    /** Orders [plan] for a [period] of "month" or "year", to be paid by [method] ("app", "h5" or "alipay"). */
    suspend fun createPlanOrder(plan: Plan, period: String, method: String): PayOrder =
        createOrder(JSONObject().put("product", "plan").put("planCode", plan.code).put("period", period).put("method", method))

    suspend fun createVoiceOrder(pack: VoiceDurationPack, method: String): PayOrder =
        createOrder(JSONObject().put("product", "voice").put("skuId", pack.skuId).put("method", method))

    private suspend fun createOrder(body: JSONObject): PayOrder = OrderParser.parse(api.post("/api/v1/pay/orders", body))

    suspend fun fetchOrder(orderId: Long): PayOrder = OrderParser.parse(api.get("/api/v1/pay/orders/$orderId"))

    /** The signed-in account's orders, newest first. */
    suspend fun fetchOrders(): List<PayOrder> {
        val array = api.get("/api/v1/pay/orders").optJSONArray("items")
        return (0 until (array?.length() ?: 0)).mapNotNull { array!!.optJSONObject(it)?.let(OrderParser::parse) }
    }
}
