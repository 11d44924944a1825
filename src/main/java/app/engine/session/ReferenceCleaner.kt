/*
 * Loops forever, taking each queued reference and removing its registered handle under the map's
 * lock. If a handle was registered, it is marked released and disposed when unused.
 */
package app.engine.session

internal class ReferenceCleaner : Runnable {
    override fun run() {
        while (true) {
            val reference = NativeOwnerHandle.referenceQueue.remove()
            val ref = synchronized(NativeOwnerHandle.handles) { NativeOwnerHandle.handles.remove(reference) }
            if (ref != null) synchronized(ref) {
                ref.released = true
                ref.disposeIfUnused()
            }
            reference.clear()
        }
    }
}
