package cn.alsano.ime.keyboard

import cn.alsano.ime.FreshAppRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChineseInputTest {
    @get:Rule val freshApp = FreshAppRule()

    @Test
    fun pinyinComposesSyllablesAndAChosenCandidateCommitsChineseThenPredicts() {
        val ime = KeyboardHarness()
        ime.type("n i h a o")
        assertEquals("ni'hao", ime.bar.layoutState.composingHint)
        assertEquals("你好", ime.candidates.first())
        assertTrue(ime.candidates.containsAll(listOf("你", "尼")))
        assertEquals("", ime.text)
        ime.type("#1")
        assertEquals("你好", ime.text)
        assertEquals("", ime.bar.layoutState.composingHint)
        // Next-word predictions follow the committed word; one taps in after it.
        val next = ime.candidates
        assertTrue(next.isNotEmpty() && next.all { it.none { c -> c in 'a'..'z' } })
        ime.type("#1")
        assertEquals("你好" + next.first(), ime.text)
    }

    @Test
    fun partialPinyinOffersWordsWhoseSyllablesStartSo() {
        val ime = KeyboardHarness()
        ime.type("n i h")
        assertEquals("ni'h", ime.bar.layoutState.composingHint)
        assertEquals("你好", ime.candidates.first())
        // The single syllable offers its characters, not words of more syllables.
        ime.type("⌫ ⌫ ⌫ x i a n")
        assertEquals("xian", ime.bar.layoutState.composingHint)
        ime.type("⌫ ⌫ ⌫ ⌫ n i")
        assertTrue(ime.candidates.first() == "你" && ime.candidates.contains("您"))
        assertTrue(ime.bar.layoutState.candidates.filter { it.consumed > 0 }.all { it.word.length == 1 })
    }

    @Test
    fun aCandidateForTheStartOfTheKeysKeepsTheRestComposing() {
        val ime = KeyboardHarness()
        ime.type("n i h a o m a")
        assertEquals("ni'hao'ma", ime.bar.layoutState.composingHint)
        val index = ime.candidates.indexOf("你好")
        assertEquals(5, ime.bar.layoutState.candidates[index].consumed)
        ime.type("#${index + 1}")
        assertEquals("", ime.text)
        assertEquals("你好 · ma", ime.bar.layoutState.composingHint)
        assertTrue(ime.candidates.contains("吗"))
        // Backspace takes the segment back to its keys while the rest is untouched.
        ime.type("⌫")
        assertEquals("ni'hao'ma", ime.bar.layoutState.composingHint)
        ime.type("#${index + 1}")
        // Space commits the segment with the first candidate for the rest.
        val rest = ime.candidates.first()
        ime.type("␣")
        assertEquals("你好$rest", ime.text)
        assertEquals("", ime.bar.layoutState.composingHint)
    }

    @Test
    fun keysTypedAfterASegmentAreDeletedBeforeTheSegmentReopens() {
        val ime = KeyboardHarness()
        ime.type("n i h a o m a")
        ime.type("#${ime.candidates.indexOf("你好") + 1}")
        // The tail was edited: backspace deletes the key typed, not the segment.
        ime.type("n ⌫")
        assertEquals("你好 · ma", ime.bar.layoutState.composingHint)
        ime.type("⌫ ⌫")
        assertEquals("你好", ime.bar.layoutState.composingHint)
        // With no keys left the segment reopens.
        ime.type("⌫")
        assertEquals("ni'hao", ime.bar.layoutState.composingHint)
    }

    @Test
    fun spaceBeforeTheCandidatesArriveCommitsTheFirstOnceTheyDoAndEnterCommitsTheLetters() {
        val ime = KeyboardHarness()
        ime.type("n i h a o")
        // Keys and space come faster than the lookup: the commit waits for the candidates of
        // exactly these keys.
        ime.tap("m")
        ime.tap("a")
        ime.tap("␣")
        ime.settle()
        assertEquals("你好吗", ime.text)
        ime.type("n i ⏎")
        assertEquals("你好吗ni", ime.text)
    }

    @Test
    fun fuzzyRuleFromSettingsTakesLForN() {
        val ime = KeyboardHarness()
        ime.type("l i h a o")
        assertFalse(ime.candidates.contains("你好"))
        ime.type("⌫ ⌫ ⌫ ⌫ ⌫")
        // Rule 3 of zh_fuzzy_mask: n and l are one sound.
        ime.controller.graph.settings.prefs.edit().putInt("zh_fuzzy_mask", 1 shl 3).commit()
        ime.controller.applySessionSettings(false)
        ime.type("l i h a o")
        assertEquals("你好", ime.candidates.first())
        ime.type("␣")
        assertEquals("你好", ime.text)
    }

    @Test
    fun predictionsLoadTheNextPageWhenTheBarScrollsPastThem() {
        val ime = KeyboardHarness()
        ime.controller.switchMode(app.ime.BackupItem.ZH_NINE)
        // A bar narrower than the short page: a wider one asks for more at once to fill itself.
        ime.width = 360
        ime.layout()
        ime.type("mno ghi ghi abc mno")
        assertEquals("ni'hao", ime.bar.layoutState.composingHint)
        ime.type("#1")
        assertEquals("你好", ime.text)
        // The nine-key layout publishes a short page first.
        val first = ime.candidates
        assertEquals(8, first.size)
        val page = ime.bar.layoutState.predictionPage!!
        assertTrue(page.hasMore)
        // Scrolling past the last candidate asks for more; the page grows in the background.
        ime.bar.scrollTo(10_000f)
        repeat(100) { if (ime.candidates.size == first.size) { Thread.sleep(30); ime.settle() } }
        assertTrue(ime.candidates.size > first.size)
        assertEquals(first, ime.candidates.take(first.size))
    }

    @Test
    fun aSyllableTappedOnTheNineKeyStripLocksAndBackspaceUnlocksIt() {
        val ime = KeyboardHarness()
        ime.controller.switchMode(app.ime.BackupItem.ZH_NINE)
        ime.layout()
        ime.type("mno ghi ghi abc mno")
        val strip = ime.keys.syllableLayout
        assertTrue(strip.active && strip.items.take(2) == listOf("ni", "mi"))
        val time = android.os.SystemClock.uptimeMillis()
        val x = (strip.left + strip.right) / 2
        val y = strip.itemTop(1) + strip.itemHeight / 2
        ime.keys.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        ime.keys.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 40, android.view.MotionEvent.ACTION_UP, x, y, 0))
        ime.settle()
        assertEquals("mi'426", ime.controller.session.composingBuffer.toString())
        assertTrue(ime.bar.layoutState.composingHint.startsWith("mi'"))
        ime.type("⌫")
        assertEquals("64426", ime.controller.session.composingBuffer.toString())
        assertEquals("ni'hao", ime.bar.layoutState.composingHint)
    }

    @Test
    fun punctuationCommitsTheCompositionAndTypesFullWidthUnlessSetOff() {
        val ime = KeyboardHarness()
        ime.type("n i h a o 123 ,")
        assertEquals("你好，", ime.text)
        ime.controller.graph.settings.prefs.edit().putBoolean("zh_punct_chinese", false).commit()
        ime.controller.applySessionSettings(false)
        ime.type("ABC n i 123 ,")
        assertEquals("你好，你,", ime.text)
    }
}
