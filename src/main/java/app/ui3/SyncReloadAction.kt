package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import app.ui5.ComposeUiUtils
import app.ime.LanguageEngine
import app.sync.SyncDevice
import kotlinx.coroutines.CoroutineScope

/**
 * This class bundles the state needed for a reload so it can be passed as a no-argument action.
 * Each invocation starts a new reload.
 */
class SyncReloadAction(
    @JvmField val scope: CoroutineScope,
    @JvmField val devices: MutableState<*>,
    @JvmField val graph: LanguageEngine,
    @JvmField val loading: MutableState<*>,
    @JvmField val status: MutableState<*>,
    @JvmField val callback: Context,
) : () -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any {
        ComposeUiUtils.reloadDevices(scope, devices as MutableState<String?>, graph, loading as MutableState<List<SyncDevice>>, status as MutableState<Boolean>, callback)
        return Unit
    }
}
