/*
 * Wraps a native pointer so that its callback disposes the pointer only after the handle is
 * released and no use or consume block still borrows it. All three entry points lock on the shared
 * NativeRef. Each handle also registers a phantom reference, mapped to its NativeRef in the
 * companion's handles map. That reference is queued on referenceQueue once the handle becomes
 * unreachable, and a daemon thread is started beside it.
 */
package app.engine.session

import java.lang.ref.PhantomReference
import java.lang.ref.ReferenceQueue
import java.util.concurrent.ConcurrentHashMap

/** Owns a native pointer that the callback disposes once the handle is closed or consumed and no longer borrowed. */
class NativeOwnerHandle(pointer: Long, callback: (Long) -> Any?) : AutoCloseable {
    private val nativeRef = NativeRef(pointer, callback).also { require(pointer != 0L) }
    private val phantomRef = synchronized(handles) {
        PhantomReference(this, referenceQueue).also { handles[it] = nativeRef }
    }
    fun <T> consume(operation: (Long) -> T): T = synchronized(nativeRef) {
        val current = nativeRef.requirePointer()
        check(nativeRef.borrowCount == 0) { "Cannot consume a borrowed native reference" }
        nativeRef.borrowCount++
        return try {
            // consume zeroes the pointer before the final disposeIfUnused runs, so ownership
            // passes to the operation and the callback never fires. If the operation throws, the
            // handle keeps the pointer.
            operation(current).also { nativeRef.pointer = 0L; nativeRef.released = true; handles.remove(phantomRef); phantomRef.clear() }
        } finally { nativeRef.borrowCount--; nativeRef.disposeIfUnused() }
    }

    fun <T> use(operation: (Long) -> T): T = synchronized(nativeRef) {
        val current = nativeRef.requirePointer()
        nativeRef.borrowCount++
        return try {
            operation(current)
        } finally {
            nativeRef.borrowCount--
            nativeRef.disposeIfUnused()
        }
    }

    override fun close() {
        val map = handles
        val ref = phantomRef
        try {
            // While borrowed, disposal is deferred to the last block's finally, and the map entry
            // is dropped even if the callback throws.
            synchronized(nativeRef) { nativeRef.released = true; nativeRef.disposeIfUnused() }
        } finally {
            map.remove(ref)
            ref.clear()
        }
    }

    companion object {
        internal val referenceQueue = ReferenceQueue<NativeOwnerHandle>()
        internal val handles = ConcurrentHashMap<PhantomReference<NativeOwnerHandle>, NativeRef>()
        init {
            Thread(ReferenceCleaner(), "ime-native-retire").apply { isDaemon = true; start() }
        }
    }
}
