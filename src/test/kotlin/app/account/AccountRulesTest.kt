package app.account

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import app.ime.ServiceLocator
import app.network.ApiException
import app.ui3.WechatPayCoroutine
import cn.alsano.ime.FreshAppRule
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer

/** The rules the account pages rest on: the kept session, paying for an order, reading usage. */
@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    @get:Rule val freshApp = FreshAppRule()

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val server = StandInServer().apply { start(); pointAppAt(app) }
    private val graph get() = ServiceLocator.getInstance(app)
    private val someone = Account(7, "138****0000", "someone", "", "free", "", null, "")

    @After fun stop() = server.stop()

    @Test
    fun aSessionTheServerRefusesIsSignedOut() = runBlocking {
        graph.accountStore.saveSession("st_unknown", someone)
        assertEquals(401, assertThrows(ApiException::class.java) { runBlocking { graph.packDownloader.refreshProfile() } }.code)
        assertFalse(graph.accountStore.isLoggedIn)
        assertNull(graph.accountStore.profile)
    }

    /** Apart from the refused session above: its background sync may still get its 401 after a new sign-in. */
    @Test
    fun signingOutNeedsNoServer() = runBlocking {
        graph.packDownloader.login("13800001234", "123456")
        assertTrue(graph.accountStore.isLoggedIn)
        app.getSharedPreferences("ime_settings", Context.MODE_PRIVATE).edit().putString("api_base_url", "http://127.0.0.1:1").commit()
        graph.packDownloader.logout()
        assertFalse(graph.accountStore.isLoggedIn)
        assertNull(graph.accountStore.account.value)
    }

    private fun order(status: String, payUrl: String? = null) =
        PayOrder(1, "SI00000001", 1200, "h5", payUrl, 30, null, status)

    /** Pays as the membership page does, with [payCall] standing for the server; returns (pending order, reloads). */
    private fun pay(payCall: suspend (String) -> PayOrder, account: Account? = graph.accountStore.account.value): Pair<Long, Int> {
        val loading = mutableStateOf(true)
        val pending = mutableStateOf(0L)
        val reloads = mutableStateOf(0)
        runBlocking {
            WechatPayCoroutine(true, "wechat", app, account, graph, payCall, loading, pending, mutableStateOf(""), mutableStateOf(""), reloads)(this)
        }
        assertFalse(loading.value)
        return pending.value to reloads.value
    }

    @Test
    fun aFinishedOrderReloadsAndOnlyAPendingOneWithAPageIsKept() {
        runBlocking { graph.packDownloader.login("13800001234", "123456") }
        // Paid by code here: the page reloads, nothing is opened and nothing stays pending.
        assertEquals(0L to 1, pay({ order("SUCCESS") }))
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertEquals(0L to 1, pay({ order("EXPIRED") }))
        assertEquals("订单未支付成功，已关闭", ShadowToast.getTextOfLatestToast())
        // A pending order without a page cannot be paid.
        assertEquals(0L to 0, pay({ order("PENDING") }))
        assertEquals("订单缺少支付链接", ShadowToast.getTextOfLatestToast())
        // A conflict (409) reloads; other errors only say so.
        assertEquals(0L to 1, pay({ throw ApiException(409, "订单状态已变化") }))
        assertEquals(0L to 0, pay({ throw ApiException(500, "服务器繁忙") }))
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast())
        // An order made for an account that has since changed is dropped.
        assertEquals(0L to 0, pay({ order("SUCCESS") }, someone))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun usageItemsWithoutANumberHaveNoRemaining() {
        val quota = QuotaParser.parse(
            JSONObject("""{"items":{"ai":{"used":3,"monthly":20,"remaining":null},"voice":{"unlimited":true}},"cyrillicVoice":{"skuId":"v"}}"""),
        )
        assertEquals("free", quota.planCode)
        assertEquals(QuotaItem(3, 20, false, null), quota.items["ai"])
        assertEquals(QuotaItem(0, 0, true, null), quota.items["voice"])
        assertNull(quota.cyrillicVoice!!.maxResultChars)
    }
}
