/*
 * Resets offline storage without deleting files, running on the IO dispatcher.
 */
package app.offline

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun modelSync(
    manager: OfflineSdkManager,
): Unit = withContext(Dispatchers.IO) {
    manager.resetStorage(wipeFiles = false)
}
