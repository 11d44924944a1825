/*
 * Robolectric tests cover the panel the bar's expand key opens over the keys. The panel first
 * lists the same candidates as the bar, then fetches a larger page in the background through the
 * controller's expansionJob. Tests wait for that page by idling the looper and awaiting either the
 * job or a longer list. The controller's surface shows where input goes: DefaultSurface for the
 * keys, CandidatesState while the panel stays on remaining pinyin, and UnlearnConfirm for the
 * unlearn card. Helpers tap through PanelDriver, then settle and lay out so the next lookup sees
 * the new views.
 */
package cn.alsano.ime.keyboard

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.accessibility2.CandidateView
import cn.alsano.ime.FreshAppRule
import ime.session.CandidatesState
import ime.session.DefaultSurface
import ime.session.UnlearnConfirm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The bar's expand key opens every candidate of the pinyin in a panel over the keys; a tap commits one. */
@RunWith(RobolectricTestRunner::class)
class ExpandedCandidatesTest {
    @get:Rule val freshApp = FreshAppRule()

    /**
     * Fails unless the expand button was found and the controller's page is CANDIDATES. It then
     * returns the open view as the candidate list.
     */
    private fun expand(ime: KeyboardHarness): CandidateView {
        assertTrue(PanelDriver.tapBar(ime.bar, "expand"))
        ime.settle()
        ime.layout()
        assertEquals("CANDIDATES", PanelDriver.pageName(ime.controller))
        return PanelDriver.openView(ime.controller) as CandidateView
    }

    private fun tap(ime: KeyboardHarness, panel: View, label: String) {
        // checkNotNull fails with the labels the panel does show.
        PanelDriver.tap(checkNotNull(PanelDriver.find(panel, label)) { "no $label in ${PanelDriver.entries(panel).map { it.label }}" })
        ime.settle()
        ime.layout()
    }

    @Test
    fun theExpandKeyShowsAllCandidatesAndATapCommitsOne() {
        val ime = KeyboardHarness()
        ime.type("n i h a o")
        val shown = ime.candidates
        val panel = expand(ime)
        // The panel starts with exactly the bar's list and hides the keys, leaving them invisible
        // rather than gone.
        assertEquals(shown, panel.candidates().map { it.word })
        assertEquals(View.INVISIBLE, ime.keys.visibility)
        tap(ime, panel, "你好")
        assertEquals("你好", ime.text)
        // A full commit returns to the default surface and shows the keys again.
        assertSame(DefaultSurface, ime.controller.surface)
        assertEquals(View.VISIBLE, ime.keys.visibility)
    }

    @Test
    fun thePanelFetchesMoreCandidatesThanTheBarsFirstPage() {
        val ime = KeyboardHarness()
        ime.type("s h i")
        val shown = ime.candidates
        val panel = expand(ime)
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        // await polls until the panel's list outgrows the bar's first page.
        ime.await { panel.candidates().size > shown.size }
        // The bar's page stays the prefix of the larger one.
        assertEquals(shown, panel.candidates().take(shown.size).map { it.word })
        // A candidate past the bar's first page commits like the others.
        val word = panel.candidates()[shown.size].word
        tap(ime, panel, word)
        assertEquals(word, ime.text)
    }

    @Test
    fun aCandidateForPartOfThePinyinLeavesThePanelOnTheRest() {
        val ime = KeyboardHarness()
        ime.type("n i h a o m a")
        val panel = expand(ime)
        val word = "你好"
        // consumed 5 is the five letters of nihao out of nihaoma, which leaves ma.
        assertEquals(5, panel.candidates().first { it.word == word }.consumed)
        tap(ime, panel, word)
        // A partial tap keeps the panel open on the remaining keys.
        assertTrue(ime.controller.surface is CandidatesState)
        assertEquals("你好 · ma", ime.bar.layoutState.composingHint)
        assertTrue(panel.candidates().map { it.word }.contains("吗"))
        // The side backspace reopens the segment; emptying the keys goes back to the keyboard.
        tap(ime, panel, "删除")
        assertEquals("ni'hao'ma", ime.bar.layoutState.composingHint)
        // After the segment reopens, nihaoma has seven keys, so seven deletes empty it and the
        // panel closes back to the keys with nothing typed.
        repeat(7) { tap(ime, panel, "删除") }
        assertSame(DefaultSurface, ime.controller.surface)
        assertEquals("", ime.text)
    }

