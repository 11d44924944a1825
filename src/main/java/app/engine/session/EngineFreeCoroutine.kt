package app.engine.session

import cn.alsano.ime.engine.NativeBridge
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Closes the owner when one took the engine, and rethrows its close error before the raw handle is
 * touched. The raw handle is freed only while it is non-zero, meaning no owner took it.
 */
internal fun engineFreeCoroutine(
    ownerRef: Ref.ObjectRef<EngineOwner?>,
    nativeHandle: Ref.LongRef,
): suspend CoroutineScope.() -> Unit = {
    val owner = ownerRef.element
    if (owner != null) {
        owner.openWriter().await().throwIfError()
    }
    val handle = nativeHandle.element
    if (handle != 0L) {
        NativeBridge.INSTANCE.nativeEngineFree(handle)
    }
}
