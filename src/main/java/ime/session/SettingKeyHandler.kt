/*
 * Resets the session for a setting key on the main dispatcher, immediately if already there.
 */
package ime.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SettingKeyHandler(private val service: ImeController) {
    suspend fun handle(key: String) = withContext(Dispatchers.Main.immediate) {
        service.resetSession(key)
    }
}
