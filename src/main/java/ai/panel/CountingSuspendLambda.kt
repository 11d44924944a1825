/*
 * Builds a coroutine body that runs the block, then bumps the shared counter and reports the new
 * count; a throw skips counting.
 */
package ai.panel

import callback.BackspaceListener
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

fun <T, R> Ref.IntRef.countingSuspendLambda(
    block: suspend (T) -> R,
    value: T,
    resultListener: BackspaceListener,
): suspend CoroutineScope.() -> R {
    return {
        val result = block(value)
        element += 1
        resultListener.onResult(element)
        result
    }
}
