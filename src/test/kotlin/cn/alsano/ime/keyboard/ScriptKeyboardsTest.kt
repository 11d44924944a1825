package cn.alsano.ime.keyboard

import android.graphics.Typeface
import app.ime.Language
import app.ime.LanguageEngine
import cn.alsano.ime.FreshAppRule
import ime.bar.FontRegistry
import ime.session2.ArabicLetterJoiner
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Each script keyboard types its script by its language's rules, and draws it in its font. */
@RunWith(RobolectricTestRunner::class)
class ScriptKeyboardsTest {
    @get:Rule val freshApp = FreshAppRule()

    /** The joiner's switch is process-wide; each test starts from its default. */
    @After
    fun restoreJoiner() {
        ArabicLetterJoiner.simplifyForMixedLanguage = true
    }

    /** A keyboard on [lang], whose pack the user installed first; [settings] are set before it starts. */
    private fun keyboard(lang: String, settings: (android.content.SharedPreferences.Editor) -> Unit = {}): KeyboardHarness {
        val engine = LanguageEngine.getInstance(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        engine.settings.prefs.edit().also(settings).commit()
        runBlocking { engine.awaitPack(lang) }
        return KeyboardHarness().also { it.switchTo(lang) }
    }

    private fun setting(ime: KeyboardHarness, key: String, value: String) {
        LanguageEngine.getInstance(ime.activity).settings.prefs.edit().putString(key, value).commit()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun mongolianKeysTransliterateAndTheEncodingSettingChoosesUnicodeOrMvf() {
        val ime = keyboard("mvf")
        // The keys type the transliterator's Latin letters; the field shows Mongolian ones.
        ime.type("ᠪ ᠢ")
        assertEquals("bi", ime.controller.session.composingBuffer.toString())
        assertEquals("ᠪᠢ", ime.text)
        // The dictionary's words are MVF glyphs, shown in Unicode letters; committed in Unicode.
        setting(ime, "mongolian_encoding_mode", "UNICODE")
        val bi = ime.bar.layoutState.candidates.first()
        assertEquals("\uE25D\uE23F", bi.word)
        assertEquals("ᠪᠢ", bi.display)
        ime.type("#1")
        assertEquals("ᠪᠢ", ime.text)
        // In MVF (Menksoft) typed letters are committed as glyphs of their place in the word.
        setting(ime, "mongolian_encoding_mode", "MENKSOFT")
        ime.setText("")
        ime.type("ᠰ ᠠ ᠩ ␣")
        assertEquals("\uE275\uE236\uE25B ", ime.text)
    }

    @Test
    fun uyghurLettersTakeAHamzaAtTheStartOfAWordAsTheJoinerSays() {
        val ime = keyboard("ug")
        ime.type("ا ل ␣ ب ا ␣ ئ ۈ")
        assertEquals("ئال با ئۈ", ime.text)
        // Kazakh has no such rule.
        ime.destroy()
        val kazakh = keyboard("kk_arab")
        kazakh.type("ا ل")
        assertEquals("ال", kazakh.text)
    }

    @Test
    fun theHamzaSettingIsAppliedWhenTheKeyboardStarts() {
        val ime = keyboard("ug") { it.putBoolean("ug_auto_hamza", false) }
        ime.type("ا ل")
        assertEquals("ال", ime.text)
    }

    @Test
    fun tibetanStacksConsonantsWhileTheStackKeyIsOnAndAShadReplacesTheTsheg() {
        val ime = keyboard("bo")
        // Stacking ends with the vowel.
        ime.type("ས ཀྱ ག ར ི ་ །")
        assertEquals("སྒྲི།", ime.text)
        assertFalse(ime.keys.stackActive)
        // After nga the tsheg stays before the shad.
        ime.type("ང ་ །")
        assertEquals("སྒྲི།ང་།", ime.text)
    }

    @Test
    fun scriptKeysDrawInTheirFontAndOtherScriptsFallBackToTheirs() {
        val ime = keyboard("bo")
        val tibetan = FontRegistry.typefaceFor(ime.activity, Language.BO)
        assertNotSame(Typeface.DEFAULT, tibetan)
        assertSame(tibetan, ime.keys.mainTypeface)
        assertSame(tibetan, ime.bar.typeface)
        // Uyghur and Kazakh share the Arabic-script font, a fallback of the Tibetan one.
        val arabic = FontRegistry.typefaceFor(ime.activity, Language.UG)
        assertSame(arabic, FontRegistry.typefaceFor(ime.activity, Language.KK_ARAB))
        assertTrue(arabic in FontRegistry.fallbackFonts.getValue(tibetan))
        assertSame(Typeface.DEFAULT, FontRegistry.typefaceFor(ime.activity, Language.MN_CYRL))
        // Each font file holds the letters of its script's keys.
        for ((language, letters) in listOf(Language.MVF to "ᠪᠢᠰᠠᠩ", Language.BO to "ཀྱསྒྲི།", Language.UG to "ئۈقەش")) {
            val file = ime.activity.assets.open(FontRegistry.assetOf(language)!!).use { java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, it) }
            assertEquals(-1, file.canDisplayUpTo(letters))
        }
    }
}
