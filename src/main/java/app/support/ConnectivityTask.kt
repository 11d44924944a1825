package app.support

import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Reports, on the watchdog's thread, that the app came to the foreground ([foreground]) with no network. */
internal class ConnectivityTask(
    private val watchdog: RuntimeWatchdog,
    private val foreground: Boolean,
    private val context: ContextWrapper,
) : Runnable {
    override fun run() {
        if (!foreground) return
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
        if (capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) != true) {
            watchdog.report("network", "无网络连接", "foreground")
        }
    }
}
