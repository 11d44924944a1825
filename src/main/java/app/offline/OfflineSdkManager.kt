package app.offline

import android.content.Context

/**
 * The offline OCR licence hub, one per process. Its licence sync (OfflineStartupTask with
 * LicenseApi and the manager state they read, still in src/pending/app/offline) is not in the
 * build yet, so [launchSync] fetches nothing: without a licence, offline OCR stays locked.
 */
class OfflineSdkManager private constructor(val appContext: Context) {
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
    }
}
