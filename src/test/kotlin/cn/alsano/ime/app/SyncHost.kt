package cn.alsano.ime.app

import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.account.Account
import app.ime.LanguageEngine
import cn.alsano.ime.keyboard.PhotoHost
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.server.StandInServer

/**
 * The user's and the other devices' part in the sync paths, for the tests and the start program:
 * the sign-in the account page makes, a second device of the same account, and taps on the pages.
 */
object SyncHost {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Signs this device in to [server] as the account page does: a token issued to this device, and the account. */
    fun signIn(server: StandInServer, phone: String = "13800000000") {
        val engine = LanguageEngine.getInstance(app)
        PhotoHost.signIn(server.signIn(phone, deviceId = engine.accountStore.deviceId))
        engine.accountStore.profile = Account(1, "138****0000", "", "", "free", "免费版", null, "")
    }

    /** Another device of the account, calling the API as its own app would. */
    class OtherDevice(private val server: StandInServer, phone: String = "13800000000", val deviceId: String = "d-tablet") {
        private val token = server.signIn(phone, deviceId = deviceId)
        private val http = OkHttpClient()

        private fun call(path: String, body: JSONObject? = null): JSONObject {
            val request = Request.Builder().url(server.baseUrl + path).header("Authorization", "Bearer $token")
                .apply { if (body != null) post(body.toString().toRequestBody("application/json".toMediaType())) }.build()
            return http.newCall(request).execute().use { JSONObject(it.body!!.string()) }
        }

        fun pushPhrase(id: String, text: String, shortcut: String = "") {
            val item = JSONObject().put("id", id).put("text", text).put("shortcut", shortcut).put("sort_order", 0)
            call("/api/v1/sync/phrases", JSONObject().put("items", JSONArray().put(item)))
        }

        /** The texts of the account's phrases in the cloud, deleted ones left out. */
        fun phrases(): List<String> {
            val items = call("/api/v1/sync/phrases?since=0").getJSONArray("items")
            return (0 until items.length()).map { items.getJSONObject(it) }.filter { !it.optBoolean("deleted") }.map { it.getString("text") }
        }
    }

    /** Lets the main looper run (frames included) until [done], at most [seconds]. */
    fun await(seconds: Int = 10, done: () -> Boolean): Boolean {
        repeat(seconds * 20) {
            // State written outside a composition is applied here too: Compose's own applier may
            // run on an earlier test's main looper.
            Snapshot.sendApplyNotifications()
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            if (done()) return true
            Thread.sleep(30)
        }
        return done()
    }

    /** Taps the first element showing [text] (or the clickable element that holds it). */
    fun click(root: View, text: String) {
        var node: SemanticsNode? = nodes(root).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            ?: error("nothing shows \"$text\"")
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        await(1) { false }
    }

    /** Types [value] into the [index]-th text field. */
    fun type(root: View, index: Int, value: String) {
        val field = nodes(root).filter { it.config.getOrNull(SemanticsActions.SetText) != null }[index]
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        await(1) { false }
    }

    fun texts(root: View): List<String> = nodes(root).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    private fun nodes(root: View): List<SemanticsNode> = composeRoots(root).flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /** The Compose roots of [root] and of the dialogs' windows open over it. */
    private fun composeRoots(root: View): List<RootForTest> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val wm = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val roots = global.getDeclaredField("mRoots").apply { isAccessible = true }.get(wm) as List<Any>
        val views = listOf(root) + roots.map { it.javaClass.getMethod("getView").invoke(it) as View }
        return views.distinct().flatMap { find(it) }
    }

    private fun find(view: View): List<RootForTest> = when (view) {
        is RootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it)) }
        else -> emptyList()
    }
}
