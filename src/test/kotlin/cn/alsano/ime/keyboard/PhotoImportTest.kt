package cn.alsano.ime.keyboard

import android.Manifest
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import app.ime.LanguageEngine
import app.offline.Blocked
import app.offline.ClickListener
import app.offline.DisabledError
import app.offline.OfflineSdkManager
import app.offline.RoutingAiClient
import app.support.AppUtils
import app.support.PermissionBridge
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.app.MediaCaptureActivity
import cn.alsano.ime.app.PermissionActivity
import ime.bar.SurfaceAction
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** The keyboard's photo action: a picture from the gallery or the camera becomes text in the field. */
@RunWith(RobolectricTestRunner::class)
class PhotoImportTest {
    @get:Rule val freshApp = FreshAppRule()
    private val server = StandInServer()
    private lateinit var keyboard: KeyboardHarness
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start()
        server.pointAppAt(app)
        PhotoHost.signIn(server.signIn("13800000000"))
        keyboard = KeyboardHarness()
    }

    @After
    fun tearDown() {
        keyboard.destroy()
        server.stop()
    }

    private val panel get() = keyboard.controller.aiPanel!!

    /** Opens the photo panel and taps [tile]; returns the capture screen the keyboard started. */
    private fun openCapture(tile: String): MediaCaptureActivity {
        keyboard.controller.handleAction(SurfaceAction.PHOTO)
        PhotoHost.click(panel, tile)
        return PhotoHost.started(MediaCaptureActivity::class.java).get()
    }

    private fun awaitImport() = PhotoHost.await { keyboard.controller.importJob?.isCompleted == true }

    @Test
    fun galleryPictureBecomesTextInTheField() {
        val capture = openCapture("相册")
        PhotoHost.pick(capture, PhotoHost.jpeg("page.jpg", 320, 200))
        awaitImport()
        // The stand-in server reads the picture it receives: its size, bytes and language.
        assertTrue(keyboard.text, keyboard.text.matches(Regex("320x200 image, \\d+ bytes, lang \\w+")))
        assertTrue(capture.isFinishing)
        assertNull(AppUtils.pending)
    }

    @Test
    fun cameraShotBecomesTextInTheField() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val capture = openCapture("拍照")
        // The camera writes into the cache's ocr/ folder through the FileProvider.
        assertEquals("ocr", capture.captureFile!!.parentFile!!.name)
        PhotoHost.shoot(capture, PhotoHost.jpeg("shot.jpg", 240, 180))
        awaitImport()
        assertTrue(keyboard.text, keyboard.text.startsWith("240x180 image"))
    }

    @Test
    fun deniedCameraPermissionKeepsTheCameraOff() {
        keyboard.controller.handleAction(SurfaceAction.PHOTO)
        assertFalse("拍照" in PhotoHost.texts(panel))
        PhotoHost.click(panel, "允许使用相机")
        PhotoHost.answer(PhotoHost.started(PermissionActivity::class.java).get(), grant = false)
        PhotoHost.await { PermissionBridge.pending == null }
        keyboard.settle()
        // Still no camera tile: the gallery and the grant button stay, and nothing else was started.
        val shown = PhotoHost.texts(panel)
        assertFalse(shown.toString(), "拍照" in shown)
        assertTrue(shown.toString(), "相册" in shown && "允许使用相机" in shown)
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertFalse(started.toString(), started.any { it.component?.className == MediaCaptureActivity::class.java.name })
        assertEquals("", keyboard.text)
    }

    @Test
    fun offlineOcrSettingMeetsTheLicenceRefusal() {
        val engine = LanguageEngine.getInstance(app)
        engine.settings.offlineAiEnabled = true
        val capture = openCapture("相册")
        PhotoHost.pick(capture, PhotoHost.jpeg("page.jpg", 300, 100))
        awaitImport()
        // The licence server refuses, so local OCR stays locked and the cloud answers.
        val gate = runBlocking { OfflineSdkManager.resolveOcrPack(OfflineSdkManager.get(app), "zh") } as Blocked
        assertEquals(403, gate.reason.counter)
        assertEquals("offline licences are not available", gate.reason.label)
        assertEquals(ClickListener.CLOUD, (engine.aiClient as RoutingAiClient).lastOcrEngine.value)
        assertTrue(keyboard.text, keyboard.text.startsWith("300x100 image"))
    }

    @Test
    fun pickerClosedOrUnreadablePictureWritesNothing() {
        // Closed without a picture: the request ends empty and the panel says so.
        val capture = openCapture("相册")
        val request = shadowOf(capture).nextStartedActivityForResult
        shadowOf(capture).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null)
        awaitImport()
        assertEquals("", keyboard.text)
        assertEquals("图片中没有识别到文字", panel.statusText)

        // A file that is no picture: the pipeline fails with its message and nothing is written.
        val broken = java.io.File(app.cacheDir, "broken.jpg").apply { writeText("not a picture") }
        PhotoHost.pick(openCapture("相册"), broken)
        awaitImport()
        assertEquals("图片处理失败，请重试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals("", keyboard.text)
    }
}
