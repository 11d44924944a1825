package app.offline

import android.content.Context
import app.ime.ServiceLocator
import app.ime.SettingsStore
import okhttp3.OkHttpClient

/**
 * The offline OCR licence hub, one per process. Its licence sync (OfflineStartupTask with
 * LicenseApi and the manager state they read, still in src/pending/app/offline) is not in the
 * build yet, so [launchSync] fetches nothing: without a licence, offline OCR stays locked.
 */
class OfflineSdkManager private constructor(val appContext: Context) {
    /** The app's settings; read when used, since the app container builds this manager. */
    val settings: SettingsStore get() = ServiceLocator.getInstance(appContext).settings

    /** This device's id as the account server knows it, if any. */
    val currentDeviceId: String?
        get() = appContext.getSharedPreferences("ime_account", Context.MODE_PRIVATE).getString("device_id", null)

    /** The licence server: the app's API base URL and its HTTP stack (made when first used). */
    val client by lazy { Client({ settings.getApiBaseUrl() }, ServiceLocator.getInstance(appContext).apiClient.client) }

    class Client(val baseUrl: () -> String, val http: OkHttpClient)

    /** Starts the background licence sync; until that sync is in the build there is none to start. */
    fun launchSync() {
    }

    companion object {
        @Volatile
        internal var instance: OfflineSdkManager? = null

        /** The application context keeps the singleton from holding an Activity. */
        fun get(context: Context): OfflineSdkManager =
            instance ?: synchronized(this) {
                instance ?: OfflineSdkManager(context.applicationContext).also { instance = it }
            }

        /**
         * Asks the licence server to issue this device's offline licence, with the signed-in
         * account's token. A refusal throws its [LicenseException].
         */
        suspend fun fetchLicense(m: OfflineSdkManager) {
            val account = ServiceLocator.getInstance(m.appContext).accountStore
            val api = LicenseApi(m.client.baseUrl, { account.token }, m.client.http)
            LicenseIssueRequest(m.currentDeviceId).send(api)
        }

        /**
         * Whether the OCR pack for [key] may run locally. Local AI switched off blocks it at once;
         * otherwise the device's licence is asked for, and the server's refusal is the reason. The
         * licence verification (LicenseUtils.verifyInstalledLicense, LicenseGate) is not in the
         * build, so an issued licence cannot be verified either: the result is never Ready.
         */
        suspend fun resolveOcrPack(m: OfflineSdkManager, key: String?): FilterMode {
            if (!m.settings.offlineAiEnabled) return Blocked(DisabledError.INSTANCE)
            return try {
                fetchLicense(m)
                Blocked(BlockReason("离线授权无法在本机验证", -1))
            } catch (e: LicenseException) {
                Blocked(BlockReason(e.message, e.statusCode))
            }
        }
    }
}
