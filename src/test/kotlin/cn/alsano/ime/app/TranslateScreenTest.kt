/*
 * Opens MainActivity on its translate page with a StandInServer running and the app pointed at it,
 * then drives the page through Compose semantics actions. The order in openScreen matters: the
 * server is up and the app points at it, and consent and onboarding are stored before the activity
 * is built, so the page opens directly. signIn puts a server token in encrypted preferences,
 * microphone and PhotoHost supply speech and pictures, and results are checked on screen and in
 * TranslateHistory. After each test the page is torn down before the server stops.
 */
package cn.alsano.ime.app

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.runtime.snapshots.Snapshot
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import androidx.test.core.app.ApplicationProvider
import app.ai.Err
import app.ime.LanguageEngine
import app.ui3.TranslateHistory
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.keyboard.Microphone
import cn.alsano.ime.keyboard.PhotoHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StandInServer

/** The translate page as the settings app opens it (`screen=translate`), against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class TranslateScreenTest {
    @get:Rule val freshApp = FreshAppRule()
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * One server per test instance: started in openScreen and stopped in closePage.
     */
    private val server = StandInServer()
    private lateinit var page: ActivityController<MainActivity>

    @Before
    fun openScreen() {
        server.start()
        server.pointAppAt(app)
        app.getSharedPreferences("ime_settings", Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_accepted", true).putBoolean("onboarding_completed", true).commit()
        // The screen extra makes the activity open straight on the translate page.
        page = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("screen", "translate")).setup()
        compose.waitForIdle()
    }

    /** Closes the page (its recogniser stops) while this test's Compose still runs, and the server. */
    @After
    fun closePage() {
        // The focused field loses focus and Compose settles before the activity is paused and
        // destroyed.
        page.get().window.decorView.findFocus()?.clearFocus()
        compose.waitForIdle()
        page.pause().stop().destroy()
        // Runs the main-looper work the destroy queued before the server goes away.
        ShadowLooper.idleMainLooper()
        Microphone.reset()
        server.stop()
    }

    /** Signs an account in, as the AI routes ask for; the client reads the token for each request. */
    private fun signIn() {
        // Encrypted preferences can only be read back with the same master key and schemes, so
        // these have to match the reader's.
        val key = MasterKey.Builder(app).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        EncryptedSharedPreferences.create(
            app, "ime_account_secure", key,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        ).edit().putString("token", server.signIn("13800000000")).commit()
    }

    /** Picks [language] from the dropdown of [tag] (a menu item, not a label of the pair). */
    private fun pick(tag: String, language: String) {
        // The tagged node's only clickable child opens the dropdown.
        compose.onNodeWithTag(tag).onChildren().filterToOne(hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        // The language name also shows in the pair's own labels; leaving out nodes under either
        // tag leaves the menu item.
        compose.onNode(
            hasText(language) and hasClickAction() and
                !hasAnyAncestor(hasTestTag("translate_source")) and !hasAnyAncestor(hasTestTag("translate_target")),
        ).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /**
     * The click action separates the button from other texts that contain 翻译.
     */
    private fun translateButton() = compose.onNode(hasText("翻译") and hasClickAction())

    /**
     * Waits (at most 10 s) until [done], letting the main looper run the server's answers; state
     * they write is applied here too, as Compose's own applier may run on an earlier test's looper.
     */
    private fun await(done: () -> Boolean) = compose.waitUntil(10_000) {
        Snapshot.sendApplyNotifications()
        ShadowLooper.idleMainLooper()
        done()
    }

    private fun waitForText(text: String) = await { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun textTranslatedShowsTheAnswerAndLandsInHistory() {
        signIn()
        // Only the target is picked; the source keeps its value, which the history check below
        // expects as zh.
        pick("translate_target", "英文")
        compose.onNode(hasSetTextAction()).performTextInput("你好")
        translateButton().performSemanticsAction(SemanticsActions.OnClick)
        waitForText("hello")
        compose.onNodeWithText("翻译历史").assertExists()
        assertEquals(
            listOf(listOf("zh", "en", "你好", "hello")),
            TranslateHistory(app).records.value.map { listOf(it.from, it.to, it.source, it.target) },
        )
    }

    @Test
    fun swapExchangesTheLanguages() {
        // No sign-in: swapping makes no request to the server.
        pick("translate_source", "中文")
        pick("translate_target", "英文")
        compose.onNodeWithContentDescription("互换语言").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithTag("translate_source").assert(hasAnyDescendant(hasText("英文")))
        compose.onNodeWithTag("translate_target").assert(hasAnyDescendant(hasText("中文")))
    }

    @Test
    fun emptyInputAsksForText() {
        translateButton().performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("请先输入要翻译的文字").assertExists()
        // An empty input is refused before anything is recorded.
        assertTrue(TranslateHistory(app).records.value.isEmpty())
    }

    /** The app may record and the microphone hears [speech]. */
    private fun microphone(speech: String) {
        // Granting up front keeps the permission prompt from appearing.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        Microphone.hear(speech)
    }

    /**
     * The click action excludes plain labels showing the same text.
     */
    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun speechHeardIsTranslatedAndLandsInHistory() {
        signIn()
        microphone("你好")
        pick("translate_target", "英文")
        tap("语音输入")
        // The heard text shows while listening, before the stop tap sends it off.
        waitForText("你好")
        tap("点击结束")
        waitForText("hello")
        assertEquals(listOf("你好" to "hello"), TranslateHistory(app).records.value.map { it.source to it.target })
    }

    @Test
    fun nothingHeardStopsAfterTenSecondsWithTheTip() {
        signIn()
        microphone("")
        tap("语音输入")
        compose.onNodeWithText("正在听…").assertExists()
        // 9 s in, listening is still on.
        compose.mainClock.advanceTimeBy(9_000)
        compose.onNodeWithText("点击结束").assertExists()
        // 10.5 s in total passes the ten-second limit, so listening stops with the tip and the
        // start button returns.
        compose.mainClock.advanceTimeBy(1_500)
        compose.onNodeWithText("没有听到说话").assertExists()
        compose.onNodeWithText("语音输入").assertExists()
    }

    @Test
    fun microphoneAskedForFirstThenListensOnTheGrant() {
        signIn()
        // Speech is set, but the permission is not granted this time.
        Microphone.hear("你好")
        tap("语音输入")
        compose.onNodeWithText("语音输入需要麦克风权限").assertExists()
        compose.onNodeWithText("点击结束").assertDoesNotExist()
        tap("继续")
        val activity = page.get()
        val request = checkNotNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(listOf(android.Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        waitForText("你好")
        compose.onNodeWithText("点击结束").assertExists()
    }

    @Test
    fun galleryPictureTextIsTranslatedAndLandsInHistory() {
        signIn()
        pick("translate_source", "中文")
        pick("translate_target", "英文")
        tap("相册")
        // PhotoHost.started finds the capture activity the tap launched, and pick hands it a 640
        // by 480 JPEG.
        PhotoHost.pick(PhotoHost.started(MediaCaptureActivity::class.java).get(), PhotoHost.jpeg("page.jpg", 640, 480))
        await { TranslateHistory(app).records.value.isNotEmpty() }
        val record = TranslateHistory(app).records.value.single()
        // The source recorded for a picture begins with its size, and only the part before the
        // first comma is compared.
        assertEquals(listOf("zh", "en", "640x480 image"), listOf(record.from, record.to, record.source.substringBefore(',')))
        assertTrue(compose.onAllNodes(hasText(record.target)).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun cameraAskedForBeforeItOpens() {
        tap("拍照")
        compose.onNodeWithText("允许使用相机").assertExists()
        // generateSequence drains every started intent until null; none may be the capture
        // activity while the camera prompt is up.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == MediaCaptureActivity::class.java.name })
    }

    @Test
    fun unreadablePicturesShowTheServersRefusalAndKeepTheInput() {
        // Signed out: the server refuses to read the picture.
        compose.onNode(hasSetTextAction()).performTextInput("你好")
        tap("相册")
        val picture = PhotoHost.jpeg("page.jpg", 640, 480)
        // The expected refusal comes from the same client with the same bytes, so the test
        // compares against the message the page receives.
        val refusal = runBlocking { LanguageEngine.getInstance(app).aiClient.decode(picture.readBytes(), "en") } as Err
        PhotoHost.pick(PhotoHost.started(MediaCaptureActivity::class.java).get(), picture)
        waitForText(refusal.message)
        compose.onNode(hasSetTextAction()).assert(hasText("你好"))
        assertTrue(TranslateHistory(app).records.value.isEmpty())
    }
}
