package app.engine.session

import cn.alsano.ime.engine.NativeBridge
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Any error from the owner's check is rethrown before the raw handle is touched. The raw handle is
 * freed only while it is non-zero, meaning no owner took it.
 */
internal fun engineFreeCoroutine(
    ownerRef: Ref.ObjectRef<EngineOwner?>,
    nativeHandle: Ref.LongRef,
): suspend CoroutineScope.() -> Unit = {
    val owner = ownerRef.element
    if (owner != null) {
        owner.checkOpen().await()?.throwIfError()
    }
    val handle = nativeHandle.element
    if (handle != 0L) {
        NativeBridge.nativeEngineFree(handle)
    }
}
