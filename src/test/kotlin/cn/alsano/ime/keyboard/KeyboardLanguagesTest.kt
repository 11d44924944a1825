package cn.alsano.ime.keyboard

import androidx.test.core.app.ApplicationProvider
import app.ime.Language
import app.ime.LanguageEngine
import cn.alsano.ime.FreshAppRule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StandInServer

/** The keyboard's languages: the ones switched on with their pack installed, and the words of their word packs. */
@RunWith(RobolectricTestRunner::class)
class KeyboardLanguagesTest {
    @get:Rule val freshApp = FreshAppRule()

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val graph = LanguageEngine.getInstance(app)
    private val server = StandInServer()

    @After
    fun stopServer() = server.stop()

    private fun language(ime: KeyboardHarness) = ime.controller.currentLanguage to ime.keys.keyboard!!.language

    @Test
    fun theGlobeKeyGoesToTheNextLanguageSwitchedOnWithItsPackInstalled() {
        val ime = KeyboardHarness()
        runBlocking { listOf("latin", "bo", "ug").forEach { graph.awaitPack(it) } }
        graph.settings.setLanguageEnabled(Language.BO, false)
        ime.type("🌐")
        assertEquals(Language.LATIN to "latin", language(ime))
        // Tibetan is switched off, Kazakh and the rest have no pack: after Uyghur comes Chinese again.
        ime.type("🌐")
        assertEquals(Language.UG to "ug", language(ime))
        ime.type("🌐")
        assertEquals(Language.ZH to "zh", language(ime))
        // A removed pack takes its language off the keyboard.
        runBlocking { graph.removePack("latin") }
        ime.type("🌐")
        assertEquals(Language.UG to "ug", language(ime))
        // With no other language the globe leaves the keyboard as it is.
        runBlocking { graph.removePack("zh") }
        ime.type("🌐")
        assertEquals(Language.UG to "ug", language(ime))
    }

    @Test
    fun theSystemsSubtypeSwitchesOnlyToALanguageOfTheKeyboard() {
        val ime = KeyboardHarness()
        // Tibetan's pack is not installed: the keyboard stays on Chinese and installs nothing.
        ime.switchTo("bo")
        assertEquals(Language.ZH to "zh", language(ime))
        assertFalse(graph.packManager.isLoaded("bo"))
        runBlocking { graph.awaitPack("bo") }
        ime.switchTo("bo")
        assertEquals(Language.BO to "bo", language(ime))
        // Latin is always there.
        ime.switchTo("latin")
        assertEquals(Language.LATIN to "latin", language(ime))
    }

    @Test
    fun aWordOfADownloadedWordPackIsSuggestedWhileTyping() {
        server.start()
        server.pointAppAt(app)
        runBlocking { graph.awaitPack("ug") }
        val ime = KeyboardHarness().also { it.switchTo("ug") }
        ime.type("ق ە ش")
        assertFalse("قەشقەر" in ime.candidates)
        ime.type("⌫ ⌫ ⌫")
        runBlocking {
            val pack = graph.galreTixRepository.fetchWordPacks("ug").single { it.id == "ug-places" }
            graph.galreTixRepository.downloadPack("ug", pack)
        }
        ime.type("ق ە ش")
        assertTrue(ime.candidates.toString(), "قەشقەر" in ime.candidates)
        ime.type("#${ime.candidates.indexOf("قەشقەر") + 1}")
        assertTrue(ime.text, ime.text.startsWith("قەشقەر"))
    }
}
