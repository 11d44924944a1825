/*
 * Wraps a reload of the sync device list as a no-argument function: calling it hands the stored
 * scope, states, engine and context to ComposeUiUtils.reloadDevices and returns Unit.
 */
package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import app.ui5.ComposeUiUtils
import app.ime.LanguageEngine
import app.sync.SyncDevice
import kotlinx.coroutines.CoroutineScope

class SyncReloadAction(
    @JvmField val scope: CoroutineScope,
    @JvmField val error: MutableState<*>,
    @JvmField val graph: LanguageEngine,
    @JvmField val devices: MutableState<*>,
    @JvmField val loaded: MutableState<*>,
    @JvmField val context: Context,
) : () -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any {
        // The states are held star-projected and cast back here; erasure means a state of the
        // wrong type fails later, at use, not at this cast.
        ComposeUiUtils.reloadDevices(scope, error as MutableState<String?>, graph, devices as MutableState<List<SyncDevice>>, loaded as MutableState<Boolean>, context)
        return Unit
    }
}
