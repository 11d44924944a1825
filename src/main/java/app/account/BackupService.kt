package app.account

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.network.ApiClient

/** The account side of the app's API: the signed-in session, the HTTP client and the network state. */
class BackupService(
    private val context: Context,
    val session: AccountStore,
    val httpClient: ApiClient,
) {
    /** The store that keeps this device's id. */
    val deviceIdSource: AccountStore get() = session

    fun isNetworkAvailable(): Boolean {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
