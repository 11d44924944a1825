package app.account

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import app.billing.BillingManager
import app.ime.ServiceLocator
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.app.App
import cn.alsano.ime.app.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer

/** The account and membership pages against the server stand-in, as a user goes through them. */
@RunWith(RobolectricTestRunner::class)
class AccountPagesTest {
    @get:Rule val freshApp = FreshAppRule()

    // The pages' coroutines come back to the main thread, as in the app.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(Dispatchers.Main)

    /**
     * The context is cast to App, so the test fails at once if the application class is anything
     * else.
     */
    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * The server starts while the test object is being built. JUnit builds a fresh instance for
     * each test method, so every test gets its own server, and stop ends it after that test.
     */
    private val server = StandInServer().apply { start(); pointAppAt(app) }
    /**
     * This is a getter, so each use asks ServiceLocator.getInstance again instead of keeping one
     * instance for the whole test.
     */
    private val graph get() = ServiceLocator.getInstance(app)

    @After fun stop() = server.stop()

    /**
     * commit writes synchronously, so both flags are stored before the activity is built. setup
     * then takes the activity through its lifecycle up to resumed.
     */
    private fun open(screen: String): MainActivity {
        app.getSharedPreferences("ime_settings", Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_accepted", true).putBoolean("onboarding_completed", true).commit()
        return Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("screen", screen))
            .setup().get()
    }

    /** Waits for the server's answer to show [text]. */
    private fun awaitText(text: String, substring: Boolean = false) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * This matches a text-input node that carries the label text. onNode fails if more than one
     * node matches.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /**
     * More than one node can carry this text, so the last matching node is taken as the button.
     */
    private fun signInButton() = compose.onAllNodesWithText("登录").onLast()

    /**
     * This needs exactly one scrollable node on the page. It scrolls that node until a node with
     * the target text is composed.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    @Test
    fun signingInWithPhoneAndCodeShowsTheProfileAndSigningOutReturns() {
        open("account")
        field("手机号").performTextInput("13800001234")
        field("验证码").performTextInput("123456")
        signInButton().performClick()
        awaitText("当前套餐")
        // The profile shows the masked phone, keeping the first three and last four digits:
        // 13800001234 becomes 138****1234. The name is built from the same last four digits.
        compose.onNodeWithText("138****1234").assertExists()
        compose.onNodeWithText("用户1234").assertExists()
        // The plan shows on the profile card, and again in the usage block once that has loaded.
        compose.onAllNodesWithText("免费版").onFirst().assertExists()
        assertTrue(graph.accountStore.isLoggedIn)
        assertEquals("138****1234", graph.accountStore.profile?.phoneMasked)

        // The sign-out row may lie below the visible area, so it is scrolled into view before the
        // click.
        scrollTo("退出登录")
        compose.onNodeWithText("退出登录").performClick()
        awaitText("本机号码一键登录")
        assertFalse(graph.accountStore.isLoggedIn)
        assertNull(graph.accountStore.profile)
    }

    @Test
    fun signInErrorsShowAndNothingIsSignedIn() {
        open("account")
        // Checks run in order: empty phone, then a length other than 11 (here "12345" has five
        // digits), then an empty code, and only then the server.
        signInButton().performClick()
        compose.onNodeWithText("请输入手机号").assertExists()
        field("手机号").performTextInput("12345")
        signInButton().performClick()
        compose.onNodeWithText("请输入 11 位手机号").assertExists()
        // Replacement is needed because the field already holds 12345. performTextInput would
        // append to it and give 1234513800001234.
        field("手机号").performTextReplacement("13800001234")
        signInButton().performClick()
        compose.onNodeWithText("请输入验证码").assertExists()
        // A code the server does not take: its answer is shown.
        field("验证码").performTextInput("12")
        signInButton().performClick()
        awaitText("wrong phone or code")
        // Without the carrier's SDK the one-key sign-in says so; the phone form stays.
        compose.onNodeWithText("本机号码一键登录").performClick()
        awaitText("未集成一键登录 SDK", substring = true)
        assertFalse(graph.accountStore.isLoggedIn)
    }

    @Test
    fun homeShowsWhetherSignedInAndThePlan() {
        open("settings")
        compose.onNodeWithText("未登录").assertExists()
        // The sign-in goes through packDownloader rather than the UI while the settings page stays
        // open. The page must pick up the new state without being reopened.
        runBlocking { graph.packDownloader.login("13800001234", "123456") }
        awaitText("用户1234")
        compose.onNodeWithText("免费版").assertExists()
        compose.onNodeWithText("用户1234").performClick()
        awaitText("当前套餐")
    }

    @Test
    fun aPlanOrderIsPaidOnItsPageAndStaysUnpaid() {
        runBlocking { graph.packDownloader.login("13800001234", "123456") }
        val activity = open("member")
        awaitText("基础版")
        scrollTo("微信支付")
        compose.onAllNodesWithText("微信支付").onFirst().performClick()
        awaitText("查询支付结果")
        // Without WeChat the order is paid on its H5 page, opened in the browser.
        val payPage = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, payPage.action)
        assertEquals("${server.baseUrl}/pay/1", payPage.dataString)
        compose.onNodeWithText("¥12 · 待支付").assertExists()
        compose.onNodeWithText("查询支付结果").performClick()
        awaitText("订单尚未支付")
        // This reads the order from the server directly, checking that the refused result left it
        // PENDING.
        val billing = BillingManager(graph.apiClient)
        assertEquals("PENDING", runBlocking { billing.fetchOrder(1) }.status)

        // Alipay orders come with a page of their own.
        scrollTo("支付宝")
        compose.onAllNodesWithText("支付宝").onFirst().performClick()
        compose.waitUntil(5_000) { compose.waitForIdle(); shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("${server.baseUrl}/pay/2", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals("alipay", runBlocking { billing.fetchOrders() }.first().method)
    }

    @Test
    fun theBackupPageSendsToSignInAndTheAccountPagesRowBacksUpRestoresAndDeletes() {
        val phrase = graph.imeCore.addPhrase("备份里的短语", "")!!
        open("backup")
        compose.onNodeWithText("去登录").performClick()
        field("手机号").performTextInput("13800001234")
        field("验证码").performTextInput("123456")
        signInButton().performClick()
        awaitText("当前套餐")
        scrollTo("云备份")
        compose.onNodeWithText("云备份").performClick()
        // The current language, zh, is the page's first row; its backup is listed once made.
        compose.onAllNodesWithText("备份").onFirst().performClick()
        // A backup row shows its size in 字节 only once it exists.
        awaitText("字节", substring = true)
        graph.imeCore.removePhrase(phrase.id)
        compose.onNodeWithText("恢复").performClick()
        compose.waitUntil(5_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast().orEmpty().startsWith("已恢复") }
        assertTrue(graph.imeCore.snapshot.value.any { it.text == "备份里的短语" })
        compose.onNodeWithText("删除").performClick()
        // The first click asks for confirmation, and the last 删除 node confirms it.
        compose.onAllNodesWithText("删除").onLast().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("字节", true).fetchSemanticsNodes().isEmpty() }
        assertEquals(emptyList<CloudBackup>(), runBlocking { graph.cloudBackup.fetchBackupList() })
    }

    @Test
    fun signedOutTheMembershipPageSendsToSignIn() {
        // Even when signed out, the plans still load, and the page offers a way to sign in.
        open("member")
        awaitText("基础版")
        compose.onNodeWithText("去登录").performClick()
        compose.onNodeWithText("本机号码一键登录").assertExists()
    }
}
