package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import app.account.PayOrder
import app.billing.BillingManager
import app.ime.LanguageEngine
import app.network.ApiException
import app.translate.ui.getErrorMessage
import cn.alsano.ime.R
import ime.ui.compose.ImeUiHelpers
import kotlinx.coroutines.CoroutineScope

/**
 * One status check of order [orderId]. A paid, failed or expired order is done with: the pending
 * order is cleared and the page reloads. A pending one stays and [messageState] says it is not
 * paid yet. [checkingState] is cleared however the check ends.
 */
class CheckOrderStatusJob(
    private val engine: LanguageEngine,
    private val orderId: Long,
    private val checkingState: MutableState<Boolean>,
    private val context: Context,
    private val orderIdState: MutableState<Long>,
    private val orderState: MutableState<PayOrder?>,
    private val messageState: MutableState<String>,
    private val refreshCounter: MutableState<Int>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val order = BillingManager(engine.apiClient).fetchOrder(orderId)
            orderState.value = order
            when (order.status) {
                "SUCCESS", "FAILED", "EXPIRED" -> {
                    orderIdState.value = 0L
                    messageState.value = ""
                    refreshCounter.value += 1
                    ImeUiHelpers.showToast(context, context.getString(if (order.status == "SUCCESS") 2131427911 else 2131427905))
                }
                else -> {
                    messageState.value = context.getString(R.string.pay_not_paid)
                    ImeUiHelpers.showToast(context, messageState.value)
                }
            }
        } catch (e: ApiException) {
            ImeUiHelpers.showToast(context, getErrorMessage(context, e))
        } finally {
            checkingState.value = false
        }
    }
}
