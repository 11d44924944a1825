/*
 * Checks the open arguments, opens a native Chinese input handle and wraps it into a
 * ChineseInputSession. Every argument check runs before the native open, so a bad argument
 * allocates nothing.
 */
package app.engine.session

import cn.alsano.ime.engine.NativeChineseInputBridge
import java.io.File

/**
 * Chinese input session factory.
 *
 * If wrapping the opened native handle fails, the handle is released before
 * the error propagates.
 */
object ChineseEngineFactory {
    fun open(
        stubDictionary: File,
        dataDirectory: File,
        expectedStubSha256: ByteArray,
        deviceAssetKey: ByteArray,
        packIdentity: String,
    ): ChineseInputSession {
        require(packIdentity.isNotBlank()) {
            "Chinese input requires a pack generation identity"
        }
        require(expectedStubSha256.size == EXPECTED_STUB_SHA_BYTES) {
            "Installed input asset SHA must contain exactly $EXPECTED_STUB_SHA_BYTES bytes"
        }
        require(deviceAssetKey.size == 32) {
            "Device asset key must contain exactly 32 bytes"
        }
        // Passes absolute paths, plus the 32-byte expected SHA-256 and the 32-byte key checked
        // above.
        val handle = NativeChineseInputBridge.INSTANCE.open(
            stubDictionary.absolutePath,
            dataDirectory.absolutePath,
            expectedStubSha256,
            deviceAssetKey,
        )
        return wrap(handle, packIdentity)
    }

    /**
     * engineLoadCoroutine also uses this for a handle derived from an engine, so both paths share
     * the release-on-failure rule.
     */
    internal fun wrap(
        handle: Long,
        packIdentity: String,
    ): ChineseInputSession = try {
        ChineseInputSession(handle, packIdentity)
    } catch (error: Throwable) {
        NativeChineseInputBridge.INSTANCE.free(handle)
        throw error
    }

    private const val EXPECTED_STUB_SHA_BYTES = 32
}
