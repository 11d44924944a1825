package util.list

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Node of a lock-free doubly linked list.
 */
abstract class LinkedListNode(prev: Segment?) {

	@Volatile
	private var `_prev$volatile`: Any? = prev
	@Volatile
	private var `_next$volatile`: Any? = null

	/**
	 * Clears the link to the previous node.
	 */
	internal fun clearPrev() {
		PREV_UPDATER[this] = null
	} // clearPrev

	/**
	 * Returns next link of this item, or null when there is none or it is [REMOVED].
	 */
	public fun getNext(): LinkedListNode? {
		val node = NEXT_UPDATER[this]
		// The REMOVED marker is reported as null, so callers see it as the end of the list.
		if (node === REMOVED) return null
		return node as LinkedListNode?
	} // getNext

	/**
	 * True when this item is removed.
	 */
	public abstract val isRemoved: Boolean

	/**
	 * Unlinks this item from its neighbours, skipping neighbours that are removed too.
	 */
	public fun remove() {
		// nothing to unlink without a next node
		if (getNext() == null) return
		removeLoop@ while (true) {
			// find the nearest previous node that is not removed
			var prev = PREV_UPDATER[this] as LinkedListNode?
			while (prev != null && prev.isRemoved) {
				// prev is also removed, so pick its prev as prev
				prev = PREV_UPDATER[prev] as LinkedListNode?
			}
			var next = getNext()!!
			while (next.isRemoved) {
				// next is also removed, so pick its next as next
				next = next.getNext() ?: break
			}
			// make my next points to prev
			while (true) {
				val oldPrev = PREV_UPDATER[next]
				// A prev that is already null on next stays null; only a non-null link is
				// replaced. The compareAndSet retries if another thread changed it meanwhile.
				val newPrev = if (oldPrev == null) null else prev
				if (PREV_UPDATER.compareAndSet(next, oldPrev, newPrev)) {
					break
				}
				// prev changed -> retry
			}
			// make prev's next to point next
			if (prev != null) {
				NEXT_UPDATER[prev] = next
			}
			// retry while next or prev got removed meanwhile
			if (!(next.isRemoved && next.getNext() != null) && (prev == null || !prev.isRemoved)) {
				break@removeLoop
			}
		} // removeLoop
	} // remove

	internal companion object {

		// to update our links atomically
		val NEXT_UPDATER: AtomicReferenceFieldUpdater<LinkedListNode, Any?> =
			AtomicReferenceFieldUpdater.newUpdater(LinkedListNode::class.java, Any::class.java, "_next\$volatile")
		val PREV_UPDATER: AtomicReferenceFieldUpdater<LinkedListNode, Any?> =
			AtomicReferenceFieldUpdater.newUpdater(LinkedListNode::class.java, Any::class.java, "_prev\$volatile")
	} // companion
} // LinkedListNode
