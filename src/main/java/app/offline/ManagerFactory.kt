/*
 * Builds an OfflineSdkManager from the shared LanguageEngine container and keeps one process-wide
 * instance in OfflineSdkManager.instance. getInstance checks that field, then checks it again
 * under a lock before creating one, so callers that race on first use share one manager.
 */
package app.offline

import android.content.Context
import app.ime.LanguageEngine

/** 创建并缓存 [OfflineSdkManager] 单例。 */
class ManagerFactory {
    fun create(context: Context): OfflineSdkManager {
        val container = LanguageEngine.getInstance(context)
        // A missing package or a null versionName yields a blank string, which becomes
        // clientVersion "0".
        val versionName = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull() ?: ""
        return OfflineSdkManager(
            context = context,
            settings = container.settings,
            baseUrl = { container.settings.getApiBaseUrl() },
            http = container.apiClient.client,
            sessions = container.accountStore.account,
            tokens = { container.accountStore.token },
            deviceIds = { container.accountStore.deviceId },
            // Only the session that was refused is ended, not one signed in since.
            notifier = { token -> if (container.accountStore.token == token) container.accountStore.invalidateSession() },
            clientVersion = versionName.ifBlank { "0" },
            scope = container.scope,
        )
    }

    fun getInstance(context: Context): OfflineSdkManager {
        OfflineSdkManager.instance?.let { return it }
        synchronized(this) {
            OfflineSdkManager.instance?.let { return it }
            // The cached manager is given the application context rather than the caller's.
            val manager = create(context.applicationContext)
            OfflineSdkManager.instance = manager
            return manager
        }
    }
}
