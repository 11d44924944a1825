/*
 * Drives MainActivity under Robolectric through home navigation, the screen extra, the first-run
 * setup steps, the typing-test sheet and the handoff of media requests. Each test writes the
 * ime_settings values it needs, builds the activity with open or sends it newIntent, then checks
 * the Compose tree by visible text and content description. System keyboard changes are acted out
 * in two steps: the shadow or secure setting is changed, then the content resolver is notified so
 * the activity's observers read it again. The PickerRecordingInputMethodManager shadow, installed
 * through @Config, makes the picker request observable as a flag.
 */
package cn.alsano.ime.app

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import app.pending.PendingEntry
import app.phrase.PhraseLaunchState
import app.support.AppUtils
import app.support.MasterKey
import cn.alsano.ime.FreshAppRule
import ime.session.ImeComponents
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInputMethodManager

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainActivityTest.PickerRecordingInputMethodManager::class])
class MainActivityTest {
    @get:Rule val freshApp = FreshAppRule()
    /**
     * The empty rule launches no activity of its own; it only finds the Compose roots of the
     * activities the tests build through Robolectric.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * Written before open so that the first composition already sees the values.
     */
    private val prefs = app.getSharedPreferences("ime_settings", Context.MODE_PRIVATE)

    /**
     * With both flags true the activity opens on home instead of the setup steps, which
     * setupShowsEachStep... sees because it skips this call; commit is synchronous, so the values
     * are stored before the activity reads them.
     */
    private fun finishSetup() {
        prefs.edit().putBoolean("privacy_accepted", true).putBoolean("onboarding_completed", true).commit()
    }

