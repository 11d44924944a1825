/*
 * Robolectric tests drive a KeyboardHarness through the candidate bar, where ime.candidates is the
 * bar's list and bar.layoutState.source says which kind of list it is: COMPLETE, CORRECT or
 * PREDICT. A "#1" in typed input taps candidate one, counted from 1. Each test builds its own
 * harness under FreshAppRule and switches language before typing. The hold tests send raw
 * MotionEvents to the bar and run its posted long press by hand, because the looper alone does not
 * run it.
 */
package cn.alsano.ime.keyboard

import app.engine.session.Candidate
import cn.alsano.ime.FreshAppRule
import ime.session2.CandidateSourceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import android.os.SystemClock
import android.view.MotionEvent
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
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
        // The message prints the whole list, so a failure shows what was offered instead.
        assertTrue(ime.candidates.toString(), ime.candidates.isNotEmpty() && ime.candidates.all { it.startsWith("the") })
        assertEquals(CandidateSourceType.COMPLETE, ime.bar.layoutState.source)
        val picked = ime.candidates.first()
        ime.type("#1")
        assertEquals(picked, ime.text)
        // An empty composing text shows that the tap committed the word rather than leaving it
        // composing.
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
        // The two starting texts differ only in whether they already end with the separator. Both
        // must end with exactly one separator before the suffix, so the commit does not add a
        // second.
        for ((before, after) in listOf(
            "\u182e\u1823\u1829\u202f" to "\u182e\u1823\u1829\u202f\u1824\u1828",
            "\u182e\u1823\u1829" to "\u182e\u1823\u1829\u202f\u1824\u1828",
        )) {
            ime.setText(before)
            // The candidate is published directly, so the test does not depend on what the pack
            // itself would offer.
            ime.controller.session.publishCandidates(listOf(Candidate("\u202f\u1824\u1828", 1.0)), CandidateSourceType.PREDICT)
            ime.type("#1")
            assertEquals(after, ime.text)
        }
    }

    /** Holds the first candidate for [holdMs], sliding [dx] first; the posted long press runs as the window would run it. */
    private fun KeyboardHarness.holdCandidate(holdMs: Long, dx: Float = 0f) {
        val rect = bar.candidateRect(bar.candidateHits[0])
        val time = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0))
        // The move comes 20 ms after the down and before the hold, so the drag is seen before any
        // long press could fire.
        if (dx != 0f) bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, rect.centerX() + dx, rect.centerY(), 0))
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS)
        // Only holds of 480 ms or more run the long press, and holdCandidate(500) qualifies. When
        // no long press was posted, the runnable is null and nothing runs.
        if (holdMs >= 480) bar.longPressRunnable?.run()
        // The lift's event time is read after the looper idled, so it falls holdMs after the down,
        // at the same x offset as the move.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, rect.centerX() + dx, rect.centerY(), 0))
        settle()
    }

    @Test
    fun holdingACandidateCommitsItOnceAndTheLiftDoesNotTapAgain() {
        val ime = KeyboardHarness()
        ime.switchTo("latin")
        ime.type("t h e")
        val picked = ime.candidates.first()
        ime.holdCandidate(500)
        // The text equals the pick exactly once, so the lift after the long press did not commit
        // again.
        assertEquals(picked, ime.text)
        assertEquals("", ime.controller.session.composingText)
        assertEquals(CandidateSourceType.PREDICT, ime.bar.layoutState.source)
    }

    @Test
    fun aHeldCandidateDraggedAwayIsNotCommitted() {
        val ime = KeyboardHarness()
        ime.switchTo("latin")
        ime.type("t h e")
        ime.holdCandidate(500, dx = 300f)
        // A 300 px slide before the hold means neither the long press nor the lift commits, so
        // "the" stays both in the field and composing.
        assertEquals("the", ime.text)
        assertEquals("the", ime.controller.session.composingText)
    }
}
