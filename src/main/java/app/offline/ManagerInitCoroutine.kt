/*
 * Delegates to OfflineSdkManager.clearLocalState for the given manager and does nothing else.
 */
package app.offline

internal suspend fun managerInit(manager: OfflineSdkManager) {
    OfflineSdkManager.clearLocalState(manager)
}
