/*
 * Exercises the contacts dictionary switch on the smart-input page and checks its effect through
 * the latin engine's suggestions. A ContentProvider registered under the contacts authority serves
 * fixed display names, the page is driven through Compose test nodes, and answerPermission feeds
 * the system's permission answer to the activity. setUp must run first: it registers the provider,
 * waits for the latin pack and makes latin the current language, so suggestions has a ready
 * dictionary to query. Imports run on background work, so the tests poll suggestions through
 * eventually.
 */
package app.ui3

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import app.engine.session.Candidate
import app.engine.session.QueryLambda
import app.ime.LanguageEngine
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.app.App
import cn.alsano.ime.app.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The contacts dictionary switch on the smart-input page, seen through the keyboard's engine. */
@RunWith(RobolectricTestRunner::class)
class ContactsDictionaryTest {
    @get:Rule val freshApp = FreshAppRule()
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    private val graph = LanguageEngine.getInstance(app)
    /**
     * Set by openSmartInputPage; answerPermission reads the permission request from it, so it is
     * only valid once the page is open.
     */
    private lateinit var activity: MainActivity

    /** The host's contacts: display names only. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf("display_name")).apply { names.forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            /**
             * Besides the two full names, the list holds a digits-only entry and a blank one; the
             * tests assert only on the two surnames.
             */
            val names = listOf("Zelda Quixote", "Xavi Quimby", "42", "  ")
        }
    }

    @Before
    fun setUp() {
        // Registered before the activity starts, so reads from ContactsContract go to Contacts.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        // Waits until the latin pack is loaded; without it, the checkNotNull in suggestions fails.
        runBlocking { graph.awaitPack("latin") }
        app.getSharedPreferences("ime_settings", Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_accepted", true).putBoolean("onboarding_completed", true)
            .putString("current_language", "latin").commit()
    }

    private fun openSmartInputPage() {
        // The intent has no "screen" extra, so the home page opens and the tile is reached by
        // scrolling.
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("智能输入"))
        compose.onNodeWithText("智能输入").performClick()
    }

    /** What the system answers to the page's last permission request. */
    private fun answerPermission(granted: Boolean) {
        // Fails if the page made no permission request.
        val request = checkNotNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), request.requestedPermissions.toList())
        // Granting in the shadow app makes later permission checks pass; the callback below only
        // reports the answer.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        compose.waitForIdle()
    }

    /** Work runs on the main looper and on background threads: waits for [check], idling the looper. */
    private fun eventually(check: () -> Boolean) {
        // Up to 200 rounds with a 50 ms sleep each, about 10 s of sleeping, before the test fails.
        repeat(200) { compose.waitForIdle(); if (check()) return; Thread.sleep(50) }
        error("condition not met")
    }

    /** What the keyboard's engine for latin suggests for [prefix]. */
    private fun suggestions(prefix: String): List<String> = runBlocking {
        // Queries the live dictionary the keyboard uses, so words imported from the contacts show
        // up here.
        val engine = checkNotNull(graph.dictLoader.getReadyDictionary("latin"))
        @Suppress("UNCHECKED_CAST")
        (engine.query(emptyList<Candidate>(), QueryLambda(prefix, emptyList<String>(), 20, 0)) as List<Candidate>).map { it.word }
    }

    @Test
    fun switchedOnWithThePermissionContactNamesAreSuggestedUntilSwitchedOff() {
        // Before any import the surname is not a latin suggestion, so a later hit can only come
        // from the contacts.
        assertFalse("Quixote" in suggestions("Quix"))
        openSmartInputPage()
        compose.onNodeWithText("联系人词库").performClick()
        // Continuing past the explanation dialog leads to the system permission request.
        compose.onNodeWithText("继续").performClick()
        answerPermission(granted = true)
        assertTrue(graph.settings.contactsDict)

        compose.onNodeWithText("导入联系人").performClick()
        // Importing is its own step once the switch is on, and the words arrive on background
        // work.
        eventually { "Quixote" in suggestions("Quix") }
        assertTrue("Quimby" in suggestions("Quim"))

        compose.onNodeWithText("联系人词库").performClick()
        assertFalse(graph.settings.contactsDict)
        compose.onNodeWithText("导入联系人").assertDoesNotExist()
        // Switching off takes the contact words back out of the dictionary.
        eventually { "Quixote" !in suggestions("Quix") && "Quimby" !in suggestions("Quim") }
    }

    @Test
    fun aRefusedPermissionLeavesTheSwitchOffAndTheNextPromptSaysHowToGrantIt() {
        openSmartInputPage()
        compose.onNodeWithText("联系人词库").performClick()
        // The first prompt explains what is read before the system is asked.
        compose.onNodeWithText("输入法会读取联系人姓名", substring = true).assertExists()
        compose.onNodeWithText("继续").performClick()
        answerPermission(granted = false)
        assertFalse(graph.settings.contactsDict)
        compose.onNodeWithText("导入联系人").assertDoesNotExist()

        compose.onNodeWithText("联系人词库").performClick()
        // After a refusal, the prompt says the permission is missing instead.
        compose.onNodeWithText("没有读取联系人的权限", substring = true).assertExists()
        // Cancel closes the prompt without asking the system again.
        val asked = shadowOf(activity).lastRequestedPermission
        compose.onNodeWithText("取消").performClick()
        compose.onNodeWithText("读取联系人").assertDoesNotExist()
        assertTrue(asked === shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun anImportWaitingForThePermissionRunsOnceItIsGranted() {
        // The dictionary was switched on while the permission was held; it has been taken back since.
        graph.settings.contactsDict = true
        openSmartInputPage()
        compose.onNodeWithText("导入联系人").performClick()
        compose.onNodeWithText("继续").performClick()
        answerPermission(granted = true)
        // Granting lets the waiting import run without another tap.
        eventually { "Quixote" in suggestions("Quix") }
    }
}
