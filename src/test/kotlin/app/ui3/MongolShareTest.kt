package app.ui3

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextRange
import androidx.test.core.app.ApplicationProvider
import app.compose.ThemePalette
import app.keyboard.util.AppUtils
import app.text.loadTypeface
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.app.App
import cn.alsano.ime.app.MainActivity
import cn.alsano.ime.engine.NativeBridge
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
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

    @Test
    fun aTapInTheFieldPutsTheCursorInTheColumnUnderIt() {
        openSharePage()
        val field = compose.onNode(hasSetTextAction())
        // The line break ends the first column; the second starts after it, at offset 7.
        field.performTextInput("ᠮᠣᠩᠭᠣᠯ\nᠪᠢᠴᠢᠭ")
        val density = app.resources.displayMetrics.density
        val columnWidth = 1.45f * 22 * app.resources.displayMetrics.scaledDensity
        val inset = 12 * density
        field.performTouchInput { click(Offset(inset + 1.5f * columnWidth, inset + 1)) }
        assertEquals(TextRange(7), field.fetchSemanticsNode().config[SemanticsProperties.TextSelectionRange])
        field.performTouchInput { click(Offset(inset + 0.5f * columnWidth, inset + 1)) }
        assertEquals(TextRange(0), field.fetchSemanticsNode().config[SemanticsProperties.TextSelectionRange])
    }

    @Test
    fun blankTextSharesAndCopiesNothing() {
        openSharePage()
        compose.onNode(hasSetTextAction()).performTextInput(" \n ")
        compose.onNodeWithText("分享为图片").performScrollTo().assertIsNotEnabled()
        compose.onNodeWithText("复制为 Unicode").performScrollTo().assertIsNotEnabled()
        assertNull(AppUtils.renderVerticalText(" \n ", loadTypeface(app), 40f, ThemePalette.LIGHT, 4096))
    }

    @Test
    fun eachLineOfThePictureIsAColumnAndTheTextFitsTheSize() {
        val typeface = loadTypeface(app)
        val oneLine = checkNotNull(AppUtils.renderVerticalText("ᠮᠣᠩᠭᠣᠯ ᠪᠢᠴᠢᠭ", typeface, 40f, ThemePalette.DARK, 4096))
        val twoLines = checkNotNull(AppUtils.renderVerticalText("ᠮᠣᠩᠭᠣᠯ\n\nᠪᠢᠴᠢᠭ", typeface, 40f, ThemePalette.DARK, 4096))
        // A column is 1.5 font sizes wide, with 0.9 of one on each side: 1 column 132 px, 2 columns 192.
        assertEquals(132, oneLine.width)
        assertEquals(192, twoLines.width)
        assertEquals(ThemePalette.DARK.backgroundColor, oneLine.getPixel(0, 0))
        // Text too long for the size is drawn smaller, so the picture stays within it.
        val long = checkNotNull(AppUtils.renderVerticalText("ᠮᠣᠩᠭᠣᠯ ".repeat(400), typeface, 40f, ThemePalette.LIGHT, 1440))
        assertTrue(long.width <= 1440 && long.height <= 1440)
    }
}
