package cn.alsano.ime.keyboard

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import app.support.PermissionBridge
import app.support.PermissionResult
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.app.PermissionActivity
import ime.bar.SurfaceAction
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** The permission screen's answer: a denial the system will not ask again sends the user to the settings. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class PermissionAnswerTest {
    @get:Rule val freshApp = FreshAppRule()

    @Test
    fun deniedCameraForGoodOffersTheSystemSettings() {
        val server = StandInServer()
        server.start()
        server.pointAppAt(RuntimeEnvironment.getApplication())
        PhotoHost.signIn(server.signIn("13800000000"))
        val keyboard = KeyboardHarness()
        try {
            keyboard.controller.handleAction(SurfaceAction.PHOTO)
            val panel = keyboard.controller.aiPanel!!
            PhotoHost.click(panel, "允许使用相机")
            // No rationale is set here, so this denial takes the same path as deny(rationale =
            // false) below and should lead to the settings offer.
            PhotoHost.answer(PhotoHost.started(PermissionActivity::class.java).get(), grant = false)
            // The bridge's pending request is cleared once the answer has been delivered, so the
            // panel is only read after that.
            PhotoHost.await { PermissionBridge.pending == null }
            keyboard.settle()
            val shown = PhotoHost.texts(panel)
            // The message lists every text shown, so a failure prints the panel's contents.
            assertTrue(shown.toString(), "相机权限未开启" in shown && "打开系统设置" in shown)
        } finally {
            // Runs even when an assertion fails, so the keyboard and the server are always torn
            // down.
            keyboard.destroy()
            server.stop()
        }
    }

    @Test
    fun aDenialTheSystemMayAskAgainStaysDenied() {
        fun deny(rationale: Boolean): PermissionResult {
            val result = CompletableDeferred<PermissionResult>()
            // Set before the screen is built, so the screen's answer completes this deferred.
            PermissionBridge.pending = result
            val screen = Robolectric.buildActivity(
                PermissionActivity::class.java, Intent().putExtra("permission", Manifest.permission.CAMERA),
            ).setup().get()
            // Set before the result arrives, since the screen reads it while handling the denial.
            shadowOf(screen.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationale)
            val request = shadowOf(screen).lastRequestedPermission
            @Suppress("DEPRECATION")
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            // getCompleted throws unless onRequestPermissionsResult has already completed the
            // deferred.
            return result.getCompleted()
        }
        assertEquals(PermissionResult.DENIED, deny(rationale = true))
        assertEquals(PermissionResult.NEED_SETTINGS, deny(rationale = false))
    }
}
