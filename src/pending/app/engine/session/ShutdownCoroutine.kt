package app.engine.session

internal suspend fun SessionEngine.shutdownCoroutine() {
            // Suspension and handle release happen together under cancelLock, before the native
            // close starts.
            synchronized(cancelLock) {
                suspended = true
                activeHandles.forEach { it.releaseOnce() }
            }
            val pending = nativeState.requestClose()
            closed = true
            pending.await().release()
            executor.shutdown()
    }
