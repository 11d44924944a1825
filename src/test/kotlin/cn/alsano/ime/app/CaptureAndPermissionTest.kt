/*
 * Tests the two activities the keyboard starts for a photo, driven through Robolectric
 * ActivityControllers. The capture test puts a PendingEntry in AppUtils.pending, with a
 * CompletableDeferred for the pictures and a cancel counter. It then opens MediaCaptureActivity
 * for a request id and source and checks that only the matching id completes or clears the entry.
 * The permission test puts a CompletableDeferred in PermissionBridge.pending, opens
 * PermissionActivity for one permission, and reads the result and whether a runtime request was
 * made.
 */
package cn.alsano.ime.app

import android.Manifest
import android.content.Intent
import app.pending.PendingEntry
import app.support.AppUtils
import app.support.MasterKey
import app.support.PermissionBridge
import app.support.PermissionResult
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.keyboard.PhotoHost
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The screens the keyboard starts for a photo: the capture screen and the permission request. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class CaptureAndPermissionTest {
    @get:Rule val freshApp = FreshAppRule()

    /**
     * setup() creates, starts and resumes the screen, so it has read its extras before the test
     * acts.
     */
    private fun capture(id: String, source: String) = Robolectric.buildActivity(
        MediaCaptureActivity::class.java, Intent().putExtra("media_request_id", id).putExtra("source", source),
    ).setup()

    @Test
    fun captureScreenAnswersOnlyItsOwnRequest() {
        val images = CompletableDeferred<List<ByteArray>?>()
        var cancelled = 0
        // The id given to MasterKey matches the request id of the screen opened with "mine" below.
        val entry = PendingEntry(MasterKey("mine", images), images, { cancelled++ }, 11)
        AppUtils.pending = entry

        // A screen for another request hands its picture to nobody and leaves this one waiting.
        val other = capture("other", "gallery")
        PhotoHost.pick(other.get(), PhotoHost.jpeg("p.jpg", 100, 80))
        PhotoHost.await { other.get().isFinishing }
        // Destroying the other screen must leave the pending entry alone, as the next checks
        // confirm.
        other.pause().stop().destroy()
        assertFalse(images.isCompleted)
        assertSame(entry, AppUtils.pending)

        // An unknown source ends its own request without pictures, and closing drops the request.
        val own = capture("mine", "scanner")
        own.pause().stop().destroy()
        // getCompleted throws unless the deferred is complete, so this proves the request ended,
        // with null for no pictures.
        assertNull(images.getCompleted())
        assertNull(AppUtils.pending)
        // The cancel callback ran exactly once.
        assertEquals(1, cancelled)
    }

    @Test
    fun permissionScreenDeniesWhatItCannotAskAndWhatIsLeftUnanswered() {
        val app = RuntimeEnvironment.getApplication()
        fun ask(permission: String): Pair<CompletableDeferred<PermissionResult>, PermissionActivity> {
            val result = CompletableDeferred<PermissionResult>()
            PermissionBridge.pending = result
            val activity = Robolectric.buildActivity(PermissionActivity::class.java, Intent().putExtra("permission", permission)).setup()
            // Finishes the screen if it has not answered, then runs its lifecycle down, so a
            // request left open is resolved by closing it.
            return result to activity.get().also { if (!result.isCompleted) it.finish(); activity.pause().stop().destroy() }
        }
        // Outside the keyboard's list: denied without asking.
        val (sms, smsScreen) = ask(Manifest.permission.SEND_SMS)
        assertEquals(PermissionResult.DENIED, sms.getCompleted())
        // lastRequestedPermission is null when no runtime request was made.
        assertNull(shadowOf(smsScreen).lastRequestedPermission)
        // Already granted: granted without asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val (audio, audioScreen) = ask(Manifest.permission.RECORD_AUDIO)
        assertEquals(PermissionResult.GRANTED, audio.getCompleted())
        assertNull(shadowOf(audioScreen).lastRequestedPermission)
        // Asked, then closed without an answer: denied.
        val (contacts, contactsScreen) = ask(Manifest.permission.READ_CONTACTS)
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(contactsScreen).lastRequestedPermission.requestedPermissions.single())
        assertEquals(PermissionResult.DENIED, contacts.getCompleted())
        // The pending slot is cleared once the screen answers.
        assertNull(PermissionBridge.pending)
    }
}
