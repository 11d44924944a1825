/*
 * Checks the camera permission and requests it only when it is missing. It then flags a settings
 * hint on the panel when the result is NEED_SETTINGS, and rebuilds the panel's content.
 */
package ai.panel

import android.Manifest
import androidx.core.content.ContextCompat
import app.support.PermissionResult
import ime.session.KeyboardActions

class CameraPermissionContinuation(
    private val owner: AiPanelView,
    private val service: KeyboardActions
) {
    suspend fun run() {
        val host = service.service
        // Only ask the user when the permission is not granted yet.
        val result = if (ContextCompat.checkSelfPermission(host, Manifest.permission.CAMERA) == 0) {
            PermissionResult.GRANTED
        } else {
            host.service.requestPermission(Manifest.permission.CAMERA)
        }
        // Any result other than NEED_SETTINGS clears the hint.
        owner.showPermissionHint = result == PermissionResult.NEED_SETTINGS
        owner.rebuildContent()
    }
}
