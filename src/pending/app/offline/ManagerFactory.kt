package app.offline

import android.content.Context
import app.ime.LanguageEngine

/** 创建并缓存 [OfflineSdkManager] 单例。 */
class ManagerFactory {
    fun create(context: Context): OfflineSdkManager {
        val container = LanguageEngine.get(context)
        // A lookup failure or a null versionName becomes "", which ifBlank then turns into "0".
        val versionName = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull() ?: ""
        return OfflineSdkManager(
            context = context,
            keystore = container.settingsStore,
            baseUrl = BaseUrlProvider(container, 0),
            http = container.account.sessionState,
            notifier = container.account::invalidateSession,
            clientVersion = versionName.ifBlank { "0" },
            executor = container.scope,
        )
    }

    /**
     * The second check inside the lock keeps racing threads from building two managers. The
     * application context keeps the singleton from holding an Activity.
     */
    fun getInstance(context: Context): OfflineSdkManager {
        OfflineSdkManager.instance?.let { return it }
        synchronized(this) {
            OfflineSdkManager.instance?.let { return it }
            val manager = create(context.applicationContext)
            OfflineSdkManager.instance = manager
            return manager
        }
    }
}
