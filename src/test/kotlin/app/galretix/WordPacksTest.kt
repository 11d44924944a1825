/*
 * Tests word packs through the whole app. Packs are downloaded, updated, switched and deleted from
 * a StandInServer or a MockWebServer. Each effect is checked both on the word packs page and in
 * what the loaded latin engine suggests. The ime_settings preferences skip privacy and onboarding
 * or choose the server address, so they are written before the activity is built or the repository
 * is called. Because the work spans the main looper and background threads, state is asserted
 * through eventually, which polls until a deadline.
 */
package app.galretix

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import app.engine.session.Candidate
import app.engine.session.QueryLambda
import app.ime.LanguageEngine
import app.network.ApiException
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.app.App
import cn.alsano.ime.app.MainActivity
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import stubs.server.StandInServer

/** The word packs page and GalreTixRepository against the API server's stand-in, seen through the engine. */
@RunWith(RobolectricTestRunner::class)
class WordPacksTest {
    @get:Rule val freshApp = FreshAppRule()
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    private val app = ApplicationProvider.getApplicationContext<App>()
    private val graph = LanguageEngine.getInstance(app)
    private val repository = graph.galreTixRepository
    private val server = StandInServer()

    /**
     * Every server started is added here, including those made by serverWithTechPack, so
     * stopServer stops them all after each test.
     */
    private val servers = mutableListOf(server)

    @After
    fun stopServer() = servers.forEach { it.stop() }

    /** A server whose only latin word pack is latin-tech with [body], or none when null. */
    private fun serverWithTechPack(body: String?): StandInServer {
        // Each call writes a fresh data folder. The "# name:" header gives the pack the display
        // name the page shows. A null body leaves the latin folder empty, so the server lists no
        // latin pack. The new server is started and the app pointed at it, so later requests reach
        // the newest server.
        val data = tmp.newFolder()
        File(data, "wordpacks/latin").mkdirs()
        if (body != null) File(data, "wordpacks/latin/latin-tech.tsv").writeText("# name: 英文科技词汇\n$body")
        return StandInServer(data).also { servers += it; it.start(); it.pointAppAt(app) }
    }

    /**
     * Work runs on the main looper and on background threads: waits for [check], idling the looper.
     * A check that reads the page while a background write changes it (the test rule resumes the
     * page's coroutines there) is asked again.
     */
    private fun eventually(check: () -> Boolean) {
        // Polls for at most 30 seconds, idling compose and then pausing 50 ms between tries. A
        // check that throws counts as not met, and its last exception becomes the cause of the
        // final AssertionError.
        val deadline = System.currentTimeMillis() + 30_000
        var last: Throwable? = null
        while (System.currentTimeMillis() < deadline) {
            compose.waitForIdle()
            runCatching(check).onSuccess { if (it) return }.onFailure { last = it }
            Thread.sleep(50)
        }
        throw AssertionError("condition not met", last)
    }

    /**
     * True only when the switch is both enabled and in the wanted state; a failed assertion yields
     * false instead of throwing.
     */
    private fun switchSettled(on: Boolean): Boolean = runCatching {
        compose.onNodeWithContentDescription("英文科技词汇").assertIsEnabled().apply { if (on) assertIsOn() else assertIsOff() }
    }.isSuccess

    private fun startServer() {
        server.start()
        server.pointAppAt(app)
    }

    /** What the keyboard's engine for latin suggests for [prefix]. */
    private fun suggestions(prefix: String): List<String> = runBlocking {
        // checkNotNull fails if no latin engine is loaded yet, which is why the tests await the
        // pack before asking for suggestions.
        val engine = checkNotNull(graph.dictLoader.getReadyDictionary("latin"))
        @Suppress("UNCHECKED_CAST")
        (engine.query(emptyList<Candidate>(), QueryLambda(prefix, emptyList<String>(), 20, 0)) as List<Candidate>).map { it.word }
    }

    @Test
    fun aDownloadedWordPackIsSuggestedUntilSwitchedOffOrRemoved() {
        startServer()
        runBlocking { graph.awaitPack("latin") }
        // The baseline: before any download, "algorithm" is not suggested for "algo".
        assertFalse("algorithm" in suggestions("algo"))
        // commit writes synchronously, so MainActivity sees both flags when it is built and opens
        // the word packs screen directly.
        app.getSharedPreferences("ime_settings", Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_accepted", true).putBoolean("onboarding_completed", true).commit()
        val page = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("screen", "wordpacks")).setup()

        compose.onNodeWithText("英文").performClick()
        // Tapping the language loads its pack list; the test waits for the repository to hold
        // latin's list before scrolling to a pack.
        eventually { repository.packLists.value["latin"] != null }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("英文科技词汇"))
        // The server lists latin-greetings, then latin-tech.
        compose.onAllNodesWithText("下载")[1].performScrollTo().performClick()
        eventually { "algorithm" in suggestions("algo") }
        // Exactly one pack, latin-tech, is stored after the download.
        assertEquals(listOf("latin-tech"), repository.store.listPacks("latin").map { it.id })

