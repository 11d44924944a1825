package cn.alsano.ime.keyboard

import app.engine.session.Candidate
import cn.alsano.ime.FreshAppRule
import ime.session2.CandidateSourceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Typing a Latin word shows its completions in the bar; a tap commits one, and predictions follow. */
@RunWith(RobolectricTestRunner::class)
class CandidateBarTest {
    @get:Rule val freshApp = FreshAppRule()

    @Test
    fun completionsShowWhileTypingAndATapReplacesTheWord() {
        val ime = KeyboardHarness()
        ime.switchTo("latin")
        ime.type("t h e")
        assertTrue(ime.candidates.toString(), ime.candidates.isNotEmpty() && ime.candidates.all { it.startsWith("the") })
        assertEquals(CandidateSourceType.COMPLETE, ime.bar.layoutState.source)
        val picked = ime.candidates.first()
        ime.type("#1")
        assertEquals(picked, ime.text)
        assertEquals("", ime.controller.session.composingText)
        // After the commit the bar predicts the next word.
        assertEquals(CandidateSourceType.PREDICT, ime.bar.layoutState.source)
        assertTrue(ime.candidates.isNotEmpty())
    }

    @Test
    fun aMisspelledWordGetsCorrections() {
        val ime = KeyboardHarness()
        ime.switchTo("latin")
        ime.type("q u i k")
        assertEquals(CandidateSourceType.CORRECT, ime.bar.layoutState.source)
        assertTrue(ime.candidates.toString(), "quick" in ime.candidates)
    }

    @Test
    fun aMongolianSuffixTappedAfterItsSeparatorKeepsOneSeparator() {
        val ime = KeyboardHarness()
        // The keyboard switches only to a language whose pack is installed.
        kotlinx.coroutines.runBlocking { ime.controller.graph.awaitPack("mvf") }
        ime.switchTo("mvf")
        for ((before, after) in listOf(
            "\u182e\u1823\u1829\u202f" to "\u182e\u1823\u1829\u202f\u1824\u1828",
            "\u182e\u1823\u1829" to "\u182e\u1823\u1829\u202f\u1824\u1828",
        )) {
            ime.setText(before)
            ime.controller.session.publishCandidates(listOf(Candidate("\u202f\u1824\u1828", 1.0)), CandidateSourceType.PREDICT)
            ime.type("#1")
            assertEquals(after, ime.text)
        }
    }
}
