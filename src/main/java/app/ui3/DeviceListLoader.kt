/*
 * Fetches the remote device list and publishes the outcome through three shared states: error,
 * devices and loaded. It is a suspend function object, so the caller runs it inside a coroutine,
 * and the scope argument is unused.
 */
package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import app.ime.LanguageEngine
import app.sync.SyncDevice
import app.util.toMessage
import kotlinx.coroutines.CoroutineScope

/** Loads the devices that are not revoked, or stores the error message; marks the list as loaded either way. */
class DeviceListLoader(
    private val error: MutableState<String?>,
    private val repository: LanguageEngine,
    private val devices: MutableState<List<SyncDevice>>,
    private val loaded: MutableState<Boolean>,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Clearing the error first hides the previous message while a retry is in flight.
        error.value = null
        val result = runCatching { repository.phraseSyncer.remoteApi.listDevices() }
        result.onSuccess { list ->
            devices.value = list.filter { !it.revoked }
            loaded.value = true
        }
        // On failure, devices keeps its previous list, so old entries can show beside the error
        // message.
        result.onFailure { cause ->
            error.value = toMessage(context, cause)
            loaded.value = true
        }
    }
}
