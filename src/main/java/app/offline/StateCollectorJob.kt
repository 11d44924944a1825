package app.offline

/**
 * 收集 [OfflineSdkManager.sessions] 的事件，交给 [OfflineStateCollector] 处理。
 */
internal class StateCollectorJob(private val manager: OfflineSdkManager) {
    /**
     * This suspends until the sessions flow completes. Index 0 selects the refresh path.
     */
    suspend fun run() {
        manager.sessions.collect(OfflineStateCollector(manager, 0))
    }
}
