package app.account

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.network.ApiClient
import app.network.ApiException
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

/** The account side of the app's API: the signed-in session, the HTTP client and the network state. */
class BackupService(
    private val context: Context,
    val session: AccountStore,
    val httpClient: ApiClient,
) {
    /** The account as last loaded from the store; a callback holding an older state leaves it alone. */
    val state = MutableStateFlow(AccountState(session.profile))

    /** Loads the account again from the store into [state]. */
    fun reload() {
        state.value = AccountState(session.profile)
    }

    /** The store that keeps this device's id. */
    val deviceIdSource: AccountStore get() = session

    fun isNetworkAvailable(): Boolean {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** Has a sign-in code texted to [phone]; returns the seconds to wait before asking again. */
    suspend fun requestSmsCode(phone: String): Int =
        httpClient.post("/api/v1/account/sms", JSONObject().put("phone", phone), false).optInt("resendAfter", 60)

    /**
     * Signs in with [phone] and the SMS [code], naming this device, and keeps the session. A reply
     * without a token, or a device that cannot keep the token safely, is an error.
     */
    suspend fun login(phone: String, code: String): Account =
        keepSession(httpClient.post("/api/v1/account/login", deviceBody().put("phone", phone).put("code", code), false))

    /** Signs in with the token of the carrier's one-key sign-in instead of an SMS code. */
    suspend fun loginOneKey(carrierToken: String): Account =
        keepSession(httpClient.post("/api/v1/account/login/onekey", deviceBody().put("token", carrierToken), false))

    private fun deviceBody(): JSONObject = JSONObject()
        .put("device_id", session.deviceId)
        .put("platform", "android")
        .put("name", Build.DEVICE.orEmpty())
        .put("model", Build.MODEL.orEmpty())

    private fun keepSession(reply: JSONObject): Account {
        val token = reply.optString("token")
        if (token.isBlank()) throw ApiException(0, "服务器返回格式异常")
        val account = AccountParser.parse(reply.optJSONObject("account") ?: JSONObject())
        if (!session.saveSession(token, account)) throw ApiException(0, "本机无法安全保存登录状态")
        return account
    }

    /** Reloads the signed-in account's profile; it is kept only while the session lasts. */
    suspend fun refreshProfile(): Account {
        val account = AccountParser.parse(httpClient.get("/api/v1/account/profile"))
        if (session.isLoggedIn) session.profile = account
        return account
    }

    /** The signed-in account's usage this month. */
    suspend fun fetchQuota(): Quota = QuotaParser.parse(httpClient.get("/api/v1/account/quota"))

    /** Signs out here whether or not the server hears of it. */
    suspend fun logout() {
        try {
            httpClient.post("/api/v1/account/logout", JSONObject())
        } catch (e: ApiException) {
            // The local session goes anyway.
        } finally {
            session.invalidateSession()
        }
    }
}
