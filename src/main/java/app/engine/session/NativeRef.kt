package app.engine.session

/** Native pointer state; the callback disposes the pointer once it is released and no longer borrowed. */
internal class NativeRef(var pointer: Long, private val callback: (Long) -> Any?) {
    var released = false
    var borrowCount = 0
    /**
     * Zeroing the pointer before the callback runs stops a second call from disposing it twice.
     */
    fun disposeIfUnused() { if (released && borrowCount == 0) pointer.takeIf { it != 0L }?.let {
        pointer = 0; callback(it) } }
    fun requirePointer(): Long = if (released || pointer == 0L) error("Native reference was released or consumed") else pointer
}
