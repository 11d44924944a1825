package cn.alsano.ime.keyboard

import ai.panel.CommitMode
import ai.panel.RecognizerState
import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import app.ime.LanguageEngine
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.app.PermissionActivity
import ime.bar.SurfaceAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** The voice panel: what the microphone hears goes to the server's recogniser and its text into the field. */
@RunWith(RobolectricTestRunner::class)
class VoiceInputTest {
    @get:Rule val freshApp = FreshAppRule()

    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = StandInServer()

    @Before
    fun start() {
        server.start()
        server.pointAppAt(app)
        LanguageEngine.getInstance(app).settings.privacyAccepted = true
    }

    @After
    fun stop() {
        Microphone.reset()
        server.stop()
    }

    private fun signedIn() = PhotoHost.signIn(server.signIn("13800000001"))

    private fun micGranted() = shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)

    /** Taps the mic, waits until the recogniser has heard [speech], taps it again and waits for the end. */
    private fun KeyboardHarness.speak(speech: String) {
        val panel = controller.voiceToolbar!!
        panel.micButton.performClick()
        await { controller.voiceFlow.state == RecognizerState.LISTENING && controller.voiceFlow.composingText == speech }
        panel.micButton.performClick()
        await { controller.voiceFlow.state == RecognizerState.IDLE }
    }

    @Test
    fun dictationCommitsWhatTheRecogniserHeard() {
        signedIn()
        micGranted()
        Microphone.hear("你好世界")
        val ime = KeyboardHarness()
        ime.tapTool(SurfaceAction.VOICE)
        ime.speak("你好世界")
        assertEquals("你好世界", ime.text)
        assertEquals(null, ime.controller.voiceFlow.notice)
    }

    @Test
    fun voiceTranslationCommitsTheServersTranslation() {
        signedIn()
        micGranted()
        Microphone.hear("你好世界")
        LanguageEngine.getInstance(app).settings.prefs.edit().putString("translate_target", "en").commit()
        val ime = KeyboardHarness()
        ime.tapTool(SurfaceAction.VOICE)
        ime.controller.voiceToolbar!!.translateButton.performClick()
        assertEquals(CommitMode.TRANSLATE, ime.controller.voiceFlow.mode)
        ime.speak("你好世界")
        assertEquals("hello world", ime.text)
    }

    @Test
    fun withoutTheMicrophoneThePanelAsksForItAndExplainsOnceDenied() {
        val ime = KeyboardHarness()
        ime.tapTool(SurfaceAction.VOICE)
        val panel = ime.controller.voiceToolbar!!
        assertEquals("语音输入需要麦克风权限", panel.primaryLabel.textView.text.toString())
        assertEquals(View.GONE, panel.micContainer.visibility)
        // The allow button asks through the keyboard's permission activity; the user denies.
        panel.retryButton.performClick()
        val asked = shadowOf(app).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, asked.component?.className)
        val activity = Robolectric.buildActivity(PermissionActivity::class.java, asked).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        ime.await { panel.loginButton.visibility == View.VISIBLE }
        assertEquals("没有看到授权窗口时，请在系统设置中为本输入法开启麦克风权限", panel.secondaryLabel.textView.text.toString())
        assertEquals(RecognizerState.IDLE, ime.controller.voiceFlow.state)
    }

    @Test
    fun signedOutTheRecogniserRefusesAndTheSignInButtonOpensTheAccountPage() {
        micGranted()
        Microphone.hear("你好")
        val ime = KeyboardHarness()
        ime.tapTool(SurfaceAction.VOICE)
        val panel = ime.controller.voiceToolbar!!
        panel.micButton.performClick()
        ime.await { ime.controller.voiceFlow.notice != null && !ime.controller.voiceFlow.isBusy() }
        assertEquals(401, ime.controller.voiceFlow.notice!!.code)
        assertEquals("", ime.text)
        assertEquals(View.VISIBLE, panel.secondSmallButton.visibility)
        assertEquals("登录", panel.secondSmallButton.contentDescription)
        panel.secondSmallButton.performClick()
        val opened: Intent = shadowOf(app).nextStartedActivity
        assertEquals("cn.alsano.ime.app.MainActivity", opened.component?.className)
        assertEquals("account", opened.getStringExtra("screen"))
    }
}
