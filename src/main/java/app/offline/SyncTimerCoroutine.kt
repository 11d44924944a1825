package app.offline

/** Brings the offline state up to date after the session changed. */
fun interface SyncTimerCoroutine {
    suspend fun refresh()
}
