package app.ui4

import coroutine.v_2
import coroutine.x_2
import java.util.concurrent.atomic.AtomicReference

/**
 * atomicRef holds at most one current slot, and every invoke replaces it, so the latest caller
 * always takes over.
 */
internal class AtomicLatestCoroutine<T, R>(
    val source: v_2.() -> T,
    val atomicRef: AtomicReference<ValueSlot<T>?>,
    val body: suspend (T) -> R,
) {
    suspend fun invoke(scope: v_2): R {
        val valueSlot = ValueSlot(x_2.o(scope.m()), scope.source())
        atomicRef.getAndSet(valueSlot)?.let { x_2.h(it.owner) } // wait on the previous holder's job.
        try {
            return body(valueSlot.value) // run current coroutine.
        } finally {
            atomicRef.compareAndSet(valueSlot, null) // release the slot unless a newer one replaced it.
        }
    }
}
