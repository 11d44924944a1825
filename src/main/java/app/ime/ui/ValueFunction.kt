/*
 * Computes one of four results from its input, picked by kind. Kinds 0 and 1 scale a size into a
 * slide offset. Kind 2 wraps a native call on a Long handle in NativeFreeToken. Any other kind
 * tests whether a Lock's span ends past amount.
 */
package app.ime.ui

import app.engine.session.NativeFreeToken
import cn.alsano.ime.engine.NativeOwnerBridge
import ime.session2.Lock
import kotlin.math.roundToInt

internal class ValueFunction(
    private val amount: Int,
    private val kind: Int
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        return when (kind) {
            0 -> ((p1 as Int) * 0.08f).roundToInt() * amount
            1 -> ((p1 as Int) * -0.04f).roundToInt() * amount
            2 -> NativeFreeToken(
                NativeOwnerBridge.INSTANCE.publicationAction(
                    p1 as Long,
                    amount
                )
            )
            else -> {
                // This is true when the end of the locked text lies past amount. For start 3, text
                // "ab" and amount 4, the end is 5, so the result is true.
                val lock = p1 as Lock
                lock.start + lock.lockedText.length > amount
            }
        }
    }
}
