/*
 * Callable that switches on kind: kinds 0 and 1 pass a Long to the native owner bridge for
 * ownerId, and any other kind tests a clipboard entry's age.
 */
package app.engine.session

import cn.alsano.ime.engine.NativeOwnerBridge
import cn.alsano.ime.keyboard.panel.ClipboardStore

internal class OwnerAction(private val ownerId: Long, private val kind: Int) : (Any) -> Any? {
    override fun invoke(value: Any): Any? =
        when (kind) {
            0 -> NativeOwnerBridge.INSTANCE.actionSame(ownerId, value as Long)
            1 -> NativeOwnerBridge.INSTANCE.traceUndoSelect(ownerId, value as Long)
            else -> {
                // Here ownerId carries the current time; entries older than 90 days match.
                val at = (value as ClipboardStore.Entry).at
                // An entry whose timestamp is zero or below never matches, whatever ownerId holds.
                at > 0 && ownerId - at > 7776000000L
            }
        }
}
