/*
 * A disposable handle to one pending element in an EditSession slot ring; disposing it empties its
 * slot under the session's lock.
 */
package app.buffer

import coroutine.Disposable
import coroutine.Waiter

class BufferSlotHandle(
    val buffer: EditSession,
    val index: Long,
    val element: Any?,
    val continuation: Waiter,
) : Disposable {
    override fun dispose() {
        synchronized(buffer) {
            // Skips indices the head has already passed and slots that another handle now
            // occupies.
            if (index < buffer.headIndex()) return
            val slots = buffer.slots!!
            val mask = slots.size - 1
            if (slots[index.toInt() and mask] !== this) return
            slots.clearSlot(index, FilterMode.EMPTY)
            buffer.trimHead()
        }
    }
}
