/*
 * Starts a background status check for the current pay order when invoked, reading the order id
 * from shared Compose state. The checked flag works as a guard. It is set before
 * CheckOrderStatusJob is launched in the given scope, and that job receives the same flag together
 * with the order, input and pending states.
 */
package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import app.account.PayOrder
import app.ime.LanguageEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CheckOrderAction(
    private val orderIdState: MutableState<Long>,
    private val checkedState: MutableState<Boolean>,
    private val orderState: MutableState<PayOrder?>,
    private val inputState: MutableState<String>,
    private val pendingState: MutableState<Int>,
    private val engine: LanguageEngine,
    private val context: Context,
    private val scope: CoroutineScope
) : () -> Unit {
    override fun invoke() {
        val orderId = orderIdState.value
        // An id of 0L returns at once, leaving the checked flag untouched.
        if (orderId == 0L) {
            return
        }
        // Only one check runs at a time.
        if (!checkedState.value) {
            // Set before the launch so that a repeated invoke returns early until the flag is
            // cleared again; the job is handed this flag.
            checkedState.value = true
            scope.launch(
                block = CheckOrderStatusJob(
                    engine,
                    orderId,
                    checkedState,
                    context,
                    orderIdState,
                    orderState,
                    inputState,
                    pendingState
                )
            )
        }
    }
}
