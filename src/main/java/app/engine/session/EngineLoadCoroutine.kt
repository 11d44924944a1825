/*
 * Builds a suspend block that loads a native engine and returns a ready SessionEngine. The block
 * creates the engine, derives or attaches a Chinese input session when one applies, and attaches
 * the user model. It then applies tuning settings and hands the engine to a native owner.
 * nativeHandle holds the raw handle from creation until the owner takes it, and ownerRef then
 * receives the owner. A free step such as engineFreeCoroutine can therefore release whichever of
 * the two exists when loading stops.
 */
package app.engine.session

import android.os.SystemClock
import android.util.Log
import app.engine.EngineLoadException
import cn.alsano.ime.engine.NativeBridge
import cn.alsano.ime.engine.NativeChineseInputBridge
import cn.alsano.ime.engine.NativeOwnerBridge
import java.io.File
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Nothing runs until the returned block is invoked, and the two refs are written only during that
 * run.
 */
internal fun engineLoadCoroutine(
    dict: File,
    key: ByteArray,
    nativeHandle: Ref.LongRef,
    assetLanguage: String,
    inputSession: ChineseInputSession?,
    chineseCallback: ((ChineseInputSession) -> Unit)?,
    packIdentity: String?,
    incognito: Boolean,
    isWarm: () -> Boolean,
    userModelFile: File?,
    userSourceFile: File?,
    userLearn: Boolean,
    phraseInComplete: Boolean,
    cacheGamma: Double,
    recallFlags: Int,
    ownerFile: File?,
    ownerRef: Ref.ObjectRef<EngineOwner?>,
    dispatcher: CoroutineDispatcher,
    executor: ExecutorService,
): suspend CoroutineScope.() -> SessionEngine = {
    val startedAt = SystemClock.uptimeMillis()
    val engineHandle = NativeBridge.INSTANCE.nativeEngineNew(dict.absolutePath, 7, key)
    nativeHandle.element = engineHandle
    val elapsed = SystemClock.uptimeMillis() - startedAt
    Log.i("ImeEngine", "load lang=$assetLanguage took=${elapsed}ms")
    if (engineHandle == 0L) {
        // A zero handle means the load failed. The message is the native last error, or a fixed
        // fallback when that is null.
        throw EngineLoadException(
            NativeBridge.INSTANCE.nativeLastError() ?: "\u8bcd\u5e93\u52a0\u8f7d\u5931\u8d25(\u672a\u77e5\u539f\u56e0)"
        )
    }
    var session = inputSession
    if (session == null && assetLanguage == "zh") {
        // A session is derived only for zh, with no session passed in, a callback present and a
        // non-empty pack identity.
        if (chineseCallback != null && !packIdentity.isNullOrEmpty()) {
            session = try {
                // isNullOrEmpty lets a whitespace-only identity through, so this require rejects
                // it.
                require(packIdentity.isNotBlank()) {
                    "Chinese input requires a pack generation identity"
                }
                ChineseEngineFactory.wrap(NativeChineseInputBridge.INSTANCE.fromEngine(engineHandle), packIdentity)
            } catch (e: Exception) {
                // Any Exception here ends as a null session, so loading continues without Chinese
                // input.
                Log.w("ImeEngine", "zh \u8f93\u5165\u8d44\u4ea7\u6d3e\u751f\u5931\u8d25", e)
                null
            }
            if (session != null) {
                chineseCallback(session)
            }
        }
    }
    if (session != null) {
        // This also holds for a session passed in: it needs zh and a non-null pack identity.
        require(assetLanguage == "zh")
        requireNotNull(packIdentity)
        session.handle.use { inputHandle ->
            NativeChineseInputBridge.INSTANCE.attachEngine(inputHandle, engineHandle, packIdentity)
        }
    }
    val incognitoMode = incognito || !isWarm()
    if (userModelFile != null) {
        val parentFile = userModelFile.parentFile
        // isDirectory is checked again after mkdirs fails, since the directory may exist by then.
        if (parentFile != null && !parentFile.isDirectory && !parentFile.mkdirs() && !parentFile.isDirectory) {
            throw EngineLoadException(
                "\u65e0\u6cd5\u521b\u5efa\u7528\u6237\u6a21\u578b\u76ee\u5f55: ${parentFile.absolutePath}",
                1,
            )
        }
        // An empty path is passed when there is no source file.
        val sourcePath = userSourceFile?.absolutePath ?: ""
        // A non-zero status is a failure and aborts the load.
        if (NativeBridge.INSTANCE.nativeUserAttach(engineHandle, assetLanguage, userModelFile.absolutePath, sourcePath, userLearn) != 0) {
            throw EngineLoadException(
                NativeBridge.INSTANCE.nativeLastError() ?: "\u7528\u6237\u6a21\u578b\u6302\u8f7d\u5931\u8d25"
            )
        }
        // incognitoMode is also true whenever isWarm() returns false, but it is applied only here,
        // when a user model is attached.
        if (incognitoMode) {
            NativeBridge.INSTANCE.nativeUserSetIncognito(engineHandle, true)
        }
    }
    if (phraseInComplete) {
        NativeBridge.INSTANCE.nativeSetPhraseInComplete(engineHandle, true)
    }
    if (cacheGamma != 0.0) {
        // Gamma is sent only when it is non-zero. Likewise, recall flags are sent only when they
        // differ from 1023.
        NativeBridge.INSTANCE.nativeSetCacheGamma(engineHandle, cacheGamma)
    }
    if (recallFlags != 1023) {
        NativeBridge.INSTANCE.nativeSetRecallFlags(engineHandle, recallFlags)
    }
    // Initialises the native loader object before the owner is created.
    NativeLibraryLoader
    val ownerHandle = NativeOwnerBridge.INSTANCE.create(engineHandle, ownerFile?.absolutePath)
    // The owner now holds the engine, so the caller must not free it separately.
    nativeHandle.element = 0L
    val owner = EngineOwner(ownerHandle, assetLanguage)
    ownerRef.element = owner
    if (assetLanguage == "zh" && session == null) {
        // Opens a snapshot once so the composition path is exercised before use.
        owner.snapshot(null).use { snapshot ->
            snapshot.guard.use { ChineseComposition("", emptyList()) }
        }
    }
    SessionEngine(
        assetLanguage,
        owner,
        dispatcher,
        executor,
        isWarm,
        userModelFile != null,
        incognitoMode,
        packIdentity,
    )
}
