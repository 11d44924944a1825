/*
 * Opens each keyboard settings page from its tile on the home page and checks that a change made
 * there lands in the settings read back through LanguageEngine's settings snapshot and getters.
 * open starts MainActivity with the first-run flags set, finds the tile whose destination is the
 * page in navigationCategories and taps its title; tap scrolls the last scrollable node to a row
 * and clicks the last node with that text. closePage tears down whatever activity a test opened
 * and idles the main looper, so work posted while closing runs before the next test. Several tests
 * also check effects outside the settings: toasts, started intents and the theme of a
 * KeyboardHarness.
 */
package app.ui3

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import app.ime.CandidateTextScale
import app.ime.HapticStrength
import app.ime.Language
import app.ime.LanguageEngine
import app.ime.LongPressSpeed
import app.ime.OneHandMode
import app.ime.ToolbarItem
import app.ime.VoicePunctStyle
import app.ime.ui.ActionKind
import app.support.CrashReporter
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.app.App
import cn.alsano.ime.app.MainActivity
import cn.alsano.ime.keyboard.KeyboardHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The keyboard settings pages, opened from the home page's tiles: a row changed there is what SettingsStore reads. */
@RunWith(RobolectricTestRunner::class)
class KeyboardSettingsPagesTest {
    @get:Rule val freshApp = FreshAppRule()
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * Read through a getter, so each access goes to the engine's current settings.
     */
    private val settings get() = LanguageEngine.getInstance(app).settings

    /**
     * Stays null when a test opens no page, and closePage then does nothing.
     */
    private var controller: ActivityController<MainActivity>? = null

    /** Closes the page and runs the snapshot work that closing posts, so that it does not reach later tests. */
    @After
    fun closePage() {
        val controller = controller ?: return
        // Lets pending composition finish before the activity is paused.
        compose.waitForIdle()
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
    }

