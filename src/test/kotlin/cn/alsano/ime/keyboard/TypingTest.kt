package cn.alsano.ime.keyboard

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.ime.LanguageEngine
import cn.alsano.ime.FreshAppRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Keys tapped on the keyboard reach the text field, by the rules of each key group. */
@RunWith(RobolectricTestRunner::class)
class TypingTest {
    @get:Rule val freshApp = FreshAppRule()

    private fun latin(configure: EditText.() -> Unit = {}) = KeyboardHarness(configure).also { it.switchTo("latin") }

    @Test
    fun lettersComposeAndShiftCapitalisesOnceOrLocks() {
        val ime = latin()
        ime.type("h e l l o ⇧ w")
        assertEquals("helloW", ime.text)
        // The composition is shown in the field as composing text.
        assertEquals("helloW", ime.controller.session.composingText)
        // A single shift lasts one letter; two taps lock it.
        ime.type("x ⇧ ⇧ a b")
        assertEquals("helloWxAB", ime.text)
        assertTrue(ime.keys.uppercase && ime.controller.shiftState.isLocked)
    }

    @Test
    fun aWordTheEditorStopsComposingIsTakenUpAgainByTheNextLetter() {
        val ime = latin()
        ime.type("h e l")
        // The app ends the composition by itself; the word stays before the cursor.
        android.view.inputmethod.BaseInputConnection.removeComposingSpans(ime.editText.text)
        ime.service.onUpdateSelection(3, 3, 3, 3, -1, -1)
        ime.type("p")
        assertEquals("help", ime.text)
        // A cursor moved away from the word ends it instead.
        ime.setText("help me", 2)
        ime.type("x")
        assertEquals("hexlp me", ime.text)
    }

    @Test
    fun backspaceRemovesOneLetterOrOneWholeGrapheme() {
        val ime = latin()
        ime.type("a b c ⌫")
        assertEquals("ab", ime.text)
        ime.type("␣")
        // After the composition, whole graphemes go: a surrogate pair, an emoji with its skin tone
        // and a flag of two regional indicators; a combining accent goes alone.
        for ((text, left) in listOf(
            "x\uD834\uDD1E" to "x",
            "x\uD83D\uDC4D\uD83C\uDFFD" to "x",
            "x\uD83C\uDDE8\uD83C\uDDF3" to "x",
            "xe\u0301" to "xe",
            "x\uD83D\uDC69\u200D\uD83D\uDCBB" to "x",
        )) {
            ime.setText(text)
            ime.type("⌫")
            assertEquals(text, left, ime.text)
        }
    }

    @Test
    fun spaceCommitsTheWordCorrectsItAndADoubleSpaceEndsTheSentence() {
        val ime = latin()
        ime.type("t e h ␣")
        assertEquals("the ", ime.text)
        // Backspace right after a correction brings back what was typed.
        ime.type("⌫")
        assertEquals("teh ", ime.text)
        LanguageEngine.getInstance(ime.activity).settings.doubleSpacePeriod = true
        ime.setText("")
        ime.type("h i ␣ ␣")
        assertEquals("hi. ", ime.text)
        LanguageEngine.getInstance(ime.activity).settings.doubleSpacePeriod = false
        ime.type("o k ␣ ␣")
        assertEquals("hi. ok  ", ime.text)
    }

    @Test
    fun aWordCommittedTwiceIsOfferedAgainUnlessLearningIsOff() {
        val ime = latin()
        ime.type("z o r b i x ␣ z o r b i x ␣ z o r b")
        assertTrue(ime.candidates.toString(), "zorbix" in ime.candidates)
        LanguageEngine.getInstance(ime.activity).settings.learningEnabled = false
        ime.setText("")
        ime.type("q u a x o l ␣ q u a x o l ␣ q u a x")
        assertFalse(ime.candidates.toString(), "quaxol" in ime.candidates)
    }

    @Test
    fun enterCommitsTheWordThenRunsTheEditorsActionOrANewline() {
        var action = -1
        val search = latin { isSingleLine = true; imeOptions = EditorInfo.IME_ACTION_SEARCH }
        search.editText.setOnEditorActionListener { _, id, _ -> action = id; true }
        search.type("c a t ⏎")
        assertEquals("cat", search.text)
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action)
        search.destroy()

        val plain = latin()
        plain.type("c a t ⏎ d")
        assertEquals("cat\nd", plain.text)
        assertFalse(plain.controller.session.composingText == "cat")
    }

    @Test
    fun symbolsLayerTypesDigitsAndPairsBrackets() {
        val ime = latin()
        ime.type("a 123")
        assertTrue(ime.keyLabels.containsAll(listOf("1", "@", "(", "?")))
        ime.type("1 (")
        assertEquals("a1()", ime.text)
        assertEquals(3, ime.editText.selectionStart)
        ime.type("ABC b")
        assertTrue(ime.keyLabels.contains("q"))
        assertEquals("a1(b)", ime.text)
    }

    @Test
    fun longPressOffersAlternatesAndSpaceDragMovesTheCursor() {
        val ime = latin()
        ime.setText("abcdef", 6)
        // Sliding on the space key moves the cursor one character per 14dp step, and types no space.
        ime.hold("␣", 100, -25f, -25f - 3 * 14f)
        assertEquals("abcdef", ime.text)
        assertEquals(3, ime.editText.selectionStart)
        // On the nine-key layout a held key offers its letters; the one under the finger is typed.
        ime.controller.switchMode(app.ime.BackupItem.ZH_NINE)
        ime.layout()
        val popup = ime.keys.candidatesFor(ime.keys.touchHits.first { it.key.letters == "abc" }.key)
        assertEquals(listOf("a", "b", "c", "2", "A", "B", "C"), popup)
        // The popup opens on the digit, centred on the key; a slide one 36dp column left picks "c".
        // The nine-key keys compose digits, so the letter is typed as it is.
        ime.hold("abc", 500, -36f)
        assertEquals("abccdef", ime.text)
    }
}
