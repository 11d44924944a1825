package app.offline

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/** Activates this device again after its credential ran out (the device check's -6). */
internal class CredentialRecovery(private val manager: OfflineSdkManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            manager.activate()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("OfflineSdkManager", "设备凭证恢复失败", e)
        }
    }
}