    /** The home page, then the tile of [page]; a first-run setup already finished. */
    private fun open(page: ActionKind) {
        app.getSharedPreferences("ime_settings", Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_accepted", true).putBoolean("onboarding_completed", true).commit()
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        // The first grid entry, across all categories, whose destination is page; first throws if
        // none matches.
        val entry = navigationCategories.flatMap { it.entries.filterIsInstance<SettingsGridEntry>() }.first { it.destination == page }
        tap(app.getString(entry.titleRes))
    }

    /** Scrolls the page to the row [text] and taps it (the last one of that text on screen). */
    private fun tap(text: String) {
        // Brings the row into view before it is clicked.
        compose.onAllNodes(hasScrollAction()).onLast().performScrollToNode(hasText(text))
        compose.onAllNodesWithText(text).onLast().performScrollTo().performClick()
        // Waits for the write and the recomposition before the caller reads the settings.
        compose.waitForIdle()
    }

    @Test
    fun smartInputSwitchesAPredictionRow() {
        open(ActionKind.SMART_INPUT)
        // The row is off in a fresh app.
        assertFalse(settings.snapshot().phraseInComplete)
        tap("补全时显示短语")
        assertTrue(settings.snapshot().phraseInComplete)
    }

    @Test
    fun fuzzyPinyinTurnsAllRulesOnThenEachRuleOffByItsBit() {
        open(ActionKind.SMART_INPUT)
        assertEquals(0, settings.snapshot().zhFuzzyMask)
        tap("模糊拼音")
        // Switching fuzzy pinyin on sets every bit of the mask 0x7ff.
        assertEquals(0x7ff, settings.snapshot().zhFuzzyMask)
        // The third rule is bit 2; the others stay on.
        tap("sh = s")
        // Worked: 0x7ff with bit 2 cleared is 0x7fb.
        assertEquals(0x7ff and (1 shl 2).inv(), settings.snapshot().zhFuzzyMask)
        tap("模糊拼音")
        // Switching it off clears the whole mask and hides the per-rule rows.
        assertEquals(0, settings.snapshot().zhFuzzyMask)
        compose.onNodeWithText("sh = s").assertDoesNotExist()
    }

    @Test
    fun clearingTheLearnedWordsAsksFirstAndReportsTheResult() {
        open(ActionKind.SMART_INPUT)
        tap("清除学习记录")
        // The clear action asks for confirmation before anything is removed.
        compose.onNodeWithText("将清除所有语言中学到的词语，此操作无法撤销。").assertExists()
        compose.onNodeWithText("清除").performClick()
        repeat(100) { compose.waitForIdle(); if (ShadowToast.getTextOfLatestToast() != null) return@repeat; Thread.sleep(50) }
        // Clearing reports its result as a toast, and the confirmation is gone afterwards.
        assertEquals("学习记录已清除", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("将清除所有语言中学到的词语，此操作无法撤销。").assertDoesNotExist()
    }

    @Test
    fun assistInputSwitchesAutoNumbering() {
        open(ActionKind.ASSIST_INPUT)
        val before = settings.snapshot().autoNumbering
        tap("自动编号")
        // Compared with the value read before the tap, so the test holds whatever the default is.
        assertEquals(!before, settings.snapshot().autoNumbering)
    }

    @Test
    fun clipboardPageSwitchesTheClipboardHistory() {
        open(ActionKind.CLIPBOARD)
        val before = settings.snapshot().clipboardEnabled
        tap("记录剪贴板")
        assertEquals(!before, settings.snapshot().clipboardEnabled)
    }

    @Test
    fun layoutPageSetsOneHandedModeAndTheNumberRowWithoutTouchingTheEmojiKey() {
        open(ActionKind.LAYOUT_DISPLAY)
        tap("左手")
        assertEquals(OneHandMode.LEFT, settings.getOneHandMode())
        val emojiKey = settings.snapshot().emojiKey
        val numberRow = settings.snapshot().numberRowEnabled
        // The number row's choices come before the emoji key's, both "显示" / "不显示".
        compose.onAllNodes(hasScrollAction()).onLast().performScrollToNode(hasText("数字行"))
        // onFirst picks the number row's option, listed before the emoji key's identically
        // labelled ones; the label tapped is the opposite of the current value.
        compose.onAllNodesWithText(if (numberRow) "不显示" else "显示").onFirst().performClick()
        compose.waitForIdle()
        assertEquals(!numberRow, settings.snapshot().numberRowEnabled)
        // The emoji key setting is left as it was.
        assertEquals(emojiKey, settings.snapshot().emojiKey)
        compose.onAllNodesWithText(if (numberRow) "不显示" else "显示").onFirst().assertIsSelected()
    }

    @Test
    fun layoutPageSliderSetsTheCandidateTextScale() {
        open(ActionKind.LAYOUT_DISPLAY)
        compose.onAllNodes(hasScrollAction()).onLast().performScrollToNode(hasText("候选词文字大小"))
        // The key height slider comes first; the candidate size slider is the last one.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).onLast().performSemanticsAction(SemanticsActions.SetProgress) { it(3f) }
        compose.waitForIdle()
        // Setting the last slider's progress to 3 stores CandidateTextScale.XLARGE.
        assertEquals(CandidateTextScale.XLARGE, settings.snapshot().candidateTextScale)
    }

    @Test
    fun symbolBarEditorAddsASymbolForTheLanguage() {
        open(ActionKind.LAYOUT_DISPLAY)
        tap(app.getString(2131428061))
        // Custom symbols are stored per language, so the current language is read once the page is
        // open.
        val language = settings.snapshot().currentLanguage
        // Nothing stored: the bar shows the first row of the layout's symbols layer.
        assertEquals(emptyList<String>(), settings.loadCustomSymbols(language))
        compose.onNodeWithText("@").performScrollTo().performClick()
        compose.waitForIdle()
        // Choosing "@" stores the default row shown on the bar, followed by "@".
        assertEquals(listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "@"), settings.loadCustomSymbols(language))
        // A tap on a chosen symbol takes it off again.
        compose.onNodeWithText("@").performScrollTo().performClick()
        compose.waitForIdle()
        // Once "@" is taken off, nothing is stored for the language.
        assertEquals(emptyList<String>(), settings.loadCustomSymbols(language))
    }

    @Test
    fun keyEffectsSetHapticStrengthAndLongPressSpeed() {
        open(ActionKind.KEY_EFFECTS)
        tap("强")
        assertEquals(HapticStrength.STRONG, settings.snapshot().hapticStrength)
        tap("慢")
        assertEquals(LongPressSpeed.SLOW, settings.snapshot().longPressSpeed)
    }

    @Test
    fun aDarkThemeChosenInAppearanceReachesTheRunningKeyboard() {
        // The harness is created before the page opens, so the test checks that a keyboard already
        // running picks up the change.
        val keyboard = KeyboardHarness()
        assertFalse(keyboard.controller.theme.isDark)
        open(ActionKind.APPEARANCE)
        tap("深色")
        assertEquals("dark", settings.snapshot().theme)
        // The theme reaches the keyboard asynchronously, so it is polled before the final check.
        repeat(100) { compose.waitForIdle(); if (keyboard.controller.theme.isDark) return@repeat; Thread.sleep(20) }
        assertTrue(keyboard.controller.theme.isDark)
    }

    @Test
    fun toolbarPageRemovesAndAddsButtons() {
        open(ActionKind.TOOLBAR)
        assertEquals(ToolbarItem.defaults, settings.snapshot().toolbarItems)
        // The first remove button takes off the first default item.
        compose.onAllNodesWithContentDescription("移除").onFirst().performClick()
        compose.waitForIdle()
        assertEquals(ToolbarItem.defaults.drop(1), settings.snapshot().toolbarItems)
        compose.onAllNodes(hasScrollAction()).onLast().performScrollToNode(hasText("恢复默认"))
        compose.onNodeWithText("恢复默认").performClick()
        compose.waitForIdle()
        // Restoring the defaults brings the full list back.
        assertEquals(ToolbarItem.defaults, settings.snapshot().toolbarItems)
    }

    @Test
    fun uiLanguageChoiceIsStored() {
        open(ActionKind.UI_LANGUAGE)
        tap("English")
        // The choice is stored as the language code "en".
        assertEquals("en", settings.getUiLanguage())
    }

    @Test
    fun voicePunctuationNoneHidesTheTrimRow() {
        open(ActionKind.VOICE)
        tap("不加标点")
        assertEquals(VoicePunctStyle.NONE, settings.snapshot().voicePunctStyle)
        // With no punctuation added, the row about trimming sentence-end punctuation is hidden.
        compose.onNodeWithText("去掉句末标点").assertDoesNotExist()
    }

    @Test
    fun aboutOpensThePrivacyPolicyInTheBrowser() {
        open(ActionKind.ABOUT)
        tap("隐私政策")
        // The tap starts an activity through the app, which the shadow app records.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://docs.example/ime/legal/privacy.html"), intent.data)
    }

    @Test
    fun aboutSharesADiagnosticsReportWithTheVersionSettingsAndCrashLog() {
        // Set before the page opens so the report's settings line reflects it.
        settings.learningEnabled = false
        // A crash log written first gives the report a crash section to include.
        CrashReporter.writeCrashLog(app, Thread.currentThread(), IllegalStateException("boom"))
        open(ActionKind.ABOUT)
        tap("分享诊断信息")
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Alsano IME 诊断信息", send.getStringExtra(Intent.EXTRA_SUBJECT))
        // Read line by line: index 0 is the version line, index 3 lists the packs, index 5 starts
        // with the learning setting, index 7 is blank, index 8 opens a section header, and the
        // crash message appears somewhere in the report.
        val report = send.getStringExtra(Intent.EXTRA_TEXT)!!.lines()
        assertEquals("Ezen Type Android 0.1", report[0])
        assertTrue(report[3], report[3].startsWith("packs: zh=true mvf=false"))
        assertTrue(report[5], report[5].startsWith("learning=false"))
        assertEquals("", report[7])
        assertTrue(report[8], report[8].startsWith("===== "))
        assertTrue(report.any { it.contains("IllegalStateException: boom") })
    }
}
