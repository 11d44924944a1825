/*
 * Under the manager's sync lock, wipes the storage root and cache trees, recreates the root,
 * clears the installed-pack cache and prepares the OCR, legacy and temp dirs. Only when assets/ocr
 * lists models.json does it publish a Downloading state, log in and install the bundled models
 * under the license lock. A failed install is logged and stored as an error status, and refreshing
 * and the cached state are reset whether or not it fails. It then tries to get a device id when
 * supportReason is null, refreshes installed packs, marks the manager initialized and publishes
 * state.
 */
package app.offline

import android.util.Log
import app.files.FileTools
import app.models.installBundledModels
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.sync.withLock

/**
 * 清空本地模型目录后，若 APK 的 `assets/ocr/` 中带有 `models.json`，
 * 把内置模型安装到本地 OCR 目录，最后刷新离线状态。
 */
internal class BundledModelInstaller(private val manager: OfflineSdkManager) {

    suspend fun install() {
        manager.syncLock.withLock {
            // 清空旧的本地缓存目录。
            FileTools.deleteTree(manager.storage.rootDir)
            FileTools.deleteTree(manager.storage.cacheDir)
            // Re-create after wipe so the installer writes into a live dir.
            manager.storage.rootDir.mkdirs()
            // 重置已安装包缓存。
            manager.installedPacks.clear()
            manager.refreshInstalledPacks()

            val storage = manager.storage
            ime.ui.compose.EntryFactory.prepareDirs(storage.ocrDir, storage.legacyDir, storage.tmpDir)

            val names = manager.appContext.assets.list("ocr")
            if (names != null && names.contains("models.json")) {
                // Downloading is published while refreshing is true so observers see installation
                // in progress before the long work starts.
                manager.refreshing.value = true
                val downloading = Downloading()
                manager.cachedState = downloading
                manager.publishState()
                try {
                    prepareAndInstall()
                } catch (e: Exception) {
                    Log.e(TAG, "Bundled model installation failed", e)
                    // Because the exception leaves prepareAndInstall early, offlineAiEnabled is
                    // not switched on after a failure.
                    manager.cachedStatus = ErrorStatus("", "bundled_install_failed", manager.computeState())
                } finally {
                    manager.refreshing.value = false
                    manager.cachedState = null
                }
            }
            // A missing device identity only logs a warning, so initialization still completes.
            runCatching {
                if (manager.supportReason == null) manager.ensureDeviceId()
            }.onFailure { Log.w(TAG, "Device identity unavailable", it) }
            manager.refreshInstalledPacks()
            manager.initialized = true
            manager.publishState()
        }
    }

    private suspend fun prepareAndInstall() {
        // 持有 licenseLock 期间先确保登录，再安装内置模型。
        manager.licenseLock.withLock {
            // Login runs before models.json is read, so a login failure skips installation and
            // reaches the catch in install.
            manager.ocrRuntime.ensureLoggedIn()

            val json = BufferedReader(
                InputStreamReader(
                    manager.appContext.assets.open("ocr/models.json"), Charsets.UTF_8
                ), 8192
            ).use { it.readText() }

            val storage = manager.storage
            installBundledModels(
                modelsJson = json,
                ocrDir = storage.ocrDir,
                tmpDir = storage.tmpDir,
                openAsset = manager.appContext.assets::open
            )

            Log.i(TAG, "Bundled models ready: ${manager.storage.snapshot().summary()}")
        }

        // 内置模型全部装好之后再打开开关。
        manager.settings.offlineAiEnabled = true
    }

    companion object {
        private const val TAG = "OfflineSdkManager"
    }
}