    /**
     * Each pair becomes a string extra; setup() runs create, start and resume and makes the
     * activity visible, so its Compose content exists when this returns.
     */
    private fun open(vararg extras: Pair<String, String>): ActivityController<MainActivity> {
        val intent = Intent(app, MainActivity::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun newIntent(controller: ActivityController<MainActivity>, vararg extras: Pair<String, String>) {
        val intent = Intent(app, MainActivity::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        // Delivers the intent to the running activity rather than building a new one; waitForIdle
        // lets recomposition finish before the caller asserts.
        controller.newIntent(intent)
        compose.waitForIdle()
    }

    /** What the system does when the user enables or selects a keyboard: the setting changes and observers hear of it. */
    private fun systemSetting(name: String) {
        // A null observer argument notifies every ContentObserver on that setting's URI; the new
        // value must already be in place, because the observers only read it again.
        app.contentResolver.notifyChange(Settings.Secure.getUriFor(name), null)
        compose.waitForIdle()
    }

    @Test
    fun homeOpensAnEntrysPageAndBackReturnsHome() {
        finishSetup()
        val controller = open()
        compose.onNodeWithText("多语种输入法设置").assertExists()
        // Scrolls the single scrollable container until the entry is in view; onNode fails if more
        // or fewer than one node can scroll.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("外观"))
        compose.onNodeWithText("外观").performClick()
        compose.onNodeWithContentDescription("返回").assertExists()
        // A text that only home shows is gone, so the page replaced home rather than drawing over
        // it.
        compose.onNodeWithText("主题与配色").assertDoesNotExist()

        // Home comes back where it was scrolled to.
        compose.onNodeWithContentDescription("返回").performClick()
        // Found without scrolling again, which shows the home scroll position was kept.
        compose.onNodeWithText("主题与配色").assertExists()
        compose.onNodeWithContentDescription("返回").assertDoesNotExist()

        // The system back key also returns from a page, and the page survives recreation.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("词库"))
        compose.onNodeWithText("词库").performClick()
        // recreate destroys the activity and rebuilds it from saved state, so the open page must
        // be part of that state.
        controller.recreate()
        compose.waitForIdle()
        compose.onNodeWithText("词库").assertExists()
        controller.get().onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        compose.onNodeWithText("下载与管理词库").assertExists()
    }

    @Test
    fun theScreenExtraOpensItsPageAtStartAndOnANewIntent() {
        finishSetup()
        val controller = open("screen" to "packs")
        compose.onNodeWithText("键盘与语言").assertExists()
        // The extra is consumed: once handled, it is removed from the activity's intent.
        assertFalse(controller.get().intent.hasExtra("screen"))

        newIntent(controller, "screen" to "sync")
        compose.onNodeWithText("云同步").assertExists()
        // An unknown screen keeps the current page.
        newIntent(controller, "screen" to "nowhere")
        compose.onNodeWithText("云同步").assertExists()
        // settings is the top level: it returns to home instead of stacking it.
        newIntent(controller, "screen" to "settings")
        compose.onNodeWithText("多语种输入法设置").assertExists()
        compose.onNodeWithContentDescription("返回").assertDoesNotExist()
    }

    @Test
    fun setupShowsEachStepOpensTheSystemPagesAndFinishesOnHome() {
        // No finishSetup here, so the setup steps show.
        val controller = open()
        val imm = app.getSystemService(InputMethodManager::class.java)
        compose.onNodeWithText("在系统的输入法设置中打开 Alsano 输入法").assertExists()
        // Stays disabled until the keyboard is both enabled and selected.
        compose.onNodeWithText("同意并开始使用").assertIsNotEnabled()
        compose.onNodeWithText("去启用").performClick()
        // nextStartedActivity returns the earliest intent the activity started and not yet read.
        assertEquals("android.settings.INPUT_METHOD_SETTINGS", shadowOf(controller.get()).nextStartedActivity.action)

        val component = ImeComponents.getImeComponent(app)
        // An InputMethodInfo built from this IME's own component makes the shadow report it as
        // enabled.
        shadowOf(imm).setEnabledInputMethodInfoList(listOf(InputMethodInfo(component.packageName, component.className, "Alsano", null)))
        systemSetting("enabled_input_methods")
        compose.onNodeWithText("已启用").assertExists()
        compose.onNodeWithText("选择输入法").performClick()
        assertTrue(PickerRecordingInputMethodManager.pickerShown)

        // The selected keyboard is stored as the component's flattened short string; equal to this
        // component means it is the current one.
        Settings.Secure.putString(app.contentResolver, "default_input_method", component.flattenToShortString())
        systemSetting("default_input_method")
        compose.onNodeWithText("已选为当前输入法").assertExists()
        // Agreeing writes both flags checked below and moves on to home.
        compose.onNodeWithText("同意并开始使用").assertIsEnabled().performClick()
        compose.onNodeWithText("多语种输入法设置").assertExists()
        assertTrue(prefs.getBoolean("privacy_accepted", false))
        assertTrue(prefs.getBoolean("onboarding_completed", false))
    }

    @Test
    fun theStatusRowOpensTheTypingTestWhoseFocusedFieldTakesTheKeyboardsText() {
        finishSetup()
        // The keyboard reads these values when the typing test opens.
        prefs.edit().putString("current_language", "mvf").putString("mongolian_encoding_mode", "UNICODE").commit()
        open()
        compose.onNodeWithContentDescription("试用键盘").performClick()
        compose.onNode(hasSetTextAction() and isFocused()).assertExists()
        // The keyboard writes through the input connection of the focused view, the sheet's.
        val view = ShadowDialog.getLatestDialog().window!!.decorView.findFocus()
        // Text is committed through the input connection as an IME would; 1 places the cursor
        // after it.
        view.onCreateInputConnection(EditorInfo())!!.commitText("ᠰᠠᠩ", 1)
        compose.onNode(hasSetTextAction()).assertTextEquals("ᠰᠠᠩ")
        compose.onNodeWithText("完成").performClick()
        compose.onNode(hasSetTextAction()).assertDoesNotExist()
    }

    @Test
    fun aMediaRequestIsKeptAcrossRecreationAndCancelledWhenReplacedOrFinished() {
        finishSetup()
        // Counts the cancel callbacks of every request made below.
        var cancelled = 0
        fun request(id: String): PendingEntry {
            val deferred = CompletableDeferred<List<ByteArray>?>()
            // The lambda is what cancelled counts; the entry is put in AppUtils.pending, the slot
            // the activity checks against media_request_id.
            return PendingEntry(MasterKey(id, deferred), deferred, { cancelled++ }, 0).also { AppUtils.pending = it }
        }
        val first = request("a")
        // A phrase_id made only of a space ends up as no ID at all.
        val controller = open("media_request_id" to "a", "phrase_prefill" to "你好", "phrase_id" to " ")
        assertEquals("你好", PhraseLaunchState.pendingPhrasePrefill)
        assertNull(PhraseLaunchState.pendingPhraseId)
        assertFalse(controller.get().intent.hasExtra("phrase_prefill"))

        // The saved ID is restored, so the same ID arriving again keeps its request.
        controller.recreate()
        newIntent(controller, "media_request_id" to "a")
        assertSame(first, AppUtils.pending)
        // A new ID cancels the old request.
        newIntent(controller, "media_request_id" to "b")
        assertNull(AppUtils.pending)
        assertEquals(1, cancelled)
        // Cancelling completes the request's deferred, so a waiter does not hang.
        assertTrue(first.deferred.isCompleted)

        request("b")
        // finish() before destroy makes this destroy a final one; unlike the recreation above, it
        // cancels request b and cancelled goes from 1 to 2.
        controller.get().finish()
        controller.pause().stop().destroy()
        assertNull(AppUtils.pending)
        assertEquals(2, cancelled)
    }

    /** Records that the input method picker was asked for; the framework's service is not there under Robolectric. */
    @Implements(InputMethodManager::class)
    class PickerRecordingInputMethodManager : ShadowInputMethodManager() {
        @Implementation
        fun showInputMethodPicker() {
            pickerShown = true
        }

        companion object {
            /**
             * Lives in the companion so the test can read it without getting hold of the shadow
             * instance.
             */
            var pickerShown = false
        }
    }
}