    @Test
    fun holdingTheBarsBackspaceRepeatsAndTheLiftDeletesNoMore() {
        val ime = KeyboardHarness()
        ime.type("n i h a o")
        expand(ime)
        val rect = ime.bar.backspaceRect()
        val time = SystemClock.uptimeMillis()
        ime.bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0))
        // The repeat, posted for 350 ms, runs once as the window would run it before the lift.
        ShadowLooper.idleMainLooper(360, TimeUnit.MILLISECONDS)
        // The whole press removes a single letter, nihao becoming ni'ha, so the lift deletes
        // nothing more.
        ime.bar.backspaceRunnable!!.run()
        ime.bar.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0))
        ime.settle()
        assertEquals("ni'ha", ime.bar.layoutState.composingHint)
    }

    @Test
    fun theBackKeyReturnsToTheKeysWithThePinyinStillComposing() {
        val ime = KeyboardHarness()
        ime.type("n i h a o")
        tap(ime, expand(ime), "返回键盘")
        assertSame(DefaultSurface, ime.controller.surface)
        assertEquals("ni'hao", ime.bar.layoutState.composingHint)
        // The panel's larger page, fetched after the keys came back, does not reopen it.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        // The wait lets the late page arrive. The surface must still be the keys afterwards.
        ime.await { ime.controller.expansionJob == null }
        assertSame(DefaultSurface, ime.controller.surface)
    }

    @Test
    fun leavingThePanelDropsItsLargerPageFromTheBar() {
        val ime = KeyboardHarness()
        ime.type("s h i")
        val shown = ime.candidates
        tap(ime, expand(ime), "返回键盘")
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        ime.await { ime.controller.expansionJob == null }
        ime.settle()
        // After leaving the panel, the bar shows its own first page again, not the panel's larger
        // one.
        assertEquals(shown, ime.candidates)
    }

    @Test
    fun aPartialTapAndThePanelsBackspaceFetchTheLargerPageAgain() {
        val ime = KeyboardHarness()
        ime.type("s h i h")
        val panel = expand(ime)
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        ime.await { ime.controller.expansionJob == null }
        // The panel's backspace leaves "shi".
        tap(ime, panel, "删除")
        // page is the bar's size at this point, and the panel must grow past it again.
        var page = ime.candidates.size
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        ime.await { panel.candidates().size > page }
        // Keys typed on: a tap on "是" leaves "shi" to the panel.
        ime.type("s h i")
        tap(ime, panel, "是")
        // The tap on 是 used the first shi, so the typed shi stays composing after the segment.
        assertEquals("是 · shi", ime.bar.layoutState.composingHint)
        page = ime.candidates.size
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        ime.await { panel.candidates().size > page }
    }

    @Test
    fun holdingACandidateOffersToUnlearnItAndCancelKeepsIt() {
        val ime = KeyboardHarness()
        // A tool page shown before leaves its title in the bar's model.
        assertTrue(PanelDriver.tapBar(ime.bar, "clipboard"))
        ime.settle()
        assertTrue(PanelDriver.tapBar(ime.bar, "back"))
        ime.settle()
        ime.type("n i h a o")
        val panel = expand(ime)
        PanelDriver.longPress(PanelDriver.find(panel, "你好")!!)
        val confirm = ime.controller.surface as UnlearnConfirm
        assertEquals("你好", confirm.candidate.word)
        val card = PanelDriver.openView(ime.controller)!!
        // The bar over the card has no title and no backspace: its side slot deletes nothing.
        assertEquals("", ime.bar.layoutState.surfaceTitle)
        PanelDriver.tapBar(ime.bar, "side")
        ime.settle()
        // The pinyin is unchanged and the card stays, so the side tap deleted nothing.
        assertEquals("ni'hao", ime.bar.layoutState.composingHint)
        assertTrue(ime.controller.surface is UnlearnConfirm)
        tap(ime, card, "取消")
        assertSame(DefaultSurface, ime.controller.surface)
        // Cancel returns to the keys with the word still first.
        assertEquals("你好", ime.candidates.first())
    }

    @Test
    fun confirmingTheCardUnlearnsTheWordAndReturnsToThePanel() {
        val ime = KeyboardHarness()
        ime.type("n i h a o")
        val panel = expand(ime)
        PanelDriver.longPress(PanelDriver.find(panel, "你好")!!)
        tap(ime, PanelDriver.openView(ime.controller)!!, "删除该词")
        // The unlearn lands asynchronously, so the test polls until the word leaves the bar's
        // list.
        ime.await { "你好" !in ime.candidates }
        // Confirming returns to the candidate panel, which no longer lists the word.
        assertTrue(ime.controller.surface is CandidatesState)
        assertFalse(panel.candidates().any { it.word == "你好" })
    }
}
