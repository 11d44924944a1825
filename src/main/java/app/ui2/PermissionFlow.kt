package app.ui2

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

/** Where a permission request of a page stands: nothing shown, or the prompt before the system's. */
enum class PermissionStatus {
    IDLE,
    PROMPT,
}

/**
 * A page's request for [permission]: [request] shows the page's prompt (PermissionDialog), whose
 * confirmation asks the system. The answer calls [onGranted] or [onDenied]; [denied] stays true
 * after a refusal, so the next prompt tells how to grant it. Closing the prompt calls [onDismiss].
 */
class PermissionFlow(
    val permission: String,
    val onGranted: () -> Unit,
    val onDenied: () -> Unit,
    val onDismiss: () -> Unit,
) {
    val status: MutableState<PermissionStatus> = mutableStateOf(PermissionStatus.IDLE)
    val denied: MutableState<Boolean> = mutableStateOf(false)
    val dialogVisible: State<Boolean> = derivedStateOf { status.value != PermissionStatus.IDLE }
    internal var launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>? = null

    fun request() {
        status.value = PermissionStatus.PROMPT
    }

    fun requestPermission() = request()

    /** Leaves the prompt and asks the system. */
    fun launch() {
        status.value = PermissionStatus.IDLE
        checkNotNull(launcher) { "Launcher has not been initialized" }.launch(arrayOf(permission))
    }

    /** Leaves the prompt without asking. */
    fun dismiss() {
        status.value = PermissionStatus.IDLE
        onDismiss()
    }

    internal fun onResult(result: Map<String, Boolean>) {
        // A permission missing from the result map still runs onDenied but leaves denied false;
        // only an explicit false marks it denied.
        when (result[permission]) {
            true -> {
                denied.value = false
                onGranted()
            }
            false -> {
                denied.value = true
                onDenied()
            }
            null -> {
                denied.value = false
                onDenied()
            }
        }
    }
}

/** A [PermissionFlow] for [permission] that lives as long as the page; the callbacks may change. */
@Composable
fun rememberPermissionFlow(
    permission: String,
    onGranted: () -> Unit,
    onDenied: () -> Unit = {},
    onDismiss: () -> Unit = {},
): PermissionFlow {
    val granted = rememberUpdatedState(onGranted)
    val refused = rememberUpdatedState(onDenied)
    val dismissed = rememberUpdatedState(onDismiss)
    val flow = remember(permission) {
        PermissionFlow(permission, { granted.value() }, { refused.value() }, { dismissed.value() })
    }
    flow.launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), flow::onResult)
    return flow
}
