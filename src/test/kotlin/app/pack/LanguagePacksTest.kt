/*
 * Drives the language pack chain end to end under Robolectric. The settings activity is launched
 * on its keyboards page, the page's buttons are clicked through Compose test nodes, and the
 * results are read back from the shared LanguageEngine instance: its pack manager, its dictionary
 * loader and its keyboard language list. Installs and removals finish on background work, so the
 * tests poll with eventually, which idles the main looper between checks. The last two tests skip
 * the page: packBeingInstalled writes a pack's files and marks its state as an install in
 * progress, so the installer and removePack can be called directly against that state.
 */
package app.pack

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import app.ime.Language
import app.ime.LanguageEngine
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.app.App
import cn.alsano.ime.app.MainActivity
import cn.alsano.ime.core.pack.PackFile
import cn.alsano.ime.core.pack.PackInstaller
import cn.alsano.ime.core.pack.PackManifest
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The keyboards page and the language pack chain under it: install, remove, the keyboard's list. */
@RunWith(RobolectricTestRunner::class)
class LanguagePacksTest {
    @get:Rule val freshApp = FreshAppRule()
    /**
     * The activity is started by Robolectric rather than by this rule, so an empty rule is used
     * only to find and drive the Compose nodes on screen.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    private val graph = LanguageEngine.getInstance(app)

    /** Work runs on the main looper and on background threads: waits for [check], idling the looper. */
    private fun eventually(check: () -> Boolean) {
        // Up to 200 rounds with a 50 ms sleep each, about 10 s of sleeping plus idle time, before
        // the test fails; the return leaves eventually as soon as check holds.
        repeat(200) { compose.waitForIdle(); if (check()) return; Thread.sleep(50) }
        error("condition not met")
    }

    private fun openKeyboards() {
        // Both flags are committed before the activity starts, so it skips the privacy and
        // first-run screens and opens the page named by the "screen" extra.
        app.getSharedPreferences("ime_settings", Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_accepted", true).putBoolean("onboarding_completed", true).commit()
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("screen", "keyboards")).setup()
        // The current language (zh) is installed by the warm-up at start.
        eventually { graph.packManager.isLoaded("zh") }
    }

    @Test
    fun installingAPackPutsItsLanguageOnTheKeyboardAndRemovingItTakesItOff() {
        openKeyboards()
        // Right after start, zh is the only language on the keyboard.
        assertEquals(listOf(Language.ZH), graph.keyboardLanguages())
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("英文"))
        // Languages are listed in order; zh, installed and current, has no install button.
        compose.onAllNodesWithText("安装")[1].performScrollTo().performClick()
        // The click only starts the install; the latin dictionary becomes ready later, on
        // background work.
        eventually { graph.dictLoader.getReadyDictionary("latin") != null }
        assertEquals(listOf(Language.ZH, Language.LATIN), graph.keyboardLanguages())

        // Switched off, the language leaves the keyboard but keeps its pack.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("在键盘上使用"))
        compose.onNodeWithText("在键盘上使用").performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals(listOf(Language.ZH), graph.keyboardLanguages())
        assertTrue(graph.packManager.isLoaded("latin"))
        compose.onNodeWithText("在键盘上使用").performClick()
        compose.waitForIdle()
        assertEquals(listOf(Language.ZH, Language.LATIN), graph.keyboardLanguages())

        // Removal goes past the switch: the pack is unloaded, its dictionary is no longer ready,
        // its directory is deleted and the language's install button is shown again.
        compose.onNodeWithText("移除").performScrollTo().performClick()
        eventually { !graph.packManager.isLoaded("latin") }
        assertEquals(listOf(Language.ZH), graph.keyboardLanguages())
        assertNull(graph.dictLoader.getReadyDictionary("latin"))
        assertFalse(graph.packManager.pathResolver.dirOf("latin").exists())
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("英文"))
        compose.onAllNodesWithText("安装")[1].assertExists()
    }

    /** Puts a pack of [lang] on disk whose manifest names [sha256] for its dictionary, as if its install were running. */
    private fun packBeingInstalled(lang: String, sha256: String): PackRequest {
        val store = graph.packManager
        // The files go into the directory the pack manager resolves for lang, which is where the
        // installer and the remover look for them.
        val dir = store.pathResolver.dirOf(lang).apply { mkdirs() }
        val dictionary = File(dir, "$lang.imlx").apply { writeText("imlx 1 $lang\n") }
        val manifest = PackManifest(lang, "1", "1", listOf(PackFile(dictionary.name, dictionary.length(), sha256)), "0")
        File(dir, "manifest.json").writeText(PackManifest.json.encodeToString(PackManifest.serializer(), manifest))
        // Taking the next value of the store's generation counter makes this request the newest
        // one for the pack.
        val request = PackRequest(lang, store.generation.incrementAndGet(), PackAction.INSTALL)
        // The VERIFY stage means the installer checks the files already on disk rather than
        // fetching them.
        store.stateFor(lang).value = PackState(PackMissing, PackLoading(request.generation, PackAction.INSTALL, PackStage.VERIFY, -1f))
        return request
    }

    @Test
    fun aFileWhoseSha256DiffersFromTheManifestIsRefusedAndDeleted() = runBlocking<Unit> {
        // The manifest names a digest that the written dictionary file does not have.
        val request = packBeingInstalled("bo", "0".repeat(64))
        val error = assertThrows(PackException::class.java) {
            // The installer runs in its own runBlocking inside assertThrows, so its PackException
            // reaches the assertion instead of failing the outer block.
            runBlocking { PackInstaller(request, "bo", graph.packManager).install(this) }
        }
        assertEquals("bo.imlx SHA-256 不符", error.message)
        // Deleted, so a retry fails early as missing; the pack was never published.
        assertFalse(File(graph.packManager.pathResolver.dirOf("bo"), "bo.imlx").exists())
        assertFalse(graph.packManager.isLoaded("bo"))
        assertFalse(Language.BO in graph.keyboardLanguages())
    }

    @Test
    fun aPackIsNotRemovedWhileItsInstallRuns() = runBlocking<Unit> {
        packBeingInstalled("ug", "0".repeat(64))
        // The pack's state still says an install is loading, so removal is refused with an
        // exception and leaves the files and the state untouched.
        val error = assertThrows(PackException::class.java) { runBlocking { graph.removePack("ug") } }
        assertEquals("词库正在安装,请稍后再试", error.message)
        assertTrue(File(graph.packManager.pathResolver.dirOf("ug"), "ug.imlx").exists())
        assertTrue(graph.packManager.stateFor("ug").value.operation is PackLoading)
    }
}
