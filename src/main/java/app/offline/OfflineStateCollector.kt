/*
 * Handles flow values by index. Index 0 refreshes under the sync lock, publishes state and starts
 * another sync outside the lock when refresh returns true. Other indexes treat the value as a
 * settings key and clear storage when offline_ai_enabled turns off.
 */
package app.offline

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class OfflineStateCollector(
    private val manager: OfflineSdkManager,
    private val index: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (index) {
            0 -> {
                val interrupted = manager.syncLock.withLock {
                    val result = manager.requester.refresh()
                    manager.publishState()
                    result
                }
                if (interrupted) manager.launchSync()
            }
            else -> {
                // A non-String value throws ClassCastException here.
                val key = value as String
                if (key == "offline_ai_enabled" && !manager.settings.offlineAiEnabled) {
                    withContext(Dispatchers.IO) { CacheClearJob(manager).run() }
                    manager.publishState()
                }
            }
        }
    }
}
