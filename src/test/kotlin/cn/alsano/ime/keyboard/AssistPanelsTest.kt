/*
 * Drives the keyboard's translate bar and AI panel through KeyboardHarness against a
 * StandInServer, checking that the field's text goes out and the answer replaces it, and what each
 * one shows when signed out, refused or without privacy consent. Before each test the server
 * starts, the app points at it and consent is turned on; tests that need an account sign in
 * through PhotoHost with a token the server issued. Buttons are found by walking the view tree for
 * a TextView with the exact label.
 */
package cn.alsano.ime.keyboard

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ime.LanguageEngine
import cn.alsano.ime.FreshAppRule
import ime.bar.SurfaceAction
import control.PanelMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** The translate bar and the AI panel: the field's text goes to the server and its answer comes back into the field. */
@RunWith(RobolectricTestRunner::class)
class AssistPanelsTest {
    @get:Rule val freshApp = FreshAppRule()

    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = StandInServer()

    @Before
    fun start() {
        server.start()
        server.pointAppAt(app)
        // On by default; the consent test switches it off again after signing in.
        LanguageEngine.getInstance(app).settings.privacyAccepted = true
    }

    @After
    fun stop() = server.stop()

    private fun signedIn() = PhotoHost.signIn(server.signIn("13800000002"))

    /**
     * Collects every TextView under view, depth first.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Throws NoSuchElementException when no TextView shows exactly this label.
     */
    private fun click(root: View, label: String) = texts(root).first { it.text.toString() == label }.performClick()

    @Test
    fun theTranslateBarReplacesTheTypedTextWithItsTranslation() {
        signedIn()
        // The bar translates into the language stored under translate_target.
        LanguageEngine.getInstance(app).settings.prefs.edit().putString("translate_target", "zh").commit()
        val ime = KeyboardHarness()
        ime.switchTo("latin")
        ime.tapTool(SurfaceAction.TRANSLATE)
        val bar = ime.controller.translateBar!!
        assertEquals(PanelMode.TRANSLATE, ime.controller.activePanel)
        assertTrue(bar.parent != null && bar.visibility == View.VISIBLE)
        // The keys stay for typing the text under the bar.
        ime.type("h e l l o")
        assertEquals("hello", ime.text)
        bar.actionButton.performClick()
        // Waits until the bar's request has finished, whatever its outcome.
        ime.await { !bar.loading }
        assertEquals("你好", ime.text)
        assertEquals("你好", bar.detailText)
        assertEquals("已写入译文", bar.statusText)
    }

    @Test
    fun anAiActionReplacesTheSelectedTextWithTheAnswer() {
        signedIn()
        val ime = KeyboardHarness()
        ime.setText("note: hello   world  ok")
        // Indexes 6 to 19 of the text cover hello, three spaces and world: 5 + 3 + 5 = 13
        // characters.
        ime.select(6, 19)
        ime.tapTool(SurfaceAction.AI)
        val panel = ime.controller.aiPanel!!
        assertEquals("hello   world", panel.inputText)
        click(panel, "润色")
        ime.await { !panel.loading }
        // Only the selected span is rewritten; the two spaces before ok lie outside it and stay.
        assertEquals("note: hello world  ok", ime.text)
        assertEquals("", panel.statusText)
    }

    @Test
    fun signedOutTheAiPanelAsksToSignInAndOpensTheAccountPage() {
        val ime = KeyboardHarness()
        ime.setText("hello")
        ime.tapTool(SurfaceAction.AI)
        val panel = ime.controller.aiPanel!!
        click(panel, "润色")
        assertEquals("使用 AI 功能需要先登录", panel.statusText)
        click(panel, "登录")
        val opened = shadowOf(app).nextStartedActivity
        // Sign-in opens the app on its account page through the screen extra.
        assertEquals("account", opened.getStringExtra("screen"))
        assertEquals("hello", ime.text)
    }

    @Test
    fun refusalsOfTheServerOfferSignInInsteadOfARetry() {
        // A token the server does not know: the app counts as signed in, the server refuses.
        PhotoHost.signIn("st_unknown")
        val ime = KeyboardHarness()
        ime.setText("hello")
        ime.tapTool(SurfaceAction.AI)
        val panel = ime.controller.aiPanel!!
        click(panel, "润色")
        ime.await { !panel.loading }
        assertEquals("sign-in required", panel.statusText)
        // No retry is offered, and the action button carries the sign-in label instead.
        assertEquals(null, panel.retryAction)
        assertEquals("登录", panel.actionButton?.first)
        assertEquals("hello", ime.text)
        // The translate bar answers the same refusal with its sign-in button.
        ime.controller.closeSurface()
        // The panel is closed and the harness laid out again before the bar opens on the same
        // text.
        ime.layout()
        ime.tapTool(SurfaceAction.TRANSLATE)
        val bar = ime.controller.translateBar!!
        bar.actionButton.performClick()
        ime.await { !bar.loading }
        assertEquals("sign-in required", bar.statusText)
        click(bar, "登录")
        assertEquals("account", shadowOf(app).nextStartedActivity.getStringExtra("screen"))
        assertEquals("hello", ime.text)
    }

    @Test
    fun withoutPrivacyConsentTheTranslateBarSendsNothing() {
        signedIn()
        LanguageEngine.getInstance(app).settings.privacyAccepted = false
        val ime = KeyboardHarness()
        ime.setText("hello")
        ime.tapTool(SurfaceAction.TRANSLATE)
        val bar = ime.controller.translateBar!!
        bar.actionButton.performClick()
        // The request never starts, so loading was not set.
        assertEquals(false, bar.loading)
        assertEquals("使用翻译需要先同意隐私政策", bar.statusText)
        click(bar, "去同意")
        // Consent is agreed to on the settings page, opened through the same screen extra.
        assertEquals("settings", shadowOf(app).nextStartedActivity.getStringExtra("screen"))
        assertEquals("hello", ime.text)
    }
}
