package cn.alsano.ime.keyboard

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import app.ime.BackupItem
import app.ime.OneHandMode
import cn.alsano.ime.FreshAppRule
import control.PanelMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The panels that replace the keys, each opened from the keyboard and used as the user does.
 * Emoji need the native graphics (robolectric.properties; the legacy Paint has no glyphs); the
 * Chinese locale makes the emoji grid announce Chinese names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class PanelsTest {
    @get:Rule val freshApp = FreshAppRule()

    private fun KeyboardHarness.bar(name: String) {
        assertTrue("no bar button $name in ${PanelDriver.toolNames(bar)}", PanelDriver.tapBar(bar, name))
        settle()
        layout()
    }

    private fun KeyboardHarness.labels(): List<String> =
        PanelDriver.openView(controller)?.let { open -> PanelDriver.entries(open).map { it.label } }.orEmpty()

    private fun KeyboardHarness.tapEntry(label: String) {
        val open = PanelDriver.openView(controller) ?: error("no panel open")
        val entry = PanelDriver.find(open, label) ?: error("no $label in ${labels()}")
        PanelDriver.tap(entry)
        settle()
        layout()
    }

    private fun KeyboardHarness.longPressEntry(label: String) {
        val open = PanelDriver.openView(controller) ?: error("no panel open")
        PanelDriver.longPress(PanelDriver.find(open, label) ?: error("no $label in ${labels()}"))
        settle()
        layout()
    }

    private val KeyboardHarness.page get() = PanelDriver.pageName(controller)

    @Test
    fun anEmojiIsCommittedAndComesFirstAmongTheRecentsNextTime() {
        val ime = KeyboardHarness()
        ime.bar("emoji")
        assertEquals("EMOJI", ime.page)
        // With no recents the picker opens on the first group, and the keys are covered.
        assertTrue(ime.labels().toString(), "笑脸" in ime.labels())
        assertEquals(View.INVISIBLE, ime.keys.visibility)
        ime.tapEntry("笑脸")
        assertEquals("😀", ime.text)
        ime.tapEntry("返回键盘")
        assertEquals("keys", ime.page)

        ime.bar("emoji")
        ime.tapEntry("最近")
        val grid = ime.labels().filter { it != "最近" }
        // The recents page lists the committed emoji, which a tap commits again.
        ime.tapEntry("笑脸")
        assertEquals("😀😀", ime.text)
        assertTrue(grid.toString(), "笑脸" in grid)
    }

    @Test
    fun emojiTabsShowSymbolsAndKaomojiAndTheDeleteControlDeletes() {
        val ime = KeyboardHarness()
        ime.setText("ab")
        ime.bar("emoji")
        ime.tapEntry("颜文字")
        ime.tapEntry("(^_^)")
        assertEquals("ab(^_^)", ime.text)
        ime.tapEntry("符号")
        ime.tapEntry("，")
        assertEquals("ab(^_^)，", ime.text)
        ime.tapEntry("删除")
        assertEquals("ab(^_^)", ime.text)
    }

    @Test
    fun holdingTheEmojiDeleteControlClearsTheRecentsAndItsLabelsMatchTheIcons() {
        val ime = KeyboardHarness()
        ime.bar("emoji")
        ime.tapEntry("笑脸")
        val picker = ime.controller.panelHost!!.emojiPanel
        assertEquals(listOf("😀"), picker.recents.getRecents())
        // The search icon and the delete icon are announced as such.
        assertTrue(ime.labels().containsAll(listOf("搜索表情", "删除", "返回键盘")))
        ime.longPressEntry("删除")
        assertEquals(emptyList<String>(), picker.recents.getRecents())
        assertEquals("😀", ime.text)
        // Held on another tab, it goes back to the emoji, whose grid shows them.
        ime.tapEntry("颜文字")
        ime.longPressEntry("删除")
        ime.tapEntry("笑脸")
        assertEquals("😀😀", ime.text)
    }

    @Test
    fun theEmojiSearchTypesAQueryAndCommitsAMatch() {
        val ime = KeyboardHarness()
        ime.switchTo("latin")
        ime.setText("hi ")
        ime.bar("emoji")
        ime.tapEntry("搜索表情")
        assertEquals(PanelMode.EMOJI_SEARCH, ime.controller.activePanel)
        ime.type("c a t")
        // The keys typed into the query, not into the field.
        assertEquals("hi ", ime.text)
        assertTrue(ime.labels().toString(), "🐱" in ime.labels())
        ime.tapEntry("🐱")
        assertEquals("hi 🐱", ime.text)
        // Back leaves the search for the picker, where the emoji is now a recent.
        ime.tapEntry("返回表情")
        assertNull(ime.controller.activePanel)
        assertEquals("EMOJI", ime.page)
        assertEquals("🐱", ime.controller.panelHost!!.emojiPanel.recents.getRecents().first())
    }

    @Test
    fun theEmojiSearchFallsBackToTheIndexForSeveralWordsAndClearsItsQuery() {
        val ime = KeyboardHarness()
        ime.switchTo("latin")
        ime.bar("emoji")
        ime.tapEntry("搜索表情")
        ime.type("l o v e ␣ a d o r e")
        // "love adore" is no run of catalog text, but both words are index words of one entry.
        assertEquals(listOf("🥰"), ime.controller.candidatePanelHolder!!.suggestions)
        ime.type("q q q")
        assertEquals(emptyList<String>(), ime.controller.candidatePanelHolder!!.suggestions)
        ime.tapEntry("清空搜索")
        assertEquals("", ime.controller.compositionTracker.text.toString())
        // An empty query lists the defaults under their heading (no recents yet).
        assertTrue(PanelDriver.entries(ime.controller.candidatePanelHolder!!).any { it.label == "😂" })
    }

    @Test
    fun theEditPadSelectsCopiesAndPastes() {
        val ime = KeyboardHarness()
        ime.setText("hello world")
        ime.bar("edit")
        assertEquals("EDIT", ime.page)
        ime.tapEntry("选择")
        repeat(5) { ime.tapEntry("左移") }
        // The selection keeps its anchor at the old cursor and follows the moves.
        assertEquals(11, ime.editText.selectionStart)
        assertEquals(6, ime.editText.selectionEnd)
        ime.tapEntry("复制")
        val clipboard = ime.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("world", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Ending the selection leaves the cursor where it ended; a paste inserts there.
        ime.tapEntry("选择中")
        assertEquals(6, ime.editText.selectionStart)
        assertEquals(6, ime.editText.selectionEnd)
        ime.tapEntry("粘贴")
        assertEquals("hello worldworld", ime.text)
    }

    @Test
    fun theEditPadMovesWithoutSelectingCutsSelectsAllAndDeletes() {
        val ime = KeyboardHarness()
        ime.setText("ab😀c")
        ime.bar("edit")
        ime.tapEntry("左移")
        // The cursor steps over the emoji as one character.
        ime.tapEntry("左移")
        assertEquals(2, ime.editText.selectionStart)
        ime.tapEntry("全选")
        ime.tapEntry("剪切")
        assertEquals("", ime.text)
        ime.tapEntry("粘贴")
        assertEquals("ab😀c", ime.text)
        ime.tapEntry("删除")
        assertEquals("ab😀", ime.text)
    }

    @Test
    fun theMoreGridOpensPagesAndOneHandModeShrinksTheKeyboardToASide() {
        val ime = KeyboardHarness()
        val fullWidth = ime.keys.width
        ime.bar("more")
        assertEquals("ACTIONS", ime.page)
        assertTrue(ime.labels().toString(), ime.labels().containsAll(listOf("剪贴板", "表情", "编辑", "常用语", "单手模式", "切换输入法", "设置")))
        // Encoding is only offered for traditional Mongolian.
        assertFalse("蒙古文编码" in ime.labels())
        ime.tapEntry("编辑")
        assertEquals("EDIT", ime.page)
        ime.bar("back")
        ime.bar("more")
        ime.tapEntry("单手模式")
        assertEquals("keys", ime.page)
        assertEquals(OneHandMode.RIGHT, ime.controller.graph.settings.getOneHandMode())
        assertTrue("${ime.keys.width} < $fullWidth", ime.keys.width < fullWidth)
        // The handle's bottom half leaves one-hand mode.
        val handle = ime.controller.rootView!!.getChildAt(1)
        PanelDriver.tap(PanelDriver.find(handle, "退出单手模式")!!)
        ime.layout()
        assertEquals(OneHandMode.OFF, ime.controller.graph.settings.getOneHandMode())
        assertEquals(fullWidth, ime.keys.width)
        // The grid's tile turns it on and off again.
        ime.bar("more")
        ime.tapEntry("单手模式")
        ime.bar("more")
        ime.tapEntry("单手模式")
        assertEquals(OneHandMode.OFF, ime.controller.graph.settings.getOneHandMode())
    }

    @Test
    fun theLayoutPickerSwitchesToTheChosenLayoutAndTheSymbolPanelTypes() {
        val ime = KeyboardHarness()
        ime.bar("keyboard")
        assertEquals("KEYBOARD", ime.page)
        assertTrue(ime.labels().toString(), "中文 · 九键" in ime.labels())
        ime.tapEntry("中文 · 九键")
        ime.layout()
        assertEquals(BackupItem.ZH_NINE, ime.controller.keyboardMode)
        assertEquals("keys", ime.page)
        ime.controller.graph.settings.prefs.edit().putString("custom_symbols_zh", "☆\u001f♪\u001f¥\u001f※").commit()
        ime.type("符")
        assertEquals("SYMBOLS", ime.page)
        // The first tab starts with the symbols the settings keep for the language.
        assertEquals("☆", ime.labels().dropWhile { it != "常用" }.drop(5).first())
        ime.tapEntry("☆")
        ime.tapEntry("英文")
        ime.tapEntry("?")
        assertEquals("☆?", ime.text)
        ime.tapEntry("删除")
        assertEquals("☆", ime.text)
        ime.tapEntry("返回")
        assertEquals("keys", ime.page)
    }

    @Test
    fun theEncodingChooserSavesTheMongolianEncoding() {
        val ime = KeyboardHarness()
        // The keyboard switches only to a language whose pack is installed.
        kotlinx.coroutines.runBlocking { ime.controller.graph.awaitPack("mvf") }
        ime.switchTo("mvf")
        ime.bar("more")
        ime.tapEntry("蒙古文编码")
        assertEquals("ENCODING", ime.page)
        ime.tapEntry("蒙科立编码")
        assertEquals(app.ime.MongolianEncodingMode.MENKSOFT, ime.controller.graph.settings.getMongolianEncodingMode())
        assertTrue(ime.bar.layoutState.tools.any { it.label == "蒙科立编码" })
    }

    @Test
    fun theThemePickerSavesTheThemeAndSkin() {
        val ime = KeyboardHarness()
        ime.bar("more")
        ime.tapEntry("皮肤")
        assertEquals("THEME", ime.page)
        ime.tapEntry("深色")
        ime.tapEntry("纸张")
        val prefs = ime.controller.graph.settings.prefs
        assertEquals("dark", prefs.getString("theme", null))
        assertEquals("paper", prefs.getString("keyboard_skin", null))
    }

    @Test
    fun theHeightOverlayResizesTheKeyboardAndResetRestoresIt() {
        app.ime.SettingsStore(org.robolectric.RuntimeEnvironment.getApplication()).saveToolbarItems(listOf(app.ime.ToolbarItem.HEIGHT, app.ime.ToolbarItem.CLIPBOARD))
        val ime = KeyboardHarness()
        val before = ime.keys.height
        ime.bar("height")
        assertEquals("HEIGHT", ime.page)
        ime.tapEntry("增加键盘高度")
        assertEquals(56, ime.controller.graph.settings.getKeyboardRowBaseDp())
        ime.layout()
        assertTrue("${ime.keys.height} > $before", ime.keys.height > before)
        ime.tapEntry("完成")
        assertEquals("keys", ime.page)
        ime.bar("height")
        repeat(10) { ime.tapEntry("增加键盘高度") }
        // The row size stops at 62 dp and the plus button is then disabled.
        assertEquals(62, ime.controller.graph.settings.getKeyboardRowBaseDp())
        ime.tapEntry("恢复默认高度")
        assertEquals(54, ime.controller.graph.settings.getKeyboardRowBaseDp())
        ime.layout()
        assertEquals(before, ime.keys.height)
    }

    @Test
    fun backOnTheBarClosesThePanelAndUncoversTheKeys() {
        val ime = KeyboardHarness()
        ime.bar("clipboard")
        assertEquals(View.VISIBLE, ime.controller.panelHost!!.visibility)
        ime.bar("back")
        assertEquals("keys", ime.page)
        assertEquals(View.GONE, ime.controller.panelHost!!.visibility)
        assertEquals(View.VISIBLE, ime.keys.visibility)
    }
}
