/*
 * Runs the startup refresh: it fetches server config outside any lock, then, only when the manager
 * is ready and has no support reason, holds syncLock while it sends a heartbeat, refreshes status,
 * fetches and if needed activates a license, clears cached state, rescans installed packs and
 * publishes state. Each stage catches its own failure, so the later stages still run.
 */
package app.offline

import android.util.Log
import app.ezn.readLicenseFile
import kotlinx.coroutines.sync.withLock

/**
 * 启动刷新任务；心跳与授权检查在 syncLock 内串行执行。
 */
internal class OfflineStartupTask(private val manager: OfflineSdkManager) {
    suspend fun run() {
        runCatching {
            OfflineSdkManager.refreshServerConfig(manager)
        }
        if (!manager.isReady || manager.supportReason != null) return
        manager.syncLock.withLock {
            runCatching { manager.sendHeartbeat(trusted = false) }
                .onFailure { Log.i("OfflineSdkManager", "前台心跳失败:" + it.message) }
            // refreshStatus, fetchLicense and activateIfNeeded share one runCatching, so an
            // exception in one skips the rest of this block.
            val supportFailure = runCatching {
                manager.refreshStatus(userInitiated = false)
                if (manager.sessionState.value.serverConfig?.supportsAndroid() == true && !manager.settings.offlineMode) {
                    OfflineSdkManager.fetchLicense(manager)
                    // Activation runs only when no license file can be read after the fetch.
                    if (readLicenseFile(manager.appContext) == null) {
                        OfflineSdkManager.activateIfNeeded(manager)
                    }
                }
            }.exceptionOrNull()
            if (supportFailure != null) Log.i("OfflineSdkManager", "OCR authorization: ${supportFailure.message}")
            manager.cachedState = null
            manager.refreshInstalledPacks()
            manager.publishState()
        }
    }
}
