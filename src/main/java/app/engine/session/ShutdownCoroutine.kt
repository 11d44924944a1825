package app.engine.session

/**
 * Closes the engine: refuses new queries, releases the running ones, closes the native owner
 * through its writer and shuts the query executor down.
 */
internal suspend fun SessionEngine.shutdownCoroutine() {
    // Suspension and handle release happen together under cancelLock, before the native close
    // starts.
    synchronized(cancelLock) {
        suspended = true
        activeHandles.forEach { it.releaseOnce() }
    }
    val pending = nativeState.openWriter()
    closed = true
    try {
        pending.await().throwIfError()
    } finally {
        executor.shutdown()
    }
}
