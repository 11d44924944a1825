package app.support

import kotlinx.coroutines.CompletableDeferred

/** Hands the result of PermissionActivity back to the keyboard that started it. */
object PermissionBridge {
    @Volatile
    var pending: CompletableDeferred<PermissionResult>? = null
}
