/*
 * Checks the translate screen's rules without any UI: the history functions of TranslateScreens
 * against TranslateHistory, LanguageSelectHandler for either side of the pair, and
 * SwapLanguagesAction. All state is handed in as MutableState objects the test creates, so each
 * rule is checked by reading those states after one call. Persistence is checked by building a
 * second TranslateHistory on the same app, which must read back what the first wrote to the
 * translate_history preferences.
 */
package cn.alsano.ime.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import app.ime.ServiceLocator
import app.translate.ui.TranslateScreens
import app.ui3.JobTracker
import app.ui3.LanguageSelectHandler
import app.ui3.OcrRecognizeJob
import app.ui3.SpeechRecognizerController
import app.ui3.SwapLanguagesAction
import app.ui3.TranslateHistory
import app.ui3.TranslateRecord
import app.ui3.TranslationOutcome
import cn.alsano.ime.FreshAppRule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under the translate screen: its history store, the language pair and the swap. */
@RunWith(RobolectricTestRunner::class)
class TranslateRulesTest {
    @get:Rule val freshApp = FreshAppRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * Unconfined starts launched coroutines at once in the calling thread, so work the handlers
     * launch begins before their call returns.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    /**
     * Arguments go to TranslateRecord as from, to, source, target, time; the pair is zh to en
     * unless given.
     */
    private fun record(source: String, target: String, at: Long, from: String = "zh", to: String = "en") =
        TranslateRecord(from, to, source, target, at)

    @Test
    fun historyKeepsItsFieldsUnderTheirStoredNames() {
        TranslateScreens.recordHistory(TranslateHistory(app), record("你好", "hello", 1234L))
        // The records are kept as one JSON array string under records; the only one is at index 0.
        val stored = JSONArray(app.getSharedPreferences("translate_history", Context.MODE_PRIVATE).getString("records", null)).getJSONObject(0)
        assertEquals(listOf("zh", "en", "你好", "hello", 1234L),
            listOf(stored.getString("from"), stored.getString("to"), stored.getString("source"), stored.getString("target"), stored.getLong("at")))
        // A new store (the app started again) reads the record back whole, its time included.
        assertEquals(listOf(record("你好", "hello", 1234L)), TranslateHistory(app).records.value)
    }

    @Test
    fun historyReusesARecordOfTheSameTextDeletesOneAndClears() {
        val history = TranslateHistory(app)
        TranslateScreens.recordHistory(history, record("你好", "hello", 1L))
        TranslateScreens.recordHistory(history, record("谢谢", "thank you", 2L))
        TranslateScreens.recordHistory(history, record("你好", "hello", 3L))
        // The same text and languages again: one record, moved first with its new time.
        assertEquals(listOf(record("你好", "hello", 3L), record("谢谢", "thank you", 2L)), history.records.value)
        // The same text into another language is a record of its own.
        TranslateScreens.recordHistory(history, record("你好", "(ru) 你好", 4L, to = "ru"))
        // Only the target language differs, yet it counts as new: 2 records become 3.
        assertEquals(3, history.records.value.size)

        // The record being deleted is also the selected one, so deleteRecord must clear the
        // selection.
        val selected = mutableStateOf<TranslateRecord?>(record("谢谢", "thank you", 2L))
        TranslateScreens.deleteRecord(history, record("谢谢", "thank you", 2L), selected)
        assertNull(selected.value)
        // A fresh store still holds the two 你好 records, into en and ru, so the delete reached
        // storage.
        assertEquals(listOf("你好", "你好"), TranslateHistory(app).records.value.map { it.source })

        TranslateScreens.clearHistory(history)
        assertTrue(history.records.value.isEmpty())
        // Clearing empties both the loaded list and storage.
        assertTrue(TranslateHistory(app).records.value.isEmpty())
    }

    /**
     * lazy builds the controller inside the test, after the rules have run, and only in the test
     * that uses it.
     */
    private val recognizer by lazy { SpeechRecognizerController(app, scope) }
    /**
     * All true, so the test can see which ones a pick turns off.
     */
    private val flags = List(5) { mutableStateOf(true) }

