/*
 * Revokes one device through the remote API's HTTP client, then refreshes the shared device-list
 * state. A failed revoke appears only as a short toast. The reload runs afterwards either way and
 * writes its own result into error, devices and loaded.
 */
package app.ui3

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.ime.LanguageEngine
import app.ui5.ComposeUiUtils.reloadDevices
import app.sync.SyncDevice
import app.util.toMessage
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/** Revokes [device] on the server, shows a toast on failure and reloads the device list in any case. */
class RevokeDeviceAction(
    private val repository: LanguageEngine,
    private val device: SyncDevice,
    private val context: Context,
    private val scope: CoroutineScope,
    private val error: MutableState<String?>,
    private val devices: MutableState<List<SyncDevice>>,
    private val loaded: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    /**
     * The coroutineScope argument is ignored, and the reload gets the scope from the constructor
     * instead.
     */
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        runCatching {
            val backend = repository.phraseSyncer.remoteApi
            // Posts an empty JSON object to the revoke path built from the device's id.
            backend.client.post("/api/v1/devices/" + device.deviceId + "/revoke", JSONObject(), true)
        }.exceptionOrNull()?.let { cause ->
            Toast.makeText(context, toMessage(context, cause), Toast.LENGTH_SHORT).show()
        }
        // Runs after any toast, so the refreshed list reflects the server's state whether or not
        // the revoke took effect.
        reloadDevices(scope, error, repository, devices, loaded, context)
    }
}
