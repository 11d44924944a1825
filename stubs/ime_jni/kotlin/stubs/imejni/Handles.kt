// Stand-in for the native ime_jni library: its handle table. Native objects cross JNI as raw longs;
// here each long names an entry of this table, so free and close work and a stale handle fails with
// IllegalArgumentException instead of touching freed memory.
package stubs.imejni

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

internal object Handles {
    private val table = ConcurrentHashMap<Long, Any>()
    private val next = AtomicLong(0x7f0000)

    fun put(value: Any): Long = next.addAndGet(16).also { table[it] = value }

    fun <T : Any> get(handle: Long, type: Class<T>): T =
        type.cast(table[handle]?.takeIf { type.isInstance(it) } ?: stale(handle, type))

    /** Frees [handle]; 0 is ignored, and a stale or foreign handle throws. */
    fun <T : Any> free(handle: Long, type: Class<T>): T? {
        if (handle == 0L) return null
        val value = get(handle, type)
        table.remove(handle, value)
        return value
    }

    private fun stale(handle: Long, type: Class<*>): Nothing =
        throw IllegalArgumentException("stale or foreign ${type.simpleName} handle $handle")
}

internal inline fun <reified T : Any> handle(h: Long): T = Handles.get(h, T::class.java)

internal inline fun <reified T : Any> freeHandle(h: Long): T? = Handles.free(h, T::class.java)

/** nativeLastError: the message of the last failed call on this thread. */
internal object LastError {
    private val text = ThreadLocal<String?>()

    fun get(): String? = text.get()

    /** Runs [block]; on failure records the message and returns [fallback]. */
    fun <T> guard(fallback: T, block: () -> T): T {
        text.set(null)
        return try {
            block()
        } catch (e: Exception) {
            text.set(e.message ?: e.javaClass.simpleName)
            fallback
        }
    }
}