    @Test
    fun pickingTheOtherSidesLanguageKeepsThePairApart() {
        val source = mutableStateOf("zh")
        val target = mutableStateOf("en")
        val pickSource = LanguageSelectHandler(source, recognizer, flags[0], flags[1], flags[2], flags[3], flags[4], target)
        // The two handlers take their states in different positions; each call mirrors its
        // constructor's order as written.
        val pickTarget = LanguageSelectHandler(target, source, recognizer, flags[0], flags[1], flags[2], flags[3], flags[4])

        pickSource("en")
        // Picking the target's language as source swaps them: zh moves to the target.
        assertEquals("en" to "zh", source.value to target.value)
        // A new source stops speech input.
        assertTrue(flags.none { it.value })
        pickSource("zh")
        // Now en to zh; picking zh as source gives zh to mvf, not the old source en.
        assertEquals("zh" to "mvf", source.value to target.value)
        // A target equal to the source sends the source back to automatic detection.
        pickTarget("zh")
        assertEquals("auto" to "zh", source.value to target.value)
    }

    /**
     * Holds the states SwapLanguagesAction reads and writes; a null translation means no outcome,
     * and device is the language used when there is nothing to detect.
     */
    private class Swap(source: String, target: String, input: String, translation: String?, device: String = "en") {
        val source = mutableStateOf(source)
        val target = mutableStateOf(target)
        val input = mutableStateOf(input)
        /**
         * The outcome is built from the translation text and the target state.
         */
        val outcome: MutableState<TranslationOutcome?> = mutableStateOf(translation?.let { TranslationOutcome(it, target) })
        /**
         * Increased once per swap that is carried out.
         */
        val count = mutableStateOf(0)
        val action: () -> Unit

        init {
            val app = ApplicationProvider.getApplicationContext<App>()
            val scope = CoroutineScope(Dispatchers.Unconfined)
            val tracker = JobTracker(scope, OcrRecognizeJob(app, ServiceLocator.getInstance(app).aiClient))
            // All false here, unlike the class-level flags.
            val flags = List(5) { mutableStateOf(false) }
            action = SwapLanguagesAction(device, outcome, this.source, this.target, this.input, mutableStateOf(null),
                SpeechRecognizerController(app, scope), flags[0], flags[1], flags[2], flags[3], flags[4], mutableStateOf(null),
                tracker, mutableStateOf(false), mutableStateOf(null), mutableStateOf(null), count)
        }
    }

    @Test
    fun swapTurnsTheTranslationIntoTheInputAndResolvesAutomaticSource() {
        // Traced: zh to en with outcome hello becomes en to zh, the input becomes hello, the
        // outcome is cleared and the count goes to 1.
        val translated = Swap("zh", "en", "你好", "hello").apply { action() }
        assertEquals(listOf("en", "zh", "hello"), listOf(translated.source.value, translated.target.value, translated.input.value))
        assertNull(translated.outcome.value)
        assertEquals(1, translated.count.value)

        // "auto" becomes the detected language of the input.
        val detected = Swap("auto", "en", "你好", null).apply { action() }
        // The input 你好 makes auto resolve to zh, which then swaps with en; with no outcome the
        // input stays.
        assertEquals(listOf("en", "zh", "你好"), listOf(detected.source.value, detected.target.value, detected.input.value))
        // Nothing to detect: the device language, or zh when the target already is it.
        val device = Swap("auto", "zh", "", null, device = "en").apply { action() }
        // The target zh is not the device language en, so auto becomes en before the swap.
        assertEquals("zh" to "en", device.source.value to device.target.value)
        val deviceIsTarget = Swap("auto", "en", "", null, device = "en").apply { action() }
        // The device language en already is the target, so zh is used: auto to en becomes en to
        // zh.
        assertEquals("en" to "zh", deviceIsTarget.source.value to deviceIsTarget.target.value)
        // Equal languages cannot be exchanged: zh→zh becomes zh→mvf.
        val equal = Swap("zh", "zh", "", null).apply { action() }
        assertEquals("zh" to "mvf", equal.source.value to equal.target.value)
    }
}
