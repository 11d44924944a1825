/*
 * Runs the app's ApiClient through CloudBackupService and GalreTixRepository against a
 * StandInServer the settings point at. The client is given the base URL, the token and offline
 * mode as lambdas. So turning on offline mode after the client is built still changes what the
 * next call does. A null token stands for being signed out.
 */
package app.network

import androidx.test.core.app.ApplicationProvider
import app.account.BackupService
import app.account.BackupUploadCoroutine
import app.account.CloudBackupService
import app.galretix.GalreTixRepository
import app.galretix.GalreTixStore
import app.ime.FetchPhraseCoroutine
import app.ime.ServiceLocator
import cn.alsano.ime.FreshAppRule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StandInServer

/** The app's API clients against the server stand-in, at the address the settings give. */
@RunWith(RobolectricTestRunner::class)
class ServerClientsTest {
    @get:Rule val freshApp = FreshAppRule()
    @get:Rule val tmp = TemporaryFolder()

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val engine = ServiceLocator.getInstance(app)
    private val server = StandInServer().apply { start(); pointAppAt(app) }

    @After fun stop() = server.stop()

    private fun client(token: String?) = ApiClient({ engine.settings.getApiBaseUrl() }, { token }, {}, { engine.settings.offlineMode })

    @Test
    fun aBackupIsUploadedThenListed() = runBlocking {
        // The client carries the token the server issues on sign-in, so the backup upload and the
        // list are authorised.
        val backups = CloudBackupService(
            engine.settings, engine.imeCore, BackupService(app, engine.accountStore, client(server.signIn("13800000000"))),
        ) { lang -> FetchPhraseCoroutine(engine, lang) }
        // The size upload reports must equal the size the server lists for the latin backup.
        val size = BackupUploadCoroutine("latin", backups).upload()
        val listed = backups.fetchBackupList().single()
        assertEquals("latin", listed.lang)
        assertEquals(size.toLong(), listed.sizeBytes)
        // signed out, the list is refused; in offline mode nothing is sent at all
        val refused = CloudBackupService(engine.settings, engine.imeCore, BackupService(app, engine.accountStore, client(null))) { FetchPhraseCoroutine(engine, it) }
        // Without a token the server answers 401. In offline mode the call fails with code 0,
        // since no request is made.
        assertEquals(401, assertThrows(ApiException::class.java) { runBlocking { refused.fetchBackupList() } }.code)
        engine.settings.offlineMode = true
        assertEquals(0, assertThrows(ApiException::class.java) { runBlocking { backups.fetchBackupList() } }.code)
    }

    @Test
    fun wordPacksAreListedAndDownloadedOnce() = runBlocking {
        // The repository stores packs under the temporary folder and has no token.
        val repository = GalreTixRepository(GalreTixStore(tmp.root), client(null), { null }, { false })
        val packs = repository.fetchWordPacks("latin")
        assertTrue(packs.isNotEmpty())
        val entries = repository.downloadPack("latin", packs.first())
        assertTrue(entries > 0)
        // the second download is answered 304 and keeps the installed copy
        assertEquals(entries, repository.downloadPack("latin", packs.first()))
        // installCount stays 1, so a not-modified reply does not count as a new install.
        assertEquals(1, repository.installCount.value)
    }
}
