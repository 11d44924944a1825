package app.ui3

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.app.App
import cn.alsano.ime.app.MainActivity
import cn.alsano.ime.engine.NativeBridge
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The Mongolian share page, opened from home as a user would. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MongolShareTest {
    @get:Rule val freshApp = FreshAppRule()
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    private val text = "ᠮᠣᠩᠭᠣᠯ ᠪᠢᠴᠢᠭ"

    private fun openSharePage(): MainActivity {
        app.getSharedPreferences("ime_settings", Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_accepted", true).putBoolean("onboarding_completed", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("蒙古文分享"))
        compose.onNodeWithText("蒙古文分享").performClick()
        return activity
    }

    @Test
    fun typedTextIsSharedAsAPictureAndCopiedInAnEncoding() {
        val activity = openSharePage()
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithText("分享为图片").performScrollTo().performClick()

        val file = File(app.cacheDir, "share/mongol_share.png")
        val picture = checkNotNull(file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) })
        // Columns run left to right and the text runs down them: the picture is taller than wide.
        assertTrue(picture.height > picture.width)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        assertEquals(Uri.parse("content://cn.alsano.ime.fileprovider/share/mongol_share.png"), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        compose.onNodeWithText("复制为蒙科立编码").performScrollTo().performClick()
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertEquals(NativeBridge.INSTANCE.nativeMvfFromUnicode(text), clip)
        assertNotEquals(text, clip)
    }
}
