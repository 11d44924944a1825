/*
 * Usage of one quota item; remaining is nullable, unlike the other counts.
 */
package app.account

data class QuotaItem(val used: Int, val monthly: Int, val unlimited: Boolean, val remaining: Int?)
