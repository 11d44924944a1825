/*
 * Resets storage while keeping files, then publishes state, on the caller's dispatcher.
 */
package app.offline

internal suspend fun modelUnload(manager: OfflineSdkManager) {
    manager.run {
        resetStorage(wipeFiles = false)
        publishState()
    }
}
