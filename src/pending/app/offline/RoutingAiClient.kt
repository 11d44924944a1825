package app.offline

import android.util.Log
import app.ai.AiClient
import app.ai.AiListener
import app.ai.AiSession
import cn.alsano.ime.ai.AiResult
import cn.alsano.ime.engine.NativeBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/**
 * 按离线包状态在本地引擎与云端 [AiClient] 之间路由的客户端。
 *
 * - [c]：OCR 离线包就绪时先走本地识别，失败则回落云端
 * - [b]：转换 MVF 私用区字符并清理匹配文本后交给云端；source 为 "auto" 时先检测语言
 * - [a] / [d]：始终走云端
 */
class RoutingAiClient(
    private val cloud: AiClient,
    private val manager: OfflineSdkManager,
    scope: CoroutineScope,
) : AiClient {

    private val localEngine = OcrContext(manager)

    /** 最近一次调用所用的引擎。 */
    val lastOcrEngine = MutableStateFlow(ClickListener.CLOUD)

    override suspend fun c(imageBytes: ByteArray?, prompt: String?): AiResult {
        // The local engine is tried only when the OCR pack resolves to Ready. Any other state goes
        // straight to the cloud.
        val packReady = OfflineSdkManager.resolveOcrPack(manager, prompt) is Ready
        if (packReady) {
            // Local recognition runs on the IO dispatcher so it does not block the caller's
            // thread.
            val local = withContext(Dispatchers.IO) {
                localEngine.recognize(imageBytes, prompt)
            }
            if (local is AiResult.Ok) {
                lastOcrEngine.value = ClickListener.LOCAL
                return local
            }
            // Any result other than Ok is cast to Err. Its code is logged and the call falls
            // through to the cloud.
            Log.i("RoutingAiClient", "本地识字失败,回落云端:${(local as AiResult.Err).code}")
        }
        lastOcrEngine.value = ClickListener.CLOUD
        return cloud.c(imageBytes, prompt)
    }

    override suspend fun b(text: String, source: String, engine: String?): AiResult {
        // Checks U+E234..U+E34F. If the native conversion returns null, the original text is kept.
        val cleaned = if (text.any { it.code in 0xE234 until 0xE350 }) {
            // 含 MVF 私用区字符时先转换为 Unicode
            NativeBridge.nativeMvfToUnicode(text) ?: text
        } else text
        // Each invisible-character match is rewritten by ResultMapper kind 2, which strips
        // selectors only next to Mongolian letters.
        @Suppress("UNCHECKED_CAST")
        val finalText = InvisibleCharPattern.invisibleCharsPattern.replace(
            cleaned,
            ResultMapper(2) as (MatchResult) -> CharSequence,
        )
        // If detection returns null, "auto" is sent to the cloud instead.
        val detected = if (source == "auto") LanguageDetector.detect(finalText) else source
        lastOcrEngine.value = ClickListener.CLOUD
        return cloud.b(finalText, detected ?: "auto", engine)
    }

    override fun d(imeLang: String, listener: AiListener?): AiSession {
        lastOcrEngine.value = ClickListener.CLOUD
        return cloud.d(imeLang, listener)
    }

    override suspend fun a(audioBase64: String?, mime: String?): AiResult {
        lastOcrEngine.value = ClickListener.CLOUD
        return cloud.a(audioBase64, mime)
    }
}
