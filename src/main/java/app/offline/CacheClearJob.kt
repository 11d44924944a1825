package app.offline

/** 开关从开变为关时的后台清理。 */
internal class CacheClearJob(private val manager: OfflineSdkManager) {
    /**
     * If resetStorage throws, stateCache is left uncleared.
     */
    suspend fun run() { manager.resetStorage(clearStore = true); manager.stateCache.clear() }
}
