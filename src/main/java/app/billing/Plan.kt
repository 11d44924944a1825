package app.billing

/** A membership plan as sold: its price per month and per year, and what it includes. */
data class Plan(
    val code: String,
    val title: String,
    val monthCents: Int,
    val yearCents: Int,
    val recommended: Boolean,
    val features: Map<String, PlanFeature>,
)

/** One feature of a plan: included without limit, or up to [limit] a month. */
data class PlanFeature(val included: Boolean, val limit: Int)

/** The features a plan card lists, in this order. */
object PlanFeatures {
    val keys: List<String> = listOf("ai", "voice")
}

/** The plans on sale and the payment methods they can be paid with. */
data class PlanCatalog(val plans: List<Plan>, val methods: List<String>)
