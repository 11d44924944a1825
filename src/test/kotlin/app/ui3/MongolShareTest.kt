/*
 * Drives the Mongolian share page as a user would under Robolectric. Each test commits the two
 * start-up flags, builds MainActivity, scrolls home to the share entry and clicks it, then types
 * through the field's SetText semantics action. The tests check the PNG left in the cache and the
 * chooser intent, the clipboard in both encodings, where a tap puts the cursor among vertical
 * columns, and that blank input disables the buttons. FreshAppRule resets process-wide state after
 * each test, and closePage first ends the activity that openSharePage built.
 */
package app.ui3

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.AnnotatedString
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
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The Mongolian share page, opened from home as a user would. */
@RunWith(RobolectricTestRunner::class)
class MongolShareTest {
    @get:Rule val freshApp = FreshAppRule()
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    private val text = "ᠮᠣᠩᠭᠣᠯ ᠪᠢᠴᠢᠭ"
    /**
     * Set only by openSharePage; closePage checks isInitialized before touching it, so a test that
     * never opens the page skips that teardown.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * A focused field keeps its cursor blinking: focus leaves it so that the next test can idle.
     * Closing the page posts Compose's last snapshot work on the main looper, which runs here:
     * dropped when the test ends, it would leave later tests' state changes unapplied.
     */
    @After
    fun closePage() {
        if (!::controller.isInitialized) return
        controller.get().window.decorView.findFocus()?.clearFocus()
        compose.waitForIdle()
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
    }

    private fun openSharePage(): MainActivity {
        // Committed synchronously before the activity exists, so setup reads both flags and lands
        // on the home page that the next lines scroll.
        app.getSharedPreferences("ime_settings", Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_accepted", true).putBoolean("onboarding_completed", true).commit()
        // setup() runs create, start, resume and visible, so the Compose content is attached
        // before the rule queries it.
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        val activity = controller.get()
        // The share entry may lie below the fold; scrolling the home list to it first gives the
        // click a laid-out node.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("蒙古文分享"))
        compose.onNodeWithText("蒙古文分享").performClick()
        return activity
    }

    /** Enters [value] in the field as the keyboard does, without focusing it by hand. */
    private fun enter(value: String) {
        // onNode fails the test if no field or more than one field has a SetText action.
        compose.onNode(hasSetTextAction()).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(value)) }
    }

    @Test
    fun typedTextIsSharedAsAPicture() {
        val activity = openSharePage()
        enter(text)
        // The preview renders off the main thread; the simulated native canvas is not shared safely across threads.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("分享为图片").performScrollTo().performClick()

        val file = File(app.cacheDir, "share/mongol_share.png")
        assertTrue(file.length() > 0)
        // nextStartedActivity returns the intent the activity started, here the chooser wrapping
        // the send intent.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        // The stream URI maps the same share/mongol_share.png path through the fileprovider
        // authority; the read-grant flag checked next lets the chosen app open it.
        assertEquals(Uri.parse("content://cn.alsano.ime.fileprovider/share/mongol_share.png"), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun typedTextIsCopiedInTheChosenEncoding() {
        openSharePage()
        enter(text)
        compose.onNodeWithText("复制为蒙科立编码").performScrollTo().performClick()
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // Comparing against a direct call to the same native conversion, and checking the result
        // differs from the input, shows the button converted the text rather than copying it.
        assertEquals(NativeBridge.INSTANCE.nativeMvfFromUnicode(text), clip)
        assertNotEquals(text, clip)
        compose.onNodeWithText("复制为 Unicode").performScrollTo().performClick()
        // The Unicode button replaces the clip with the typed text unchanged.
        assertEquals(text, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aTapInTheFieldPutsTheCursorInTheColumnUnderIt() {
        openSharePage()
        val field = compose.onNode(hasSetTextAction())
        // The line break ends the first column; the second starts after it, at offset 7.
        enter("ᠮᠣᠩᠭᠣᠯ\nᠪᠢᠴᠢᠭ")
        val density = app.resources.displayMetrics.density
        // The column width the test assumes is 1.45 times a 22 sp font, inside a 12 dp inset. At
        // density and scaledDensity 1 a column is 31.9 px, so the first tap lands at x = 12 +
        // 47.85 = 59.85, in the second column.
        val columnWidth = 1.45f * 22 * app.resources.displayMetrics.scaledDensity
        val inset = 12 * density
        // y is one pixel below the inset, the top of the column where its first character starts.
        field.performTouchInput { click(Offset(inset + 1.5f * columnWidth, inset + 1)) }
        assertEquals(TextRange(7), field.fetchSemanticsNode().config[SemanticsProperties.TextSelectionRange])
        // A tap at the same height in the first column moves the cursor back to offset 0.
        field.performTouchInput { click(Offset(inset + 0.5f * columnWidth, inset + 1)) }
        assertEquals(TextRange(0), field.fetchSemanticsNode().config[SemanticsProperties.TextSelectionRange])
    }

    @Test
    fun blankTextSharesAndCopiesNothing() {
        openSharePage()
        // Whitespace and a line break make the text blank but not empty, so the buttons must treat
        // whitespace-only text as having nothing to share.
        enter(" \n ")
        compose.onNodeWithText("分享为图片").performScrollTo().assertIsNotEnabled()
        compose.onNodeWithText("复制为 Unicode").performScrollTo().assertIsNotEnabled()
        // The renderer itself returns null for the same blank text, at font size 40 with a 4096 px
        // limit.
        assertNull(AppUtils.renderVerticalText(" \n ", loadTypeface(app), 40f, ThemePalette.LIGHT, 4096))
    }
}