        // The test rule resumes the page's coroutines on the engine's thread (the app resumes them on
        // the main thread), and the page now and then misses their writes: each switch is checked on
        // the page reopened, which reads the stored state.
        for (on in listOf(false, true)) {
            compose.onNodeWithContentDescription("英文科技词汇").performScrollTo().performClick()
            // Both the engine's suggestions and the stored enabled flag must follow the switch
            // before the page is recreated.
            eventually { ("algorithm" in suggestions("algo")) == on && repository.store.listPacks("latin").single().enabled == on }
            page.recreate()
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("英文科技词汇"))
            assertTrue(switchSettled(on))
        }

        // Deletion goes through a confirmation dialog; the delete button inside the dialog is the
        // one that removes the pack.
        compose.onNodeWithText("删除").performScrollTo().performClick()
        compose.onNodeWithText("删除词包“英文科技词汇”?它的词条将不再出现在候选中。").assertExists()
        compose.onNode(hasText("删除") and hasAnyAncestor(isDialog())).performClick()
        eventually { "algorithm" !in suggestions("algo") }
        assertTrue(repository.store.listPacks("latin").isEmpty())
        // Deleting removes both the stored record and the pack file.
        assertFalse(repository.store.packFile("latin", "latin-tech").exists())
    }

    @Test
    fun aWordPackWhoseSha256DoesNotMatchIsRefused() = runBlocking<Unit> {
        val web = MockWebServer()
        web.enqueue(MockResponse().setResponseCode(404))
        // The second response carries an X-Sha256 header that does not match its body, and an
        // ETag.
        web.enqueue(MockResponse().setBody("algorithm\t70\n").setHeader("X-Sha256", "0".repeat(64)).setHeader("ETag", "\"v1\""))
        web.start()
        try {
            // The API base URL is pointed at the mock server, with its trailing slash trimmed.
            app.getSharedPreferences("ime_settings", Context.MODE_PRIVATE).edit()
                .putString("api_base_url", web.url("/").toString().trimEnd('/')).commit()
            val meta = GalreTixMeta("latin-tech", "latin", "英文科技词汇", "tech", "", 1, 6, "", 0)
            // A refusal of the server keeps its status.
            val missing = assertThrows(ApiException::class.java) { runBlocking { repository.downloadPack("latin", meta) } }
            assertEquals(404, missing.code)
            // The checksum mismatch surfaces as an ApiException with a user-facing message.
            // Nothing is stored and installCount stays 0.
            val error = assertThrows(ApiException::class.java) { runBlocking { repository.downloadPack("latin", meta) } }
            assertEquals("词包校验失败,请重试", error.message)
            assertTrue(repository.store.listPacks("latin").isEmpty())
            assertEquals(0, repository.installCount.value)
        } finally {
            web.shutdown()
        }
    }

    @Test
    fun hotwordsAreFetchedWhileSwitchedOnAndLeaveTheEngineWhenSwitchedOff() = runBlocking<Unit> {
        startServer()
        graph.awaitPack("latin")
        // With hotwords on, refreshing the language stores the server's two hotword entries, and
        // "new year" reaches the engine.
        repository.refreshLanguage("latin")
        assertEquals(2, repository.store.loadHotState("latin")!!.entryCount)
        assertTrue("new year" in suggestions("new y"))

        // Turning hotwords off and refreshing again removes them from the running engine.
        graph.settings.hotwordsEnabled = false
        repository.refreshLanguage("latin")
        assertFalse("new year" in suggestions("new y"))
        // An engine loaded while they are off does not get them either.
        graph.dictLoader.refreshLanguage("latin")
        graph.awaitPack("latin")
        assertFalse("new year" in suggestions("new y"))
    }

    @Test
    fun aPackNewerOnTheServerOffersAnUpdateAndOneNoLongerListedIsMarked() {
        // Version 1 is installed through the repository before the page opens, so the page starts
        // with an installed pack and no update badge.
        serverWithTechPack("# version: 1\nalgorithm\t70\n")
        runBlocking {
            graph.awaitPack("latin")
            repository.downloadPack("latin", repository.fetchWordPacks("latin").single())
        }
        app.getSharedPreferences("ime_settings", Context.MODE_PRIVATE).edit()
            .putString("current_language", "latin")
            .putBoolean("privacy_accepted", true).putBoolean("onboarding_completed", true).commit()
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("screen", "wordpacks")).setup()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("英文科技词汇"))
        compose.onNodeWithText("可更新").assertDoesNotExist()

        // The newer server offers version 2 with an extra word. Refreshing the page shows the
        // update badge next to the installed version 1.
        serverWithTechPack("# version: 2\nalgorithm\t70\nfirmware\t60\n")
        compose.onNodeWithText("刷新").performScrollTo().performClick()
        eventually { compose.onAllNodesWithText("可更新").fetchSemanticsNodes().isNotEmpty() }
        // Updating installs version 2: "firmware" is then suggested, the stored version is 2, and
        // both the badge and the update button disappear.
        compose.onNodeWithText("更新").performScrollTo().performClick()
        eventually { "firmware" in suggestions("firm") }
        assertEquals(2, repository.store.listPacks("latin").single().version)
        compose.onNodeWithText("可更新").assertDoesNotExist()
        compose.onNodeWithText("更新").assertDoesNotExist()

        // Gone from the server's list, the pack stays installed, marked, with no update to offer.
        serverWithTechPack(null)
        // A refresh against a server that lists no latin pack marks the installed one as delisted
        // but keeps its words in the engine.
        compose.onNodeWithText("刷新").performScrollTo().performClick()
        eventually { compose.onAllNodesWithText("已下架").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("更新").assertDoesNotExist()
        assertTrue("firmware" in suggestions("firm"))
    }
}
