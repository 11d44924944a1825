/*
 * Suspends while collecting the manager's settings flow, passing each value to a ManagerCollector
 * built with kind 1.
 */
package app.offline

import app.ime.SettingsStore

internal suspend fun sessionWarmup(manager: OfflineSdkManager) {
    SettingsStore.observeSettings(manager.settings).collect(ManagerCollector(manager, 1))
}
