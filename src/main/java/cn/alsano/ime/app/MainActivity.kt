/*
 * Hosts the Compose main screen and decides which page it opens from the intent's "screen" extra.
 * parseScreen turns that extra into an ActionKind and removes the extras it has read. onCreate
 * uses the result as the starting page, falling back to HOME. onNewIntent instead sends the page
 * through screenChannel, which MainScreen receives. The media request ID moves from the intent and
 * saved state into this activity and is cancelled when it is replaced or the activity finishes.
 * Phrase extras are moved into PhraseLaunchState.
 */
package cn.alsano.ime.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.ime.LanguageEngine
import app.ime.LocaleUtils
import app.ime.ServiceLocator
import app.ime.ui.ActionKind
import app.ime.ui.MainScreen
import app.offline.OfflineSdkManager
import app.phrase.PhraseLaunchState
import app.support.ApiErrorReporter
import app.support.AppUtils
import app.support.cancelPending
import kotlinx.coroutines.channels.Channel

/**
 * 主 Activity，承载 Compose 界面并处理外部 Intent 指定的目标页面。
 */
open class MainActivity : ComponentActivity() {
    /**
     * Conflated, so only the newest route waits to be received: two intents arriving before
     * MainScreen reads leave only the second, and trySend does not suspend.
     */
    private val screenChannel = Channel<ActionKind>(Channel.CONFLATED)

    /** 当前关联的媒体请求 ID。 */
    var mediaRequestId: String? = null
        private set

    /**
     * Set in onCreate; onResume checks isInitialized before depending on it.
     */
    lateinit var graph: LanguageEngine
        private set

    // 按用户保存的界面语言包装 Context；「system」表示跟随系统。
    override fun attachBaseContext(newBase: Context) {
        // This runs before onCreate, so graph is not set yet and the preference is read directly.
        val code = newBase.getSharedPreferences("ime_settings", Context.MODE_PRIVATE)
            .getString("ui_language", "system")
            ?: "system"
        super.attachBaseContext(LocaleUtils.wrapContext(newBase, code))
    }

    /**
     * 解析外部 [Intent] 中的 screen 参数为具体 [ActionKind]，未识别返回 null。
     * 同时消费媒体请求 ID 与短语预填参数。
     */
    private fun parseScreen(intent: Intent): ActionKind? {
        // Only an intent that carries the key changes the ID. With current "a" and incoming "b",
        // "a" is cancelled and "b" is stored; an incoming "a" cancels nothing.
        if (intent.hasExtra("media_request_id")) {
            val newId = intent.getStringExtra("media_request_id")
            if (mediaRequestId != newId) {
                // 取消旧 ID 对应的挂起媒体请求。
                mediaRequestId?.let { AppUtils.cancelPending(it) }
            }
            mediaRequestId = newId
            // Removed so that parsing the same Intent object again leaves the stored ID alone.
            intent.removeExtra("media_request_id")
        }
        // "packs" and "keyboards" both open KEYBOARDS, and "settings" opens HOME.
        return when (intent.getStringExtra("screen")) {
            "packs", "keyboards" -> ActionKind.KEYBOARDS
            "account" -> ActionKind.ACCOUNT
            "member" -> ActionKind.MEMBER
            "translate" -> ActionKind.TRANSLATE
            "phrases" -> ActionKind.PHRASES
            "wordpacks" -> ActionKind.WORDPACKS
            "sync" -> ActionKind.SYNC
            "backup" -> ActionKind.CLOUD_BACKUP
            "voice" -> ActionKind.VOICE
            "settings" -> ActionKind.HOME
            // 其它未识别值返回 null。
            else -> null
        }.also {
            intent.removeExtra("screen")
            // 携带短语预填内容与/或编辑目标时记录下来，并从 Intent 中移除。
            if (intent.hasExtra("phrase_prefill") || intent.hasExtra("phrase_id")) {
                val prefill = intent.getStringExtra("phrase_prefill")
                val phraseId = intent.getStringExtra("phrase_id")
                // Both fields are overwritten when either extra is present, so an intent with only
                // phrase_id clears an earlier prefill. Blank values become null.
                PhraseLaunchState.pendingPhrasePrefill =
                    if (prefill.isNullOrBlank()) null else prefill
                PhraseLaunchState.pendingPhraseId =
                    if (phraseId.isNullOrBlank()) null else phraseId
                intent.removeExtra("phrase_prefill")
                intent.removeExtra("phrase_id")
            }
        }
    }

    /**
     * 初始化主 Activity，并装配 Compose 界面。
     *
     * @param savedInstanceState Activity 自动保存的状态。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 须在 super.onCreate() 之前安装启动画面。
        installSplashScreen()

        super.onCreate(savedInstanceState)

        // Restored before parseScreen runs, so a different ID in the launching intent cancels the
        // restored one.
        mediaRequestId = savedInstanceState?.getString("media_request_id")

        enableEdgeToEdge()

        graph = ServiceLocator.getInstance(this)

        // 读取目标路由：优先外部 intent，否则为 HOME。
        val target = parseScreen(intent) ?: ActionKind.HOME
        setContent {
            MainScreen(this@MainActivity, target, screenChannel)
        }
    }

    /**
     * 界面销毁时释放资源。
     */
    override fun onDestroy() {
        super.onDestroy()
        // 仅在 Activity 真正结束时取消挂起的媒体请求；配置变更时不取消。
        if (isFinishing) {
            mediaRequestId?.let { AppUtils.cancelPending(it) }
        }
    }

    /**
     * 接收新 Intent，更新目标路由。
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // An unrecognised screen sends nothing and the current page stays. setIntent makes
        // getIntent return this newer intent.
        parseScreen(intent)?.let { screenChannel.trySend(it) }
    }

    override fun onPause() {
        ApiErrorReporter.reportConnectivity(this, false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ApiErrorReporter.reportConnectivity(this, true)
        // launchSync runs on every resume once graph has been set.
        if (::graph.isInitialized) OfflineSdkManager.get(this).launchSync()
    }

    /**
     * 将媒体请求 ID 写入 [Bundle]，供重建后恢复。
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super, and onCreate reads it back after recreation.
        outState.putString("media_request_id", mediaRequestId)
        super.onSaveInstanceState(outState)
    }

    private companion object
}
