/*
 * Robolectric tests cover clipboard history, the paste chip, verification codes and the phrase
 * panel. They run under the zh-rCN qualifier, so the panel labels asserted are the Chinese ones.
 * Copies go through the system ClipboardManager, then the main looper is idled. Bar buttons and
 * panel entries are found by name or label through PanelDriver, and each helper settles and lays
 * out the harness afterwards so the next lookup sees the new views. History is checked through the
 * controller's ClipboardStore and its saved form in the clipboard_history preferences. Phrases
 * come from the LanguageEngine's imeCore.
 */
package cn.alsano.ime.keyboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ime.LanguageEngine
import app.phrase.PhraseLaunchState
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.app.MainActivity
import cn.alsano.ime.keyboard.panel.ClipboardStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Clipboard history, the paste chip, verification codes and the phrase panel in the keyboard. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class ClipboardPhrasesTest {
    @get:Rule val freshApp = FreshAppRule()

    /**
     * The Robolectric application, used for the clipboard service, the preferences and the
     * started-activity checks.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun copy(text: String) {
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, text))
        // Idling runs whatever the copy posted before the test asserts on the chip or the store.
        ShadowLooper.idleMainLooper()
    }

    private fun KeyboardHarness.bar(name: String) {
        // tapBar returns false when no button has that name, so the failure lists the bar's tool
        // names.
        assertTrue("no bar button $name in ${PanelDriver.toolNames(bar)}", PanelDriver.tapBar(bar, name))
        settle()
        layout()
    }

    /**
     * When no panel is open the result is empty rather than an error.
     */
    private fun KeyboardHarness.labels(): List<String> =
        PanelDriver.openView(controller)?.let { open -> PanelDriver.entries(open).map { it.label } }.orEmpty()

    /**
     * A missing entry fails with the labels the open panel does show.
     */
    private fun KeyboardHarness.entry(label: String) =
        PanelDriver.find(PanelDriver.openView(controller) ?: error("no panel open"), label) ?: error("no $label in ${labels()}")

    private fun KeyboardHarness.tapEntry(label: String) {
        PanelDriver.tap(entry(label))
        settle()
        layout()
    }

    private fun KeyboardHarness.longPressEntry(label: String) {
        PanelDriver.longPress(entry(label))
        settle()
        layout()
    }

    /**
     * Collects the text of every TextView in the tree depth-first, in child order. Other leaf
     * views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private val KeyboardHarness.store: ClipboardStore get() = controller.clipboardStore

    @Test
    fun aCopyShowsThePasteChipAndTheClipboardPanelEntryBothOfWhichPaste() {
        val ime = KeyboardHarness()
        copy("你好世界")
        // The chip shows the copied text as soon as the copy is seen, before anything is typed.
        assertEquals("你好世界", ime.bar.layoutState.pasteChip)
        ime.bar("paste")
        assertEquals("你好世界", ime.text)
        // A used chip goes away and the tools come back.
        assertNull(ime.bar.layoutState.pasteChip)
        ime.bar("clipboard")
        assertEquals(listOf("剪贴板：你好世界"), ime.labels())
        ime.tapEntry("剪贴板：你好世界")
        // The panel entry pastes at the cursor, after the chip's paste, so the text holds the copy
        // twice.
        assertEquals("你好世界你好世界", ime.text)
    }

    @Test
    fun thePasteChipClosesOnItsButtonOrAfterThirtySecondsAndNotInPasswordFields() {
        val ime = KeyboardHarness()
        copy("abc")
        // Closing the chip removes it without pasting anything.
        ime.bar("paste_close")
        assertNull(ime.bar.layoutState.pasteChip)
        assertEquals("", ime.text)
        copy("def")
        // At 29 s the chip still shows. Two more seconds make 31 s, past the thirty-second limit,
        // and the chip is gone.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS)
        assertEquals("def", ime.bar.layoutState.pasteChip)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNull(ime.bar.layoutState.pasteChip)

        // A password input type gets no chip, even for a copy made after the field opened.
        val secret = KeyboardHarness { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
        copy("ghi")
        assertNull(secret.bar.layoutState.pasteChip)
    }

    @Test
    fun aNumberFieldOffersTheVerificationCodeOnTheClipboardForTwoMinutes() {
        // The copy comes before the number field opens, so the code is taken from a clip already
        // on the clipboard. Only the digits reach the chip.
        copy("【银行】您的验证码是 384920，5分钟内有效")
        val ime = KeyboardHarness { inputType = InputType.TYPE_CLASS_NUMBER }
        assertEquals("384920", ime.bar.layoutState.pasteChip)
        // At 100 s the code is still within the two minutes, so it stays offered.
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS)
        assertEquals("384920", ime.bar.layoutState.pasteChip)
        ime.bar("paste")
        assertEquals("384920", ime.text)
        // A code copied while the field is open is offered too; a text field gets the whole text.
        copy("Your code: 5521")
        assertEquals("5521", ime.bar.layoutState.pasteChip)
        val text = KeyboardHarness()
        copy("verify 6789 now")
        // A text field shows the whole clip, words and digits together.
        assertEquals("verify 6789 now", text.bar.layoutState.pasteChip)
        // The code is offered with the chip for other copied text switched off.
        text.controller.graph.settings.clipboardChip = false
        val quiet = KeyboardHarness { inputType = InputType.TYPE_CLASS_NUMBER }
        assertEquals("6789", quiet.bar.layoutState.pasteChip)
        copy("Your code: 5521")
        assertEquals("5521", quiet.bar.layoutState.pasteChip)
    }

    @Test
    fun theHistoryMovesARepeatToTheTopKeepsTwentyAndSavesThemInItsPreferences() {
        val ime = KeyboardHarness()
        copy("a")
        copy("b")
        // Copying "a" again moves it to the top instead of adding a duplicate, so two entries
        // remain.
        copy("a")
        assertEquals(listOf("a", "b"), ime.store.entries.map { it.text })
        // Twenty-two more copies on top of a and b make 24. The cap of 20 keeps item 22 down to
        // item 3, dropping item 2, item 1, b and a.
        for (i in 1..22) copy("item $i")
        assertEquals(20, ime.store.entries.size)
        assertEquals("item 22", ime.store.entries.first().text)
        assertEquals("item 3", ime.store.entries.last().text)
        // Too long a text is not kept, but it is still offered for pasting.
        copy("x".repeat(5001))
        assertEquals("item 22", ime.store.entries.first().text)
        assertEquals(5001, ime.bar.layoutState.pasteChip?.length)
        val saved = app.getSharedPreferences("clipboard_history", Context.MODE_PRIVATE).getString("items", "")!!
        // "a" is checked with its quotes because the bare letter also appears in the saved JSON
        // keys such as at.
        assertTrue(saved, saved.contains("item 22") && !saved.contains("\"a\""))
    }

    @Test
    fun entriesOlderThanNinetyDaysAreDroppedAndOldListsOfTextAreRead() {
        val now = System.currentTimeMillis()
        // 91 days back is one day past the ninety-day limit: 91 × 24 × 3,600,000 = 7,862,400,000
        // ms.
        val old = now - 91L * 24 * 3600_000L
        app.getSharedPreferences("clipboard_history", Context.MODE_PRIVATE).edit()
            .putString("items", """[{"text":"new","at":$now},{"text":"old","at":$old}]""").commit()
        val ime = KeyboardHarness()
        assertEquals(listOf("new"), ime.store.entries.map { it.text })
        // The first harness is destroyed before the preferences are rewritten, and a new harness
        // then reads the rewritten list.
        ime.destroy()
        // The older saved form is a bare JSON array of strings. Each item read from it must get a
        // positive time.
        app.getSharedPreferences("clipboard_history", Context.MODE_PRIVATE).edit().putString("items", """["x","y"]""").commit()
        val again = KeyboardHarness()
        assertEquals(listOf("x", "y"), again.store.entries.map { it.text })
        assertTrue(again.store.entries.all { it.at > 0 })
    }

    @Test
    fun theClipboardPanelDeletesAnEntryClearsTheHistoryAndTurnsRecordingOff() {
        val ime = KeyboardHarness()
        copy("one")
        copy("two")
        // Closing the chip first brings the tools back to the bar, so the clipboard button can be
        // found.
        ime.bar("paste_close")
        ime.bar("clipboard")
        // Newest first, since "two" was copied last.
        assertEquals(listOf("剪贴板：two", "剪贴板：one"), ime.labels())
        // A long press opens the entry's menu, and its delete entry removes only that item from
        // the store and the panel.
        ime.longPressEntry("剪贴板：one")
        ime.tapEntry("删除")
        assertEquals(listOf("two"), ime.store.entries.map { it.text })
        assertEquals(listOf("剪贴板：two"), ime.labels())
        // The side button opens the clipboard settings: clear and the recording switch.
        ime.bar("side")
        ime.tapEntry("清空剪贴板记录")
        assertTrue(ime.store.entries.isEmpty())
        // Once cleared, the panel shows its empty-history text instead of entries.
        assertTrue("还没有剪贴板记录，复制的文字会出现在这里" in texts(ime.controller.panelHost!!.clipboardPanel))
        ime.bar("side")
        ime.tapEntry("记录剪贴板")
        // Idling lets the switch's change reach the settings and the store before both are
        // checked.
        ShadowLooper.idleMainLooper()
        assertFalse(ime.controller.graph.settings.clipboardEnabled)
        assertFalse(ime.store.enabled)
        // With recording off, a new copy is not stored.
        copy("three")
        assertTrue(ime.store.entries.isEmpty())
    }

    @Test
    fun aPhraseFromTheStoreIsCommittedFromThePhrasePanel() {
        // The phrase is added to the engine before the harness opens, so the phrase panel lists
        // it.
        val phrases = LanguageEngine.getInstance(app).imeCore
        phrases.addPhrase("我在开会，稍后回复", "")
        val ime = KeyboardHarness()
        ime.bar("more")
        ime.tapEntry("常用语")
        assertEquals("PHRASE", PanelDriver.pageName(ime.controller))
        ime.tapEntry("我在开会，稍后回复")
        assertEquals("我在开会，稍后回复", ime.text)
        // Committing the phrase stamps its lastUsedAt.
        assertTrue(phrases.snapshot.value.single().lastUsedAt > 0)
    }

    @Test
    fun thePhraseMenuPinsDeletesAndEditsWithLabelsThatMatchTheirActions() {
        val phrases = LanguageEngine.getInstance(app).imeCore
        phrases.addPhrase("first", "")
        phrases.addPhrase("second", "")
        val ime = KeyboardHarness()
        ime.bar("more")
        ime.tapEntry("常用语")
        // The panel's order before pinning is recorded. The last phrase is pinned so its move to
        // the top is visible.
        val order = ime.labels()
        ime.longPressEntry(order.last())
        // Before pinning, the menu offers pin; afterwards it offers unpin, so the label follows
        // the phrase's state.
        assertEquals(listOf("编辑", "置顶", "删除"), ime.labels())
        ime.tapEntry("置顶")
        // The pinned phrase comes first and says so.
        assertEquals(order.last(), ime.labels().first())
        assertTrue(phrases.snapshot.value.single { it.text == order.last() }.pinned)
        ime.longPressEntry(order.last())
        assertEquals(listOf("编辑", "取消置顶", "删除"), ime.labels())
        ime.tapEntry("删除")
        // Deleting the pinned phrase leaves only the other one in the store.
        assertEquals(listOf(order.first()), phrases.snapshot.value.map { it.text })
        ime.longPressEntry(order.first())
        ime.tapEntry("编辑")
        // Edit starts MainActivity on the phrases screen, passing that phrase's id.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("phrases", intent.getStringExtra("screen"))
        assertEquals(phrases.snapshot.value.single().id, intent.getStringExtra("phrase_id"))
    }

    @Test
    fun addingAPhraseOpensThePhraseScreenWithTheSelectedTextToFillIn() {
        val ime = KeyboardHarness()
        ime.setText("明天见")
        // The selection covers all three characters, and that selection becomes the prefill.
        ime.editText.setSelection(0, 3)
        ime.bar("more")
        ime.tapEntry("常用语")
        // On the phrase page, the side button starts the phrases screen instead of opening
        // clipboard settings.
        ime.bar("side")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("phrases", intent.getStringExtra("screen"))
        assertEquals("明天见", intent.getStringExtra("phrase_prefill"))
        // Launching MainActivity with that intent stores the prefill in PhraseLaunchState.
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        assertEquals("明天见", PhraseLaunchState.pendingPhrasePrefill)
    }
}
