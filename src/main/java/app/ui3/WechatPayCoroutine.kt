/*
 * Runs one payment attempt as a suspend call: an in-app WeChat payment first, then an H5 order
 * opened in a browser as the fallback. invoke asks payCall for an "app" order, passes its wechat
 * JSON to the SDK through reflection, and if any step fails it requests an "h5" order instead.
 * After each network call it compares the captured account with the session's current account and
 * drops the result when they differ. Results reach the UI only through the shared MutableState
 * fields and toasts: loadingState is cleared, pendingOrderIdState records an order to follow up,
 * and refreshCounter is incremented when an order ends.
 */
package app.ui3

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import app.account.Account
import app.account.PayOrder
import app.ime.LanguageEngine
import app.network.ApiException
import app.translate.ui.getErrorMessage
import ime.ui.compose.ImeUiHelpers.Companion.showToast
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Both reflection paths pass this id to createWXAPI, and a blank value makes isWechatInstalled
 * return false before any reflection.
 */
private const val WECHAT_APP_ID = ""

class WechatPayCoroutine(
    private val useWechat: Boolean,
    private val payType: String,
    private val context: Context,
    private val account: Account?,
    private val payViewModel: LanguageEngine,
    private val payCall: suspend (String) -> PayOrder,
    private val loadingState: MutableState<Boolean>,
    private val pendingOrderIdState: MutableState<Long>,
    private val errorMessageState: MutableState<String>,
    private val resultMessageState: MutableState<String>,
    private val refreshCounter: MutableState<Int>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (useWechat && payType == "wechat" && isWechatInstalled()) {
            // A failed app-order request becomes null and leads to the H5 path, unless the account
            // check below returns first.
            val order = kotlin.runCatching { payCall("app") }.getOrNull()
            // Drop the result if the current account changed while the request was running.
            if (account != payViewModel.packDownloader.session.account.value) {
                loadingState.value = false
                return
            }
            // The app path succeeds only when an order arrived and sendReq reported true;
            // otherwise a second, H5 order is requested.
            if (order != null && launchWechatPay(order.wechat)) {
                pendingOrderIdState.value = order.orderId
                loadingState.value = false
                showToast(context, context.getString(2131427914))
                return
            }
        }
        // Fall back to the H5 payment page.
        val h5Result = kotlin.runCatching { payCall("h5") }
        // Loading is cleared before the account check, so the spinner stops even when the result
        // is then dropped.
        loadingState.value = false
        if (account != payViewModel.packDownloader.session.account.value) return
        h5Result.getOrNull()?.also { order ->
            if (order.status in listOf("SUCCESS", "FAILED", "EXPIRED")) {
                errorMessageState.value = ""
                resultMessageState.value = ""
                refreshCounter.value += 1
                showToast(context, context.getString(if (order.status == "SUCCESS") 2131427911 else 2131427905))
            } else {
                val payUrl = order.payUrl
                // For an open order, the id is stored before launching the URL; opened is false
                // when startActivity throws, for example when no activity handles the intent, and
                // the toast is chosen from that result.
                if (payUrl != null && !payUrl.isBlank()) {
                    pendingOrderIdState.value = order.orderId
                    val opened = kotlin.runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(payUrl))) }.isSuccess
                    showToast(context, context.getString(if (opened) 2131427908 else 2131427906))
                } else {
                    showToast(context, context.getString(2131427907))
                }
            }
        }
        h5Result.exceptionOrNull()?.also { error ->
            showToast(context, getErrorMessage(null, error))
            // Every failure produces a toast, and an ApiException with code 409 also triggers a
            // refresh.
            if (error is ApiException && error.code == 409) refreshCounter.value += 1
        }
    }

    /**
     * The factory class is looked up with initialize set to false, so a missing SDK gives false
     * rather than an exception, and any reflective failure also ends in false.
     */
    private fun isWechatInstalled(): Boolean {
        if (WECHAT_APP_ID.isBlank()) return false
        val wxClass = runCatching {
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory", false, WechatPayCoroutine::class.java.classLoader)
        }.getOrNull() ?: return false
        return runCatching {
            val api = wxClass.getMethod("createWXAPI", Context::class.java, String::class.java, java.lang.Boolean.TYPE).invoke(null, context.applicationContext, WECHAT_APP_ID, true) ?: return false
            // The as? Boolean == true test turns a null or non-Boolean return into false.
            api.javaClass.getMethod("isWXAppInstalled").invoke(api) as? Boolean == true
        }.getOrDefault(false)
    }

    /**
     * Copies the order JSON into a PayReq by field name; optString yields an empty string for a
     * missing key, and the JSON key "package" feeds the packageValue field. registerApp runs
     * before sendReq, and any exception is logged and returns false so the caller falls back to
     * H5.
     */
    private fun launchWechatPay(g: JSONObject?): Boolean {
        val order = g ?: return false
        val wxClass = runCatching {
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory", false, WechatPayCoroutine::class.java.classLoader)
        }.getOrNull() ?: return false
        return runCatching {
            val api = wxClass.getMethod("createWXAPI", Context::class.java, String::class.java, java.lang.Boolean.TYPE).invoke(null, context.applicationContext, WECHAT_APP_ID, true) ?: return false
            api.javaClass.getMethod("registerApp", String::class.java).invoke(api, WECHAT_APP_ID)
            val reqClass = Class.forName("com.tencent.mm.opensdk.modelpay.PayReq", true, WechatPayCoroutine::class.java.classLoader)
            val req = reqClass.getDeclaredConstructor().newInstance()
            reqClass.getField("appId").set(req, WECHAT_APP_ID)
            reqClass.getField("partnerId").set(req, order.optString("partnerId"))
            reqClass.getField("prepayId").set(req, order.optString("prepayId"))
            reqClass.getField("nonceStr").set(req, order.optString("nonceStr"))
            reqClass.getField("timeStamp").set(req, order.optString("timeStamp"))
            reqClass.getField("packageValue").set(req, order.optString("package"))
            reqClass.getField("sign").set(req, order.optString("sign"))
            val baseReqClass = Class.forName("com.tencent.mm.opensdk.modelbase.BaseReq", true, WechatPayCoroutine::class.java.classLoader)
            // getMethod needs the declared parameter type, so sendReq is looked up with BaseReq,
            // not with PayReq.
            api.javaClass.getMethod("sendReq", baseReqClass).invoke(api, req) as? Boolean == true
        }.getOrElse {
            Log.w("WechatPay", "唤起微信支付失败,回落 H5", it)
            false
        }
    }
}
