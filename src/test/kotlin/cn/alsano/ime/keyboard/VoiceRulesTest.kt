package cn.alsano.ime.keyboard

import ai.panel.Failure
import ai.panel.RecognizerState
import android.Manifest
import android.app.Application
import android.view.View
import app.ai.AccessGate
import app.ime.LanguageEngine
import app.ime.VoicePunctStyle
import cn.alsano.ime.FreshAppRule
import ime.bar.SurfaceAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** The rules the voice panel's text and prompts follow: the voice settings and the refusals of the server. */
@RunWith(RobolectricTestRunner::class)
class VoiceRulesTest {
    @get:Rule val freshApp = FreshAppRule()

    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = StandInServer()
    private val settings get() = LanguageEngine.getInstance(app).settings

    @Before
    fun start() {
        server.start()
        server.pointAppAt(app)
        settings.privacyAccepted = true
    }

    @After
    fun stop() {
        Microphone.reset()
        server.stop()
    }

    private fun style(style: VoicePunctStyle) = settings.prefs.edit().putString("voice_punct_style", style.name).commit()

    @Test
    fun dictationFollowsThePunctuationDigitTrimmingAndPolishSettings() {
        PhotoHost.signIn(server.signIn("13800000003"))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        style(VoicePunctStyle.NATIVE)
        settings.voiceArabicDigits = true
        settings.voiceTrimTrailingPunct = true
        settings.voiceAiPolish = true
        // Arabic-Indic three, half-width marks, doubled spaces and a closing stop.
        Microphone.hear("\u0663 个  朋友,你好.")
        val ime = KeyboardHarness()
        ime.tapTool(SurfaceAction.VOICE)
        val panel = ime.controller.voiceToolbar!!
        panel.micButton.performClick()
        ime.await { ime.controller.voiceFlow.state == RecognizerState.LISTENING && ime.controller.voiceFlow.composingText.isNotEmpty() }
        // While listening the text shows as it is normalised, not yet trimmed.
        assertEquals("3 个  朋友，你好。", ime.text)
        panel.micButton.performClick()
        ime.await { ime.controller.voiceFlow.state == RecognizerState.IDLE }
        // The polished text (the server tidies the spaces) is committed without its closing stop.
        assertEquals("3 个 朋友，你好", ime.text)
    }

    @Test
    fun punctuationStylesDigitsAndTrimming() {
        val actions = KeyboardHarness().controller.keyboardActions
        style(VoicePunctStyle.NATIVE)
        // Half-width marks become the script's own; a mark that repeats the last one goes.
        assertEquals("你好，世界。", actions.normalizeText("你好,世界.", "zh", false))
        assertEquals("好。", actions.normalizeText("好。.", "zh", false))
        assertEquals("a, b?", actions.normalizeText("a\uFF0C b\uFF1F", "latin", false))
        assertEquals("\u0F40\u0F0D", actions.normalizeText("\u0F40,.", "bo", false))
        style(VoicePunctStyle.NONE)
        assertEquals("a b", actions.normalizeText("a, b.", "latin", false))
        style(VoicePunctStyle.AS_IS)
        assertEquals("\u0663\u06F4", actions.normalizeText("\u0663\u06F4", "ug", false))
        settings.voiceArabicDigits = true
        assertEquals("345", actions.normalizeText("\u0663\u06F4\uFF15", "ug", false))
        // Trimming drops one closing mark, and only from the final text.
        settings.voiceTrimTrailingPunct = true
        assertEquals("Hi.", actions.normalizeText("Hi.. ", "latin", true))
        assertEquals("Hi.. ", actions.normalizeText("Hi.. ", "latin", false))
        assertEquals("  ", actions.normalizeText("  ", "latin", true))
    }

    @Test
    fun aRefusalShowsSignInOrMembershipAndItsButtonOpensThatPage() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val ime = KeyboardHarness()
        ime.tapTool(SurfaceAction.VOICE)
        val panel = ime.controller.voiceToolbar!!
        val voice = ime.controller.voiceFlow
        fun refused(failure: Failure): String {
            voice.notice = failure
            voice.notifyChanged()
            assertEquals(View.VISIBLE, panel.secondSmallButton.visibility)
            assertEquals(View.GONE, panel.firstSmallButton.visibility)
            panel.secondSmallButton.performClick()
            return shadowOf(app).nextStartedActivity.getStringExtra("screen") + ":" + panel.secondSmallButton.contentDescription
        }
        // Signed out, out of quota still asks to sign in first.
        assertEquals("account:登录", refused(Failure("quota", 402)))
        assertEquals("account:登录", refused(Failure("sign in", 401)))
        PhotoHost.signIn(server.signIn("13800000004"))
        assertEquals("member:开通会员", refused(Failure("quota", 402)))
        assertEquals("member:购买语音时长", refused(Failure("minutes", 402, null, true)))
        // A gate the failure names wins over its code.
        assertEquals("account:登录", refused(Failure("gate", 402, AccessGate.LOGIN)))
        // Other failures offer no such button.
        voice.notice = Failure("network", 0)
        voice.notifyChanged()
        assertEquals(View.GONE, panel.secondSmallButton.visibility)
        assertEquals("network", panel.primaryText.textView.text.toString())
    }
}
