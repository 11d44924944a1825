package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import app.ui5.ComposeUiUtils
import cn.alsano.ime.core.ImeGraph
import kotlinx.coroutines.CoroutineScope

/**
 * This class bundles the state needed for a reload so it can be passed as a no-argument action.
 * Each invocation starts a new reload.
 */
class SyncReloadAction(
    @JvmField val scope: CoroutineScope,
    @JvmField val devices: MutableState<*>,
    @JvmField val graph: ImeGraph,
    @JvmField val loading: MutableState<*>,
    @JvmField val status: MutableState<*>,
    @JvmField val callback: Context,
) : () -> Any {
    override fun invoke(): Any {
        ComposeUiUtils.reloadDevices(scope, devices, graph, loading, status, callback)
        return Unit
    }
}
