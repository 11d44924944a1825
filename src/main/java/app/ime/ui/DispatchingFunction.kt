/*
 * Kind 0 is the save function of AppNavigator's saver; the other kinds merge coroutine contexts,
 * count or pick thread-context elements, log a pack failure, or return a fixed value.
 */
package app.ime.ui

import android.util.Log
import kotlinx.coroutines.ThreadContextElement
import java.util.ArrayList
import kotlin.coroutines.CoroutineContext

/** 多个二元回调合在一个类里，按 [kind] 分派。 */
class DispatchingFunction(
    val kind: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? {
        return when (kind) {
            0 -> {
                // toList takes a snapshot of the stack before mapping, so [HOME, X] saves
                // [HOME.ordinal, X.ordinal].
                val backStack = (second as AppNavigator).backStack.toList()
                backStack.mapTo(ArrayList(backStack.size)) { it.ordinal }
            }
            1 -> Unit
            2 -> Unit
            3 -> {
                Log.w("ImeGraph", "词库解封失败:" + (first as String), second as Exception)
                Unit
            }
            4 -> first as Boolean
            5 -> (first as CoroutineContext).plus(second as CoroutineContext.Element)
            6 -> (first as CoroutineContext).plus(second as CoroutineContext.Element)
            7 -> (first as Int) + 1
            // Only ThreadContextElement values change the count: a null first gives 2, 2 gives 3,
            // and 0 yields the element itself.
            8 -> if (second is ThreadContextElement<*>) ((first as? Int) ?: 1).let { if (it == 0) second else it + 1 } else first
            9 -> (first as ThreadContextElement<*>?) ?: (second as? ThreadContextElement<*>)
            else -> first
        }
    }
}
