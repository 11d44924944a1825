package cn.alsano.ime.keyboard

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import app.ime.LanguageEngine
import app.ime.ui.ImageCompressionTask
import app.offline.Blocked
import app.offline.DisabledError
import app.offline.OfflineSdkManager
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.app.MediaCaptureActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StandInServer

/** The rules a photo import rests on: how pictures are turned and shrunk, and where OCR goes. */
@RunWith(RobolectricTestRunner::class)
class PhotoRulesTest {
    @get:Rule val freshApp = FreshAppRule()
    private val app get() = RuntimeEnvironment.getApplication()

    private fun compress(vararg files: File): List<Bitmap> {
        val activity = Robolectric.buildActivity(MediaCaptureActivity::class.java).create().get()
        return runBlocking { ImageCompressionTask(activity, files.map { Uri.fromFile(it) }).compress() }
            .onEach { assertTrue("${it.size} bytes", it.size <= 1024 * 1024) }
            .map { BitmapFactory.decodeByteArray(it, 0, it.size) }
    }

    private fun Bitmap.dark(x: Int, y: Int) = Color.red(getPixel(x, y)) < 80

    @Test
    fun exifOrientationTurnsThePictureUpright() {
        // The picture has a dark band along its top edge; EXIF says how the camera held it.
        val (r90, r180, r270, normal) = compress(
            PhotoHost.jpeg("a.jpg", 320, 200, ExifInterface.ORIENTATION_ROTATE_90),
            PhotoHost.jpeg("b.jpg", 320, 200, ExifInterface.ORIENTATION_ROTATE_180),
            PhotoHost.jpeg("c.jpg", 320, 200, ExifInterface.ORIENTATION_ROTATE_270),
            PhotoHost.jpeg("d.jpg", 320, 200),
        )
        assertEquals(200 to 320, r90.width to r90.height)
        assertTrue(r90.dark(190, 160) && !r90.dark(10, 160))
        assertEquals(320 to 200, r180.width to r180.height)
        assertTrue(r180.dark(160, 190) && !r180.dark(160, 10))
        assertEquals(200 to 320, r270.width to r270.height)
        assertTrue(r270.dark(10, 160) && !r270.dark(190, 160))
        assertEquals(320 to 200, normal.width to normal.height)
        assertTrue(normal.dark(160, 10) && !normal.dark(160, 190))
    }

    @Test
    fun largePicturesAreSampledAndShrunkUnderOneMebibyte() {
        // Wider than 2000 px: decoded at a power-of-two sample, here a quarter.
        val (wide) = compress(PhotoHost.jpeg("wide.jpg", 4200, 300))
        assertEquals(1050 to 75, wide.width to wide.height)

        // Noise does not compress: lower quality alone is not enough, so the picture is scaled down.
        val noise = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888)
        val random = java.util.Random(7)
        val pixels = IntArray(2000 * 2000) { random.nextInt() or (0xFF shl 24) }
        noise.setPixels(pixels, 0, 2000, 0, 0, 2000, 2000)
        val file = File(app.cacheDir, "noise.jpg").apply { outputStream().use { noise.compress(Bitmap.CompressFormat.JPEG, 100, it) } }
        val (small) = compress(file)
        assertTrue("${small.width}", small.width < 2000 && small.width == small.height)
    }

    @Test
    fun ocrGateRefusesWhenOffOrWithoutTheLicenceServer() {
        val manager = OfflineSdkManager.get(app)
        // Switched off: blocked at once, no licence asked for.
        assertEquals(Blocked(DisabledError.INSTANCE), runBlocking { OfflineSdkManager.resolveOcrPack(manager, "zh") })

        // Switched on with the server down: the network failure is the reason.
        val server = StandInServer()
        server.start()
        server.pointAppAt(app)
        server.stop()
        LanguageEngine.getInstance(app).settings.offlineAiEnabled = true
        val gate = runBlocking { OfflineSdkManager.resolveOcrPack(manager, "zh") } as Blocked
        assertEquals(0, gate.reason.counter)
    }
}
